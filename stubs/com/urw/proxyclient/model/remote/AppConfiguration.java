// Stand-in for the app configuration model of the maker's backend client (com.urw.proxyclient),
// which cannot be had: only the members that the app calls.
package com.urw.proxyclient.model.remote;

import java.util.List;

public class AppConfiguration {

    private final Features features;
    private final Loyalty loyalty;
    private final Details details;

    public AppConfiguration(Features features, Loyalty loyalty, Details details) {
        this.features = features;
        this.loyalty = loyalty;
        this.details = details;
    }

    public Features getFeatures() {
        return features;
    }

    public Loyalty getLoyalty() {
        return loyalty;
    }

    public Details getDetails() {
        return details;
    }

    public static class Features {
        private final List<Feature> features;

        public Features(List<Feature> features) {
            this.features = features;
        }

        public List<Feature> getFeatures() {
            return features;
        }
    }

    public static class Loyalty {
        private final int fidCenterId;

        public Loyalty(int fidCenterId) {
            this.fidCenterId = fidCenterId;
        }

        public int getFidCenterId() {
            return fidCenterId;
        }
    }

    public static class Details {
        private final String address;
        private final boolean branded;

        public Details(String address, boolean branded) {
            this.address = address;
            this.branded = branded;
        }

        public String getAddress() {
            return address;
        }

        public boolean isBranded() {
            return branded;
        }
    }
}
