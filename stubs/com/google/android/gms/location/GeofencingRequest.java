package com.google.android.gms.location;

/*
 * STAND-IN for Google Play services location (com.google.android.gms:play-services-location), which
 * only works with the Google Play services app on a device; only the members that the SDK calls.
 */

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder setInitialTrigger(int initialTrigger) {
            return this;
        }

        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        public GeofencingRequest build() {
            return new GeofencingRequest(geofences);
        }
    }
}
