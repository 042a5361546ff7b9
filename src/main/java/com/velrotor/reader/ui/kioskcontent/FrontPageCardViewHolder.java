/*
 * Caches the front-page card's views, each found once by id in the constructor. Binding code then
 * reaches the cover image, the texts, the new badge, the articles button and the nested sections
 * list directly. All fields are final, so a holder stays tied to the views it was built with.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

/**
 * Text, date, articles button and sections strip are absent from some layouts and then null.
 */
public class FrontPageCardViewHolder extends ViewHolder {
    public final View mFrontPageCardView;
    public final AspectImageView mFrontPageImage;
    public final TextView mFrontPageText;
    public final TextView mFrontPageDate;
    /**
     * The badge is looked up the same way as the other views, so it too is null in any layout
     * without that id.
     */
    public final View mNewBadgeView;
    public final View mQuickButtonArticles;
    public final RecyclerView mSectionsRecyclerView;

    public FrontPageCardViewHolder(View v) {
        super(v);
        mFrontPageCardView = v.findViewById(R.id.front_page_card);
        mFrontPageImage = v.findViewById(R.id.front_page_image);
        mFrontPageText = v.findViewById(R.id.front_page_text);
        mFrontPageDate = v.findViewById(R.id.front_page_date);
        mNewBadgeView = v.findViewById(R.id.front_page_new_badge);
        mQuickButtonArticles = v.findViewById(R.id.front_page_articles_button);
        mSectionsRecyclerView = v.findViewById(R.id.front_page_sections);
    }
}
