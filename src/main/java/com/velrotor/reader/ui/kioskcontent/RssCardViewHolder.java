/*
 * Caches an RSS card's views, found once by id in the constructor. The root view is kept as the
 * click target, alongside the headline, time, category, image and content views. Any id the
 * inflated layout lacks leaves its field null, so binding code must check these before use.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * The whole card is the click target. Image and content are missing from text-only layouts.
 */
public class RssCardViewHolder extends ViewHolder {
    public final View mRootLayout;
    public final TextView mRssHeadline;
    public final TextView mRssTime;
    public final TextView mRssCategory;
    public final ImageView mRssImage;
    public final TextView mRssContent;

    public RssCardViewHolder(View v) {
        super(v);
        mRootLayout = v;
        mRssHeadline = v.findViewById(R.id.rss_card_headline);
        mRssTime = v.findViewById(R.id.rss_card_time);
        mRssCategory = v.findViewById(R.id.rss_card_category);
        mRssImage = v.findViewById(R.id.rss_card_image);
        mRssContent = v.findViewById(R.id.rss_card_content);
    }
}
