/*
 * Checks IlogsUtils and AppInfosUtils against the app configuration held by the ProxyClient
 * singleton, then drives the iLogs web view inside a Robolectric ContainerActivity. Each test
 * first sets that configuration through TestData.config, so feature flags and URLs all come from
 * one place. Tests that open a screen also store a connected user and token with TestData.connect
 * before building the activity. The URL tests show that the launch context name and the user's
 * iLogs flag choose a base URL, to which the bearer token and centre id are appended.
 */
package com.pritalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.webview.IlogsWebViewFragment;
import com.pritalia.ui.utils.AppInfosUtils;
import com.pritalia.ui.utils.IlogsUtils;
import com.urw.proxyclient.ProxyClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Feature flags from the app configuration, and the iLogs web view. */
@RunWith(RobolectricTestRunner.class)
public class IlogsUtilsTest {

    @Test
    public void flagsAndUrlsAnswerFromTheConfiguration() {
        // TestData.config makes IlogsBookPlace and IlogsAccount active and IlogsPayment inactive,
        // and the flag asserts below mirror exactly that; the branded argument plays no part here.
        ProxyClient.INSTANCE.setAppConfiguration(TestData.config(false));
        assertTrue(IlogsUtils.checkIsIlogs());
        assertTrue(IlogsUtils.checkIsBookPlace());
        assertFalse(IlogsUtils.checkIsPayment());
        assertTrue(IlogsUtils.checkIsAccount());
        assertEquals("https://ilogs.example/book?", IlogsUtils.getUrlBookPlace());
        // The payment URL is expected although IlogsPayment is inactive, so the URL getters answer
        // regardless of a feature's activation flag.
        assertEquals("https://ilogs.example/pay?", IlogsUtils.getUrlPaiement());
        assertEquals(TestData.CREATE_URL, IlogsUtils.getUrlCreateAccount());
        assertEquals(TestData.EDIT_URL, IlogsUtils.getUrlEditAccount());
        assertTrue(AppInfosUtils.isFeatureActivated("IlogsAccount"));
        assertFalse(AppInfosUtils.isFeatureActivated("IlogsPayment"));
        // "Parking" is absent from the configuration, so an unknown feature name counts as off
        // rather than failing.
        assertFalse(AppInfosUtils.isFeatureActivated("Parking"));
    }

    @Test
    public void withoutConfigurationEverythingIsOff() {
        // A null configuration must not throw: every check answers false and every URL getter
        // answers empty.
        ProxyClient.INSTANCE.setAppConfiguration(null);
        assertFalse(IlogsUtils.checkIsIlogs() || IlogsUtils.checkIsBookPlace() || IlogsUtils.checkIsPayment() || IlogsUtils.checkIsAccount());
        // Comparing the concatenation with "" requires each of the four getters to return an empty
        // string, since a null would print as "null".
        assertEquals("", IlogsUtils.getUrlBookPlace() + IlogsUtils.getUrlPaiement() + IlogsUtils.getUrlCreateAccount() + IlogsUtils.getUrlEditAccount());
        assertFalse(AppInfosUtils.isFeatureActivated("IlogsAccount"));
    }

    /**
     * The configuration and the connected user are both stored before setup() runs the activity
     * lifecycle; with iLogsUser true the stored JSON reads
     * {"premium":true,"features":{"iLogs":true}}.
     */
    private ContainerActivity start(boolean iLogsUser) {
        ProxyClient.INSTANCE.setAppConfiguration(TestData.config(false));
        TestData.connect("{\"premium\":true,\"features\":{\"iLogs\":" + iLogsUser + "}}");
        return Robolectric.buildActivity(ContainerActivity.class).setup().get();
    }

    @Test
    public void accountWebViewLoadsEditUrlWithMaskedTokenInLog() {
        ContainerActivity activity = start(true);
        IlogsUtils.launchWebview("from_account", activity);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof IlogsWebViewFragment);
        WebView webView = activity.findViewById(R.id.webview);
        // Edit URL plus bearer=tok123 (the token from TestData.connect) and tk=42 (loyalty centre
        // 42 from TestData.config); the edit URL is chosen because this user has iLogs.
        assertEquals(TestData.EDIT_URL + "bearer=tok123&tk=42", shadowOf(webView).getLastLoadedUrl());
        // The first log under this tag holds the same URL with the token replaced by ***, so the
        // raw token stays out of the log.
        assertEquals(TestData.EDIT_URL + "bearer=***&tk=42", ShadowLog.getLogsForTag("ILOGS - url").get(0).msg);
        assertEquals("Manage my information", IlogsUtils.getILogsAnalytics("from_account"));
    }

    @Test
    public void urlsByActivityNameAndUserFlag() {
        // With iLogs false, "from_account" resolves to the create URL instead of the edit URL, and
        // its analytics label becomes "Become a Smart Parker" instead of "Manage my information".
        start(false);
        assertEquals(TestData.CREATE_URL + "bearer=tok123&tk=42", IlogsUtils.buildUrlIlogs("from_account"));
        assertEquals("https://ilogs.example/pay?bearer=tok123&tk=42", IlogsUtils.buildUrlIlogs("from_payment"));
        assertEquals("https://ilogs.example/book?bearer=tok123&tk=42", IlogsUtils.buildUrlIlogs("from_book_place"));
        assertEquals("Become a Smart Parker", IlogsUtils.getILogsAnalytics("from_account"));
        assertEquals("Pay", IlogsUtils.getILogsAnalytics("from_payment"));
        assertEquals("Book", IlogsUtils.getILogsAnalytics("from_book_place"));
    }
}
