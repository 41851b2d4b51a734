package com.google.android.gms.location;

/*
 * STAND-IN for Google Play services location (com.google.android.gms:play-services-location), which
 * only works with the Google Play services app on a device; only the members that the SDK calls.
 */

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;

    private Geofence(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Geofence build() {
            return new Geofence(requestId);
        }
    }
}
