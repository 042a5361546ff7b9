/*
 * Caches the demo card's views, each found once by id in the constructor, so binding code can set
 * the image, the texts, the free-download label and icon, and the hide and open buttons without
 * searching the view tree again. An id missing from the inflated layout leaves its field null,
 * because findViewById returns null for ids it cannot find.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

public class DemoCardViewHolder extends ViewHolder {
    public final View mDemoCard;
    public final AspectImageView mImageView;
    public final TextView mTextView;
    public final TextView mFreeDownloadTextView;
    public final ImageView mFreeDownloadImageView;
    public final Button mHideButton;
    public final Button mOpenButton;

    public DemoCardViewHolder(View v) {
        super(v);
        mDemoCard = v.findViewById(R.id.demo_card);
        mImageView = v.findViewById(R.id.demo_card_image);
        mTextView = v.findViewById(R.id.demo_card_text);
        mFreeDownloadTextView = v.findViewById(R.id.demo_card_free_download_text);
        mFreeDownloadImageView = v.findViewById(R.id.demo_card_free_download_icon);
        mHideButton = v.findViewById(R.id.demo_card_hide_button);
        mOpenButton = v.findViewById(R.id.demo_card_open_button);
    }
}
