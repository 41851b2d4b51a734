package com.pritalia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.pritalia.analytics.Analytics;
import com.urw.proxyclient.model.remote.AppConfiguration;
import com.urw.proxyclient.model.remote.Feature;
import com.urw.proxyclient.model.remote.KeyValue;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** What the tests set up as the backend and the device would. */
final class TestData {

    static final String EDIT_URL = "https://ilogs.example/edit?";
    static final String CREATE_URL = "https://ilogs.example/create?";

    /** Stores a connected user (JSON as the app keeps it) and its access token "tok123". */
    static void connect(String userJson) {
        RuntimeEnvironment.getApplication().getSharedPreferences("UBSharedPreferences", 0).edit()
                .putString("connected_user", userJson).putString("cognito_access_token", "tok123").commit();
    }

    /** App configuration: IlogsBookPlace active, IlogsPayment inactive, IlogsAccount active; centre 42. */
    static AppConfiguration config(boolean branded) {
        List<Feature> features = Arrays.asList(
                new Feature(true, Arrays.asList(new KeyValue("url", "https://ilogs.example/book?")), "IlogsBookPlace"),
                new Feature(false, Arrays.asList(new KeyValue("url", "https://ilogs.example/pay?")), "IlogsPayment"),
                new Feature(true, Arrays.asList(new KeyValue("urlCreateAccount", CREATE_URL),
                        new KeyValue("urlEditAccount", EDIT_URL)), "IlogsAccount"));
        return new AppConfiguration(new AppConfiguration.Features(features), new AppConfiguration.Loyalty(42),
                new AppConfiguration.Details("1 Main Street", branded));
    }

    static String lastEvent() {
        List<String> events = Analytics.getInstance(RuntimeEnvironment.getApplication()).getEvents();
        return events.get(events.size() - 1);
    }

    /** Runs what the click posted (ButterKnife re-enables clicks by a post). */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
