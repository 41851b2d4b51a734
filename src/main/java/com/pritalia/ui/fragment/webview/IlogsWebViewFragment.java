/*
 * Loads its URL argument in a JavaScript-enabled WebView.
 */
package com.pritalia.ui.fragment.webview;

import android.webkit.WebView;

import com.pritalia.R;
import com.pritalia.ui.fragment.common.URContainerFragment;

/**
 * Shows the page of its URL argument.
 */
public class IlogsWebViewFragment extends URContainerFragment {

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_ilogs_webview;
    }

    @Override
    protected void afterSetContentView() {
        WebView webView = getMainLayout().findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Needs arguments holding a URL string; without arguments getArguments returns null and
        // this line throws.
        webView.loadUrl(getArguments().getString("URL"));
    }
}
