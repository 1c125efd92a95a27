// Stand-in for Play services' com.google.android.gms.location.LocationSettingsStatusCodes: the common status
// codes (RESOLUTION_REQUIRED = 6) from the real play-services-basement.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    private LocationSettingsStatusCodes() {
    }
}
