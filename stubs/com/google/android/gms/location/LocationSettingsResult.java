// Stand-in for Play services' com.google.android.gms.location.LocationSettingsResult (imported by the app, not
// used; a Result so that PendingResult<LocationSettingsResult> compiles).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class LocationSettingsResult implements Result {

    private final Status status;

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
