/*
 * Configures a kiosk card's WebView from resource flags, loads the content URL and routes link
 * taps. setupWebViewCard shows a progress bar until the first page finishes, then installs a
 * client that sends every later navigation to getShouldOverrideUrlLoadingHandler. That handler
 * applies a configured substring filter. It then sends internal-scheme URLs to
 * handleWebViewFunction and app-scheme URLs to deep linking, and other URLs to an external viewer,
 * a mail app or WebActivity. A touch listener stores the touch start point in fields to decide
 * whether the WebView or its scrolling parent owns a drag.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.WebActivity;

public class WebViewCardHelper {

    private static final String TAG = WebViewCardHelper.class.getSimpleName();

    public BaseActivity mActivity;

    private static final String VLINTERNAL_SCHEME = "vlinternal";

    /**
     * Touch start point, written on ACTION_DOWN and read on ACTION_MOVE; it is shared by every
     * WebView this helper sets up.
     */
    float mStartY = 0;
    float mStartX = 0;

    private final VolatileResources mResources;

    public WebViewCardHelper(BaseActivity activity) {
        mActivity = activity;
        mResources = Application.getVR();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupWebViewCard(final String contentUrl, final WebCardViewHolder webCardViewHolder) {
        final boolean openExternal = mResources.getBoolean(R.bool.kiosk_web_view_open_external);
        final boolean noScrolling = mResources.getBoolean(R.bool.kiosk_web_view_no_scrolling);
        boolean hardwareAcceleration = mResources.getBoolean(R.bool.kiosk_web_view_hardware_acceleration);
        boolean disableCaching = mResources.getBoolean(R.bool.kiosk_web_view_disable_caching);
        // A negative percentage leaves the WebView's default scale in place.
        int initialScale = mResources.getInteger(R.integer.kiosk_web_view_initial_scale_percentage);

        webCardViewHolder.mProgressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the WebView's layout space while the page loads behind
        // the progress bar.
        webCardViewHolder.mWebView.setVisibility(View.INVISIBLE);

        webCardViewHolder.mWebView.setWebChromeClient(new WebChromeClient());

        webCardViewHolder.mWebView.getSettings().setJavaScriptEnabled(true);
        webCardViewHolder.mWebView.getSettings().setDomStorageEnabled(true);
        webCardViewHolder.mWebView.getSettings().setAllowFileAccess(true);
        webCardViewHolder.mWebView.getSettings().setAllowContentAccess(true);

        if (initialScale >= 0) {
            webCardViewHolder.mWebView.setInitialScale(initialScale);
        }

        webCardViewHolder.mWebView.getSettings().setCacheMode(
            disableCaching ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);

        // Use software rendering unless hardware acceleration is enabled
        if (!hardwareAcceleration) {
            webCardViewHolder.mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Remote content debugging is switched on only when the app's debuggable flag is set.
        if ((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webCardViewHolder.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webCardViewHolder.mProgressBar.setVisibility(View.GONE);
                webCardViewHolder.mWebView.setVisibility(View.VISIBLE);

                // The routing client is installed only after the first load finishes, so the
                // initial page and any redirects before it load inside the WebView. The new client
                // does not override onPageFinished, so this swap happens once.
                webCardViewHolder.mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return getShouldOverrideUrlLoadingHandler(url, openExternal);
                    }
                });
            }
        });

        webCardViewHolder.mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // WebView inside a scrolling parent
                if (!noScrolling) {
                    // Let the WebView keep the touch while the movement stays mostly horizontal,
                    // otherwise give it back to the parent scroller.
                    ViewParent parentScroller = v.getParent();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // we check 25 pixels up or down.
                            if (mStartY - 25 < event.getY() && event.getY() < mStartY + 25) {
                                parentScroller.requestDisallowInterceptTouchEvent(true);
                            } else if (mStartX - 10 < event.getX() && event.getX() < mStartX + 10) {
                                parentScroller.requestDisallowInterceptTouchEvent(false);
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            mStartY = event.getY();
                            mStartX = event.getX();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            parentScroller.requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Returning false lets the WebView still handle every event itself.
                    return false;

                } else {
                    // With scrolling off, move events are consumed so the WebView cannot scroll;
                    // down and up events still pass, so taps keep working.
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            }
        });

        webCardViewHolder.mWebView.setVerticalScrollBarEnabled(false);
        webCardViewHolder.mWebView.setHorizontalScrollBarEnabled(false);
        webCardViewHolder.mWebView.setFocusable(false);
        webCardViewHolder.mWebView.setFocusableInTouchMode(false);

        // The URL goes through URLHelper.enrichUrl before loading.
        webCardViewHolder.mWebView.loadUrl(URLHelper.enrichUrl(contentUrl));
        webCardViewHolder.mWebView.setBackgroundColor(Color.TRANSPARENT);
        webCardViewHolder.mWebView.setContentDescription("Kiosk web card");
    }

    protected boolean getShouldOverrideUrlLoadingHandler(String url, boolean openExternal) {
        String clickedUrlsContains = mResources.getString(R.string.kiosk_web_view_clicked_urls_contains);
        if (clickedUrlsContains.length() > 0 && !url.contains(clickedUrlsContains)) {
            // If a filter is configured, URLs not containing it are ignored
            return true;
        }
        try {
            // Internal links carry their request in the url, title and gototab query parameters.
            if (url.startsWith(VLINTERNAL_SCHEME + "://")) {
                Uri uri = Uri.parse(url);
                String webUrl = uri.getQueryParameter("url");
                String title = uri.getQueryParameter("title");
                String gotoTabStr = uri.getQueryParameter("gototab");
                handleWebViewFunction(webUrl, title, gotoTabStr);
            } else if (url.startsWith(mResources.getString(R.string.scheme) + "://")) {
                // Handle deep linking within the WebView
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.handleDeepLinking(intent);
            } else {
                // openExternal is checked before mailto, so with it on, mail links also go out
                // through ACTION_VIEW.
                if (openExternal) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    mActivity.startActivity(intent);
                } else {
                    WebActivity.openWebActivity(mActivity, url, null, null, true, false);
                }
            }
        } catch (ActivityNotFoundException e) {
            Context context = Application.getAppContext();
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            L.e(TAG, e.getMessage(), e);
        }
        // Every URL that reaches this line is handled by the app, so the WebView never loads a
        // tapped link itself.
        return true;
    }

    private void handleWebViewFunction(String contentUrl, String contentTitle, String tabIdentifier) {
        // A gototab parameter wins over url. A non-numeric tab is logged and nothing is opened.
        if (tabIdentifier != null) {
            try {
                int tabId = Integer.parseInt(tabIdentifier);
                mActivity.goToNavDrawerItem(tabId);
            } catch (NumberFormatException ex) {
                L.e(TAG, ex.getMessage(), ex);
            }
        } else {
            WebActivity.openWebActivity(mActivity, contentUrl, null, contentTitle, true, false);
        }
    }
}
