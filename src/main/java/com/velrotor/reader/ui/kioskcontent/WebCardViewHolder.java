/*
 * Caches a web card's WebView and its progress bar, both found once by id in the constructor, so
 * binding code can load content and show progress without further lookups.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.velrotor.reader.R;

public class WebCardViewHolder extends ViewHolder {
    public final ProgressBar mProgressBar;
    public final WebView mWebView;

    public WebCardViewHolder(View v) {
        super(v);
        mProgressBar = v.findViewById(R.id.web_card_progress);
        mWebView = v.findViewById(R.id.web_card_web_view);
    }
}
