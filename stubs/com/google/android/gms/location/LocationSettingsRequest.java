// Stand-in for Play services' com.google.android.gms.location.LocationSettingsRequest: what
// SettingsClient.checkLocationSettings checks (see there; the requests themselves are not compared).
package com.google.android.gms.location;

public class LocationSettingsRequest {

    LocationSettingsRequest() {
    }

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setNeedBle(boolean needBle) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
