// Stand-in for Play services' com.google.android.gms.location.LocationSettingsRequest: what
// SettingsClient.checkLocationSettings checks (see there).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {

    private final List<LocationRequest> locationRequests;
    private final boolean needBle;

    LocationSettingsRequest(List<LocationRequest> locationRequests, boolean needBle) {
        this.locationRequests = locationRequests;
        this.needBle = needBle;
    }

    public static class Builder {

        private final List<LocationRequest> locationRequests = new ArrayList<LocationRequest>();
        private boolean needBle;

        public Builder addLocationRequest(LocationRequest request) {
            locationRequests.add(request);
            return this;
        }

        public Builder setNeedBle(boolean needBle) {
            this.needBle = needBle;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(locationRequests, needBle);
        }
    }
}
