/*
 * Caches a teaser card's views, found once by id in the constructor, so binding code can fill the
 * category, headline, page number, image, content, text layout and subtitle directly. The root
 * view is kept separately, and all fields are final, so a holder stays bound to the views it was
 * built with.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

/**
 * The whole card is the click target. Views other than the headline may be missing from a
 * layout and are then null.
 */
public class TeaserCardViewHolder extends ViewHolder {
    public final View mRootLayout;
    public final TextView mArticleCategory;
    public final TextView mArticleHeadline;
    public final TextView mArticlePageNumber;
    public final ImageView mArticleImage;
    public final TextView mArticleContent;
    public final View mArticleTextLayout;
    public final View mArticleSubTitle;

    public TeaserCardViewHolder(View v) {
        super(v);
        mRootLayout = v;
        mArticleCategory = v.findViewById(R.id.teaser_category);
        mArticleHeadline = v.findViewById(R.id.teaser_headline);
        mArticlePageNumber = v.findViewById(R.id.teaser_page);
        mArticleImage = v.findViewById(R.id.teaser_image);
        mArticleContent = v.findViewById(R.id.teaser_content);
        mArticleTextLayout = v.findViewById(R.id.teaser_text_layout);
        mArticleSubTitle = v.findViewById(R.id.teaser_subtitle);
    }
}
