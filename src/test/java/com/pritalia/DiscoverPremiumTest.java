/*
 * Drives DiscoverPremiumFragment inside ContainerActivity under Robolectric. setUp installs a
 * loyalty configuration with a premium page URL and colors. show connects a user from JSON if one
 * is given, builds a fresh activity and swaps the fragment in as the main fragment. The tests
 * check which button group guests, connected and premium users see, the page loader, the action
 * bar title, the analytics event, the loyalty activity each button starts, and how back behaves
 * after the home button versus a direct display.
 */
package com.pritalia;

import static com.pritalia.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.activity.LoyaltyPremiumActivity;
import com.pritalia.ui.fragment.account.FaqFragment;
import com.pritalia.ui.fragment.homepage.HomePageFragment;
import com.pritalia.ui.fragment.loyalty.premium.DiscoverPremiumFragment;
import com.urw.proxyclient.ProxyClient;
import com.urw.proxyclient.model.remote.LoyaltyConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The discover premium screen shown through changeMainFragment, and its actions. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPremiumTest {

    /**
     * Any URL works here; tests compare the WebView's last loaded URL against it.
     */
    private static final String URL = "https://premium.example/discover";
    private ContainerActivity activity;

    @Before
    public void setUp() {
        // Installed before every test; the first color is the one the subscribe button background
        // is expected to take.
        ProxyClient.INSTANCE.setLoyaltyConfig(new LoyaltyConfiguration(new LoyaltyConfiguration.Premium(URL), "#123456", "#FFFFFF"));
    }

    private void show(String userJson, Bundle args) {
        // A null JSON leaves the user a guest; otherwise the user is connected before the activity
        // is built.
        if (userJson != null) {
            TestData.connect(userJson);
        }
        // Each call builds a new activity, so a test that calls show twice checks only the second
        // one.
        activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        DiscoverPremiumFragment fragment = new DiscoverPremiumFragment();
        fragment.setArguments(args);
        activity.changeMainFragment(fragment, false);
    }

    private int visibility(int id) {
        // A view missing from the layout makes this throw, which fails the test at once.
        return activity.findViewById(id).getVisibility();
    }

    private Fragment mainFragment() {
        // Reads the fragment in main_container, so navigation can be checked by fragment type.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void guestSeesPageWithLoaderLoginAndSubscribe() {
        show(null, null);
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // The loader stays visible until the WebView client reports the page finished; the test
        // calls onPageFinished itself to end the loading.
        assertEquals(View.VISIBLE, visibility(R.id.loader));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, visibility(R.id.loader));

        TextView faq = activity.findViewById(R.id.faq_link);
        // The underline is checked with a bit mask, so other paint flags do not affect the result.
        assertTrue((faq.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, visibility(R.id.buttons_layout));
        // A guest sees the two-button group, and the single-button layout stays hidden.
        assertEquals(View.GONE, visibility(R.id.button_layout));
        GradientDrawable subscribe = (GradientDrawable) activity.findViewById(R.id.button_subscribe).getBackground();
        // The subscribe background is a GradientDrawable whose color comes from the configured
        // first color.
        assertEquals(Color.parseColor("#123456"), subscribe.getColor().getDefaultColor());
        assertEquals(activity.getString(R.string.discover_menu_title), activity.getActionBar().getTitle().toString());
        assertEquals("screen_view NAME_LOYALTY: loyalty presentation", TestData.lastEvent());
    }

    @Test
    public void connectedNotPremiumSeesOnlyConnect() {
        // A connected user without premium gets only the connect button, and the title changes to
        // the advantages string.
        show("{\"premium\":false}", null);
        assertEquals(View.GONE, visibility(R.id.buttons_layout));
        assertEquals(View.VISIBLE, visibility(R.id.button_layout));
        assertEquals(activity.getString(R.string.profile_advantages), activity.getActionBar().getTitle().toString());

        activity.findViewById(R.id.button_connected).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The connect button opens LoyaltyPremiumActivity for result with request code 23.
        assertEquals(23, started.requestCode);
        assertEquals(LoyaltyPremiumActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void premiumUserAndHiddenGuestPairShowNoButtons() {
        Bundle args = new Bundle();
        // This argument hides the button group even for a guest.
        args.putBoolean("Show Discover Buttons", false);
        show(null, args);
        assertEquals(View.GONE, visibility(R.id.buttons_layout));

        // show builds a new activity, so this half checks a premium user on their own.
        show("{\"premium\":true}", null);
        assertEquals(View.GONE, visibility(R.id.buttons_layout));
        assertEquals(View.GONE, visibility(R.id.button_layout));
    }

    @Test
    public void withoutLoyaltyConfigPageStaysEmptyButButtonsAreSet() {
        // Without a loyalty configuration nothing loads and the loader ends hidden, yet the guest
        // buttons still show with the signup label.
        ProxyClient.INSTANCE.setLoyaltyConfig(null);
        show(null, null);
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, visibility(R.id.loader));
        assertEquals(View.VISIBLE, visibility(R.id.buttons_layout));
        assertEquals(activity.getString(R.string.discover_premium_signup),
                ((TextView) activity.findViewById(R.id.button_subscribe)).getText().toString());
    }

    @Test
    public void subscribeLoginAndFaq() {
        show(null, null);
        activity.findViewById(R.id.button_subscribe).performClick();
        idle();
        // Subscribe and login both open LoyaltyActivity for result; they are told apart by request
        // code 256 or 128 and by the prehome reason extra.
        assertLoyaltyStarted(256, "prehomeRegister");
        activity.findViewById(R.id.button_login).performClick();
        idle();
        assertLoyaltyStarted(128, "prehomeLogin");

        activity.findViewById(R.id.faq_link).performClick();
        idle();
        assertTrue(mainFragment() instanceof FaqFragment);
        assertTrue(mainFragment().getArguments().getBoolean("fromDiscover"));
        // Back pops the FAQ and brings back the discover screen with its own title, which shows
        // the FAQ was pushed onto the back stack.
        activity.onBackPressed();
        assertTrue(mainFragment() instanceof DiscoverPremiumFragment);
        assertEquals(activity.getString(R.string.discover_menu_title), activity.getActionBar().getTitle().toString());
    }

    private void assertLoyaltyStarted(int requestCode, String reason) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(LoyaltyActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(reason, started.intent.getStringExtra("prehomeReason"));
        assertEquals("fromLoyaltyPage", started.intent.getStringExtra("ORIGIN"));
    }

    @Test
    public void homeButtonOpensTheScreenAndBackGoesHomeOnlyWithOriginInApp() {
        // Built directly without show, so the home page is the starting main fragment.
        activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        activity.findViewById(R.id.button_discover_premium).performClick();
        assertTrue(mainFragment() instanceof DiscoverPremiumFragment);
        assertEquals(activity.getString(R.string.discover_menu_title), activity.getActionBar().getTitle().toString());
        // When the screen was opened from the home button, back returns to the home page with the
        // app-name title.
        activity.onBackPressed();
        assertTrue(mainFragment() instanceof HomePageFragment);
        assertEquals(activity.getString(R.string.pritalia_app_name), activity.getActionBar().getTitle().toString());

        show(null, null);
        // When the screen is shown directly as the first main fragment, back has nothing to pop
        // and finishes the activity instead.
        activity.onBackPressed();
        assertTrue(mainFragment() instanceof DiscoverPremiumFragment);
        assertTrue(activity.isFinishing());
    }
}
