/*
 * Connects DiscoverPremiumFragment's annotated fields and click methods to views in an inflated
 * layout, and later disconnects them. The constructor looks up each id under the source view,
 * failing if a view is absent or of the wrong type. Clickable views are kept in their own fields
 * so unbind can remove their listeners after the target's fields are cleared. unbind may run once;
 * a second call throws.
 */
package com.pritalia.ui.fragment.loyalty.premium;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class DiscoverPremiumFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null means the bindings were already cleared.
   */
  private DiscoverPremiumFragment target;

  /**
   * Kept apart from target.faqLink because unbind nulls the target's fields before detaching
   * listeners.
   */
  private View viewFaqLink;

  private View viewButtonLogin;

  private View viewButtonSubscribe;

  private View viewButtonConnected;

  public DiscoverPremiumFragment_ViewBinding(final DiscoverPremiumFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is not a WebView; the quoted text names the field in
    // that error message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.faq_link, "field 'faqLink' and method 'goToFAQ'");
    target.faqLink = Utils.castView(view, R.id.faq_link, "field 'faqLink'", TextView.class);
    viewFaqLink = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap does not run goToFAQ
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToFAQ();
      }
    });
    // buttons and button have no click method, so they are looked up as plain Views without a
    // cast.
    target.buttons = Utils.findRequiredView(source, R.id.buttons_layout, "field 'buttons'");
    view = Utils.findRequiredView(source, R.id.button_login, "field 'buttonLogin' and method 'signIn'");
    target.buttonLogin = Utils.castView(view, R.id.button_login, "field 'buttonLogin'", TextView.class);
    viewButtonLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_subscribe, "field 'buttonSubscribe' and method 'signUp'");
    target.buttonSubscribe = Utils.castView(view, R.id.button_subscribe, "field 'buttonSubscribe'", TextView.class);
    viewButtonSubscribe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
    target.button = Utils.findRequiredView(source, R.id.button_layout, "field 'button'");
    view = Utils.findRequiredView(source, R.id.button_connected, "field 'buttonConnected' and method 'signInPremium'");
    target.buttonConnected = Utils.castView(view, R.id.button_connected, "field 'buttonConnected'", TextView.class);
    viewButtonConnected = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInPremium();
      }
    });
  }

  @Override
  public void unbind() {
    DiscoverPremiumFragment target = this.target;
    // Guards against a second unbind, which would otherwise dereference the already nulled view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the fragment outlive its view without holding the old view
    // tree.
    target.webView = null;
    target.faqLink = null;
    target.buttons = null;
    target.buttonLogin = null;
    target.buttonSubscribe = null;
    target.button = null;
    target.buttonConnected = null;

    // Listeners are removed through the saved views, because the target's own fields are null by
    // this point.
    viewFaqLink.setOnClickListener(null);
    viewFaqLink = null;
    viewButtonLogin.setOnClickListener(null);
    viewButtonLogin = null;
    viewButtonSubscribe.setOnClickListener(null);
    viewButtonSubscribe = null;
    viewButtonConnected.setOnClickListener(null);
    viewButtonConnected = null;
  }
}
