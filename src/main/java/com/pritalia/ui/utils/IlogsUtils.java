/*
 * Reads the iLogs entries (book place, payment, account) from the remote feature configuration
 * exposed by ProxyClient and turns them into availability checks, target URLs, a web view launch
 * and analytics labels. Each lookup walks the feature list and maps every feature name to
 * IlogsTypeEnum by exact string match, so only features named with one of the enum values take
 * part. launchWebview calls buildUrlIlogs, which picks the URL for the caller's origin key,
 * appends the stored access token and the loyalty centre id, and hands the result to an
 * IlogsWebViewFragment. checkIsBookPlace also records an inactive book place feature in the shared
 * static field.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.pritalia.helper.UBSharedPreferencesHelper;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.webview.IlogsWebViewFragment;
import com.urw.proxyclient.ProxyClient;
import com.urw.proxyclient.model.remote.Feature;
import com.urw.proxyclient.model.remote.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class IlogsUtils {

    /**
     * Starts as a placeholder feature (inactive, no additionals, empty name) until
     * checkIsBookPlace finds an inactive book place entry and stores it here. Nothing resets it if
     * that entry later becomes active.
     */
    public static Feature bookPlaceFeature = new Feature(false, new ArrayList<>(), "");

    public enum IlogsTypeEnum {
        UNKNOWN("unknown"),
        BOOK_PLACE_NAME("IlogsBookPlace"),
        PAYMENT_NAME("IlogsPayment"),
        ACCOUNT_NAME("IlogsAccount");

        private String value;

        IlogsTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive against the configuration names. For example,
         * "IlogsPayment" gives PAYMENT_NAME, while "ilogspayment" or null give UNKNOWN.
         */
        public static IlogsTypeEnum getEnumByType(String type) {
            if (type == null) {
                return UNKNOWN;
            }
            for (IlogsTypeEnum value : IlogsTypeEnum.values()) {
                if (value.getValue().equals(type)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Returns true as soon as any of the three iLogs features is active; features mapped to
     * UNKNOWN fall to default and are skipped. Unlike the other checks, any exception while
     * reading the configuration is caught and reported as false.
     */
    public static Boolean checkIsIlogs() {
        Boolean isIlogs = false;
        try {
            if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures() != null) {
                List<Feature> features = ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures();

                if (features == null || features.size() == 0) {
                    return isIlogs;
                }
                for (Feature feature : features) {
                    switch (IlogsUtils.IlogsTypeEnum.getEnumByType(feature.getName())) {
                        case BOOK_PLACE_NAME:
                        case PAYMENT_NAME:
                        case ACCOUNT_NAME:
                            if (feature.getActive()) {
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception exception) {
            // any failure while reading the configuration means iLogs is not available
        }
        return isIlogs;
    }

    /**
     * Returns true at the first active book place feature. An inactive book place entry is saved
     * in bookPlaceFeature and the scan continues, so if several entries are inactive the last one
     * stays stored.
     */
    public static Boolean checkIsBookPlace() {
        Boolean isIlogs = false;
        if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures() != null) {
            List<Feature> features = ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures();
            if (features.size() == 0) {
                return isIlogs;
            }
            for (Feature feature : features) {
                switch (IlogsUtils.IlogsTypeEnum.getEnumByType(feature.getName())) {
                    case BOOK_PLACE_NAME:
                        if (feature.getActive()) {
                            return true;
                        } else {
                            bookPlaceFeature = feature;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return isIlogs;
    }

    /**
     * Returns true only when a feature named IlogsPayment is active. If several entries share that
     * name, they are checked in order until one is active.
     */
    public static Boolean checkIsPayment() {
        Boolean isIlogs = false;
        if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures() != null) {
            List<Feature> features = ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures();

            if (features.size() == 0) {
                return isIlogs;
            }

            for (Feature feature : features) {
                switch (IlogsUtils.IlogsTypeEnum.getEnumByType(feature.getName())) {
                    case PAYMENT_NAME:
                        if (feature.getActive()) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return isIlogs;
    }

    /**
     * Same scan as checkIsPayment, restricted to the IlogsAccount feature.
     */
    public static Boolean checkIsAccount() {
        Boolean isIlogs = false;
        if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures() != null) {
            List<Feature> features = ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures();
            if (features.size() == 0) {
                return isIlogs;
            }
            for (Feature feature : features) {


                switch (IlogsUtils.IlogsTypeEnum.getEnumByType(feature.getName())) {
                    case ACCOUNT_NAME:
                        if (feature.getActive()) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return isIlogs;
    }

    /**
     * Returns the value of the first additional with key "url" in a book place feature, whether or
     * not that feature is active. If no book place feature carries that key, the result is the
     * empty string, which buildUrlIlogs still extends with the token parameters.
     */
    public static String getUrlBookPlace() {
        if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures() != null) {
            List<Feature> features = ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures();
            if (features.size() == 0) {
                return "";
            }
            for (Feature feature : features) {
                switch (IlogsUtils.IlogsTypeEnum.getEnumByType(feature.getName())) {
                    case BOOK_PLACE_NAME:

                        for (KeyValue item : feature.getAdditionals()) {
                            if (item.getKey().equals("url")) {
                                return item.getValue();
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as getUrlBookPlace, reading the "url" additional of the IlogsPayment feature.
     */
    public static String getUrlPaiement() {
        if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures() != null) {
            List<Feature> features = ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures();
            if (features.size() == 0) {
                return "";
            }
            for (Feature feature : features) {
                switch (IlogsUtils.IlogsTypeEnum.getEnumByType(feature.getName())) {
                    case PAYMENT_NAME:

                        for (KeyValue item : feature.getAdditionals()) {
                            if (item.getKey().equals("url")) {
                                return item.getValue();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return "";
    }

    /**
     * The account feature carries two URLs under separate keys, urlCreateAccount and
     * urlEditAccount. buildUrlIlogs chooses between them using the connected user's iLogs flag.
     */
    public static String getUrlCreateAccount() {
        if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures() != null) {
            List<Feature> features = ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures();
            if (features.size() == 0) {
                return "";
            }
            for (Feature feature : features) {
                switch (IlogsUtils.IlogsTypeEnum.getEnumByType(feature.getName())) {
                    case ACCOUNT_NAME:

                        for (KeyValue item : feature.getAdditionals()) {
                            if (item.getKey().equals("urlCreateAccount")) {
                                return item.getValue();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as getUrlCreateAccount, but for the urlEditAccount key.
     */
    public static String getUrlEditAccount() {
        if (ProxyClient.INSTANCE.getAppConfiguration() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures() != null && ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures() != null) {
            List<Feature> features = ProxyClient.INSTANCE.getAppConfiguration().getFeatures().getFeatures();
            if (features.size() == 0) {
                return "";
            }
            for (Feature feature : features) {
                switch (IlogsUtils.IlogsTypeEnum.getEnumByType(feature.getName())) {
                    case ACCOUNT_NAME:

                        for (KeyValue item : feature.getAdditionals()) {
                            if (item.getKey().equals("urlEditAccount")) {
                                return item.getValue();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return "";
    }

    /**
     * Builds the URL, logs it with the bearer value masked (for example "bearer=abc&tk=5" is
     * logged as "bearer=***&tk=5"), then replaces the hosting activity's main fragment with the
     * web view. The activity must be a ContainerActivity, or the cast throws ClassCastException.
     */
    public static void launchWebview(String activityName, Activity activity) {
        String finalUrl = buildUrlIlogs(activityName);
        // the access token must not end up in the log
        Log.d("ILOGS - url", finalUrl.replaceAll("bearer=[^&]*", "bearer=***"));

        URContainerFragment webview = new IlogsWebViewFragment();
        Bundle args = new Bundle();
        // The fragment receives an empty title and the complete built URL through its arguments
        // bundle.
        args.putString("Title", "");
        args.putString("URL", finalUrl);
        webview.setArguments(args);
        ((ContainerActivity) activity).changeMainFragment(webview, true);
    }


    /**
     * The configured URL is joined directly to "bearer=", so it must already end with a separator
     * such as ? or &. For example, a configured "base?" with token T and centre id 42 gives
     * "base?bearer=T&tk=42". An unrecognised activityName leaves the URL empty, so the result
     * starts with "bearer=". A null activityName throws NullPointerException, as any switch on a
     * null String does. The method reads the connected user and the loyalty configuration, so both
     * must be present.
     */
    public static String buildUrlIlogs(String activityName) {
        String url = "";
        boolean isiLogs = UBSharedPreferencesHelper.getConnectedUser().getFeatures().isiLogs();

        switch (activityName) {
            case "from_account":
                url = isiLogs ? getUrlEditAccount() : getUrlCreateAccount();
                break;
            case "from_payment":
                url = getUrlPaiement();
                break;
            case "from_book_place":
                url = getUrlBookPlace();
                break;
            default:
                break;

        }
        int fidCenterId = ProxyClient.INSTANCE.getAppConfiguration().getLoyalty().getFidCenterId();
        return url + "bearer=" + UBSharedPreferencesHelper.getCognitoAccessToken() + "&tk=" + fidCenterId;
    }

    /**
     * Maps the same origin keys to analytics labels. For from_account, the label depends on
     * whether a user is connected and has the iLogs flag; the other known keys give fixed labels,
     * and unknown keys give the empty string.
     */
    public static String getILogsAnalytics(String activityName) {
        switch (activityName){
            case "from_account":
                return ContainerActivity.isUserConnected() && ContainerActivity.getConnectedUser().getFeatures().isiLogs() ? "Manage my information" : "Become a Smart Parker";
            case "from_payment":
                return "Pay";
            case "from_book_place":
                return "Book";
                default:
                    return "";
        }
    }
}
