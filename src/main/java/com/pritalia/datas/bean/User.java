/*
 * An immutable snapshot of the connected user: a premium flag and a nested feature set holding the
 * iLogs flag, built by UBSharedPreferencesHelper from stored JSON.
 */
package com.pritalia.datas.bean;

/**
 * The connected user, as stored by UBSharedPreferencesHelper.
 */
public class User {

    private final boolean premium;
    private final Features features;

    public User(boolean premium, Features features) {
        this.premium = premium;
        this.features = features;
    }

    public boolean isPremium() {
        return premium;
    }

    public Features getFeatures() {
        return features;
    }

    public static class Features {
        /**
         * False when the stored JSON has no features object.
         */
        private final boolean iLogs;

        public Features(boolean iLogs) {
            this.iLogs = iLogs;
        }

        public boolean isiLogs() {
            return iLogs;
        }
    }
}
