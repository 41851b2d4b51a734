/*
 * Shows a premium loyalty presentation page. It loads a remote discovery URL into a WebView,
 * underlines an FAQ link, and styles and shows one of two button groups depending on whether the
 * user is signed in and premium. afterSetContentView runs the setup in order: view binding first
 * so the fields are usable, then the web page, FAQ text and buttons, then a screen-view analytics
 * event. Clicks either swap in the FAQ fragment inside ContainerActivity or start LoyaltyActivity
 * or LoyaltyPremiumActivity for a result from the host activity. A back press is consumed only
 * when the fragment was opened with ORIGIN_IN_APP.
 */
package com.pritalia.ui.fragment.loyalty.premium;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.analytics.AnalyticsEnum;
import com.pritalia.datas.Centre;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.activity.LoyaltyPremiumActivity;
import com.pritalia.ui.fragment.account.FaqFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.homepage.HomePageFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.ScreenUtils;
import com.urw.proxyclient.ProxyClient;

public class DiscoverPremiumFragment extends URContainerFragment {

    private enum ButtonType {
        PRIMARY, SECONDARY
    }

    @BindView(R.id.webview)
    WebView webView;

    @BindView(R.id.faq_link)
    TextView faqLink;

    @BindView(R.id.buttons_layout)
    View buttons;

    @BindView(R.id.button_login)
    TextView buttonLogin;

    @BindView(R.id.button_subscribe)
    TextView buttonSubscribe;

    @BindView(R.id.button_layout)
    View button;

    @BindView(R.id.button_connected)
    TextView buttonConnected;

    @Override
    public String getTitle(Context context) {
        // Reads the connection state each time the title is requested, so the title follows
        // sign-in changes the next time it is queried.
        return ContainerActivity.isUserConnected() ? getString("profile_advantages") : getString("discover_menu_title");
    }

    @Override
    protected void afterSetContentView() {
        // Must run before the other steps, because each of them dereferences view fields that stay
        // null until the generated binding fills them.
        ButterKnife.bind(this, getMainLayout());
        // With no loyalty config, no URL is loaded and showLoader is never called, so the WebView
        // stays blank with no loader.
        if (ProxyClient.INSTANCE.getLoyaltyConfig() != null) {
            loadWebView(ProxyClient.INSTANCE.getLoyaltyConfig().getPremium().getUrlDiscover());
        }
        loadFaq();
        loadButtons();

        Analytics.getInstance(getContext()).screenView(AnalyticsEnum.NAME_LOYALTY,"loyalty presentation");
    }

    @Override
    public boolean overrideBackPressed() {
        // Returns true to tell the caller the back press was handled, even if no activity is
        // attached to swap fragments. Without the argument flag it returns false so default back
        // handling runs.
        if (getArguments() != null && getArguments().getBoolean("ORIGIN_IN_APP",false)) {

            if (getActivity() != null) {
                ((ContainerActivity) getActivity()).changeMainFragment(new HomePageFragment(), false);
            }
            return true;
        }
        return false;
    }

    private void displayButtons() {
        // Missing arguments, or a bundle without the key, both count as "show".
        boolean displayButtons = getArguments() == null || getArguments().getBoolean("Show Discover Buttons",true);
        // Three outcomes. A guest with display allowed gets the login/subscribe pair. A connected
        // non-premium user gets the single connected button. Everyone else gets nothing: a premium
        // user, or a guest with the flag false (connected user null, so the else branch runs).
        boolean buttonsVisible = displayButtons && !ContainerActivity.isUserConnected();
        if (buttonsVisible) {
            buttons.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);

        } else if (ContainerActivity.getConnectedUser() != null && !ContainerActivity.getConnectedUser().isPremium()) {
            buttons.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);

        } else {
            buttons.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }
    }

    private void loadWebView(String url) {
        // Enabled so scripts on the discovery page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Pairs with the showLoader call in loadWebView.
                removeLoader();

                // Waits 100 ms, then resets scroll to the top. The Handler is created on the
                // thread delivering onPageFinished.
                new Handler().postDelayed(() -> view.scrollTo(0, 0), 100);
            }
        });
        webView.loadUrl(url);

        // WebView callbacks arrive later on the main thread, so the loader is up before
        // onPageFinished removes it.
        showLoader();
    }

    private void loadFaq() {

        faqLink.setText(getString("discover_premium_faq"));
        // ORs into the existing flags so other paint flags are kept while underline is added.
        faqLink.setPaintFlags(faqLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void loadButtons() {

        buttonSubscribe.setText(getString("discover_premium_signup"));
        buttonLogin.setText(getString("discover_premium_signin"));
        // Labels are set before the config check, so they appear even when the colour styling
        // below is skipped.
        buttonConnected.setText(getString("associate_bank_account"));

        // If any of these is missing, the buttons keep their layout colours, but displayButtons
        // still runs afterwards.
        if (getContext() != null && Centre.getInstance() != null && ProxyClient.INSTANCE.getLoyaltyConfig() != null) {

            String ctaBackground = ProxyClient.INSTANCE.getLoyaltyConfig().getCtaColor();
            String ctaText = ProxyClient.INSTANCE.getLoyaltyConfig().getCtaColorText();
            int bgColor;
            int borderColor;
            int textColor;
            // Fallbacks when the config gives no colour; defaultBorderColor doubles as the fill
            // fallback.
            int defaultBorderColor = Color.parseColor("#F5EC48");
            int defaultTextColor = Color.parseColor("#393939");

            // Color.parseColor throws IllegalArgumentException on a malformed string, and nothing
            // here catches it.
            bgColor = ctaBackground != null ? Color.parseColor(ctaBackground) : defaultBorderColor;
            textColor = ctaText != null ? Color.parseColor(ctaText) : defaultTextColor;
            // Border and fill share one colour, so the login outline matches the subscribe and
            // connected fills.
            borderColor = bgColor;
            int loginTextColor = getResources().getColor(R.color.FULL_BLACK);

            // Login button styling
            GradientDrawable loginDrawable = (GradientDrawable) buttonLogin.getBackground();
            // Casts the login button's layout background to GradientDrawable (ClassCastException
            // otherwise) and gives it a 2 dp stroke.
            loginDrawable.setStroke(ImageUtils.convertDiptoPix(2, getContext()), borderColor);
            buttonLogin.setTextColor(loginTextColor);

            // Subscribe button styling
            GradientDrawable subscribeDrawable = new GradientDrawable();
            // Each filled button gets its own new drawable with 3 dp corners, so changing one does
            // not affect the other.
            subscribeDrawable.setColor(bgColor);
            subscribeDrawable.setCornerRadius(ScreenUtils.dpToPx(getContext(), 3));
            buttonSubscribe.setBackground(subscribeDrawable);
            buttonSubscribe.setTextColor(textColor);

            // Already connected button styling
            GradientDrawable connectedDrawable = new GradientDrawable();
            connectedDrawable.setColor(bgColor);
            connectedDrawable.setCornerRadius(ScreenUtils.dpToPx(getContext(), 3));
            buttonConnected.setBackground(connectedDrawable);
            buttonConnected.setTextColor(textColor);
        }

        displayButtons();
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_discover_premium;
    }

    @OnClick(R.id.faq_link)
    public void goToFAQ() {
        Bundle args = new Bundle();
        URFragment fragment = new FaqFragment();
        args.putBoolean("fromDiscover", true);
        fragment.setArguments(args);

        // The FAQ is only shown when hosted by ContainerActivity; otherwise the click does
        // nothing.
        if (getActivity() != null && getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).changeMainFragment(fragment, true);
        }
    }
    @OnClick(R.id.button_subscribe)
    public void signUp() {

        // Launched from the activity, not the fragment, so the result with request code 256
        // arrives in the activity's onActivityResult.
        Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
        intent.putExtra("prehomeReason", "prehomeRegister");
        intent.putExtra("ORIGIN", "fromLoyaltyPage");

        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, 256);
        }
    }

    @OnClick(R.id.button_login)
    public void signIn() {

        // Same as signUp, but asks for login, and the activity receives the result with code 128.
        Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
        intent.putExtra("prehomeReason", "prehomeLogin");
        intent.putExtra("ORIGIN", "fromLoyaltyPage");

        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, 128);
        }
    }

    @OnClick(R.id.button_connected)
    public void signInPremium() {
        // Opens premium setup from the connected-user button; the activity receives the result
        // with code 23.
        Intent intent = new Intent(getActivity(), LoyaltyPremiumActivity.class);
        intent.putExtra("loyalty_premium_source", "edition");
        intent.putExtra("ORIGIN", "fromDiscover");

        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, 23);
        }
    }

}
