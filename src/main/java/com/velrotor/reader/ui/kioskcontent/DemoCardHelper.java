/*
 * Fills and wires a card that offers a demo publication. setupDemoCard stores the provisional
 * item, the removal callback and a new Handler in fields. The click listeners read those fields
 * when a tap happens, so a later call to setupDemoCard changes what an earlier-bound card does.
 * Opening the demo records a preference, shows the spinner, asks the activity to open the item,
 * and removes the card one second later through the callback.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Handler;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public class DemoCardHelper {
    private BaseActivity mActivity;
    private static final String TAG = "DemoCardHelper";
    private ProvisionalKt.ProvisionalItem mDemoProvisional;
    private RemoveDemoCallback mCallBack;
    /**
     * Created in setupDemoCard with new Handler(), so it posts to the looper of the calling
     * thread, which must have one.
     */
    private Handler mHandler;

    /**
     * Implemented by whoever owns the card list. It is called when "got it" is tapped and one
     * second after the demo is opened.
     */
    public interface RemoveDemoCallback {
        void removeDemoFromAdapter();
    }

    public DemoCardHelper(BaseActivity activity) {
        mActivity = activity;
    }

    public void setupDemoCard(final DemoCardViewHolder holder, RemoveDemoCallback callBack, final ProvisionalKt.ProvisionalItem demoProvisional) {
        mDemoProvisional = demoProvisional;
        mHandler = new Handler();
        mCallBack = callBack;
        // With a null item the aspect ratio is skipped here, and setupImageView also does nothing,
        // so text and image are left as the holder had them.
        if (demoProvisional != null) {
            holder.mImageView.setAspectRatio(mDemoProvisional.getLargestFrontPage().getWidth(), mDemoProvisional.getLargestFrontPage().getHeight());
        }
        holder.mHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.removeDemoFromAdapter();
            }
        });
        holder.mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open button goes through the card's own click, so both paths run the same
                // open-and-remove sequence.
                holder.mDemoCard.callOnClick();
            }
        });
        holder.mDemoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the open request, so it is already set even if opening
                // does not complete.
                ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
                mActivity.setSpinnerState(true);
                mActivity.open(mDemoProvisional, null, false, 1);
                // Removal waits 1000 ms after the open request. The callback is checked again
                // because it is read when the delayed task runs.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallBack != null) {
                            mCallBack.removeDemoFromAdapter();
                        }
                    }
                }, 1000);
            }
        });
        setupImageView(holder);
    }

    private void setupImageView(DemoCardViewHolder holder) {
        if (mDemoProvisional != null) {
            // The card text is formatted with the demo title without its date and the configured
            // term for "my publications".
            holder.mTextView.setText(Application.getVR().getString(R.string.demo_card_text, mDemoProvisional.getTitleWithNoDate(), ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.navdrawer_item_my_publications)));
            holder.mFreeDownloadTextView.setText(Application.getVR().getString(R.string.title_demo_card));
            holder.mHideButton.setText(Application.getVR().getString(R.string.demo_card_got_it));
            holder.mOpenButton.setText(Application.getVR().getString(R.string.open));
            setupTextColorsAndColorFilter(holder);
            holder.mImageView.setAspectRatio(mDemoProvisional.getLargestFrontPage().getWidth(), mDemoProvisional.getLargestFrontPage().getHeight());
            // If the cover URL fails to load, Glide shows the front-page placeholder instead.
            Glide.with(mActivity)
                    .load(mDemoProvisional.getCoverImageUrl())
                    .apply(new RequestOptions()
                            .error(R.drawable.card_front_page_placeholder))
                    .into(holder.mImageView);
        }
    }

    private void setupTextColorsAndColorFilter(DemoCardViewHolder holder) {
        VolatileResources vr = Application.getVR();
        int white = vr.getColor(R.color.White);
        int black = vr.getColor(R.color.Black);
        //Set color of text in textviews and button to black or white
        if (UIHelper.isColorDark(vr.getColor(R.color.theme_accent_1))) {
            holder.mTextView.setTextColor(white);
            holder.mOpenButton.setTextColor(white);
            holder.mHideButton.setTextColor(white);
            } else {
            holder.mTextView.setTextColor(black);
            holder.mOpenButton.setTextColor(black);
            holder.mHideButton.setTextColor(black);
            }
        //paint the image
        int savedColor = UIHelper.scaleTopPhotoColorToDefaultBG(vr.getColor(R.color.theme_accent_1));
        holder.mImageView.setColorFilter(UIHelper.makeSessionImageScrimColorFilter(savedColor, 0.25f, 0.2f));

        //Set Download text and icon
        if (UIHelper.isColorDark(savedColor)) {
            holder.mFreeDownloadImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
            holder.mFreeDownloadTextView.setTextColor(white);
        } else {
            holder.mFreeDownloadImageView.setImageResource(R.drawable.ic_file_download_black_24dp);
            holder.mFreeDownloadTextView.setTextColor(black);
        }
    }
}
