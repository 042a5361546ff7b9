/*
 * Shows a web page in a WebView, driven by intent extras. openWebActivity packs the URL, optional
 * HTML, title and the JavaScript and link-routing flags into an Intent, and onCreate reads them
 * back to configure the WebView. It then loads either the HTML, with the URL as its base, or the
 * URL itself. The WebView's state is written to the instance-state bundle and read back on
 * recreation, and Back steps through the WebView's history before leaving the activity.
 */
package com.velrotor.reader.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

/**
 * A web page (or the HTML given instead) in a WebView under its title. Links tapped in it stay in
 * the WebView unless the page was opened to send them to the browser.
 */
public class WebActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_HTML = "extra_html";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_JAVASCRIPT = "extra_javascript";
    public static final String EXTRA_OPEN_LINKS_EXTERNALLY = "extra_open_links_externally";

    private WebView mWebView;

    /**
     * This short form sends no HTML, turns JavaScript on and keeps tapped links inside the
     * WebView.
     */
    public static void openWebActivity(Context context, String url, String title) {
        openWebActivity(context, url, null, title, true, false);
    }

    /**
     * A null html means the URL itself is loaded. The boolean extras are always put here, so the
     * defaults used in onCreate apply only when another sender omits them.
     */
    public static void openWebActivity(Context context, String url, String html, String title, boolean javaScript, boolean openLinksExternally) {
        context.startActivity(new Intent(context, WebActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_HTML, html)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_JAVASCRIPT, javaScript)
                .putExtra(EXTRA_OPEN_LINKS_EXTERNALLY, openLinksExternally));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        setTitle(title != null ? title : "");
        // This is read once and captured by the WebViewClient below, so it holds for every link
        // tapped on this screen.
        boolean openLinksExternally = intent.getBooleanExtra(EXTRA_OPEN_LINKS_EXTERNALLY, false);
        mWebView = findViewById(R.id.web_view);
        // The default of true matches the short openWebActivity form.
        mWebView.getSettings().setJavaScriptEnabled(intent.getBooleanExtra(EXTRA_JAVASCRIPT, true));
        // This lets pages use web storage (localStorage and sessionStorage).
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true tells the WebView the navigation was handled elsewhere. Returning
                // false lets the WebView load the link itself, which is also the fallback when no
                // activity can view the URL.
                if (openLinksExternally) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // No browser: the link opens here.
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is switched off after every finished page, including pages reached
                // by tapping links.
                setSpinnerState(false);
            }
        });
        // Restored state wins over the extras, so recreation keeps the current page and its back
        // history instead of reloading the start URL. The spinner is switched off directly here.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
            setSpinnerState(false);
        } else if (intent.getStringExtra(EXTRA_HTML) != null) {
            // The enriched URL serves as the base, so relative links and resources in the given
            // HTML resolve against it. No history URL is given.
            mWebView.loadDataWithBaseURL(URLHelper.enrichUrl(intent.getStringExtra(EXTRA_URL)), intent.getStringExtra(EXTRA_HTML), "text/html", "utf-8", null);
        } else {
            mWebView.loadUrl(URLHelper.enrichUrl(intent.getStringExtra(EXTRA_URL)));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This writes the WebView's back and forward list into outState for the restoreState call
        // in onCreate.
        mWebView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
