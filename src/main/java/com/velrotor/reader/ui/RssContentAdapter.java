/*
 * Feeds a list of FullRSS items into a RecyclerView, picking one of three card layouts per item
 * and leaving binding and clicks to an RssCardHelper obtained from CustomClassOverrider.
 * getItemViewType chooses the layout from the image size and URL, and onCreateViewHolder inflates
 * that layout. onBindViewHolder passes each item on with no provisional item and categories off.
 * Cards beyond the highest position animated so far slide up from the bottom, and updateRssTeasers
 * re-binds read items so their dimming is refreshed.
 */
package com.velrotor.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import java.util.List;

public class RssContentAdapter extends RecyclerView.Adapter<RssCardViewHolder> {

    private static final String TAG = RssContentAdapter.class.getSimpleName();

    /**
     * View types set in getItemViewType and matched in onCreateViewHolder; any other value falls
     * back to the top-image layout.
     */
    private static final int RSS_CARD_NORMAL_TYPE = 0;
    private static final int RSS_CARD_TEXT_ONLY_TYPE = 1;
    private static final int RSS_CARD_LEFT_IMAGE_TYPE = 2;

    private final List<FullRSS> mRssItems;
    private final RssCardHelper mCardHelper;

    /**
     * Highest position animated so far. Starting at 1 means positions 0 and 1 never animate, and
     * scrolling back to earlier cards does not replay the animation.
     */
    private int lastPosition = 1;

    private LayoutInflater mInflater;

    public RssContentAdapter(BaseActivity activity, List<FullRSS> rssItems) {
        mInflater = activity.getLayoutInflater();
        mCardHelper = CustomClassOverrider.INSTANCE.getRssCardHelper(activity);
        mRssItems = rssItems;
    }

    @Override
    public RssCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == RSS_CARD_LEFT_IMAGE_TYPE) {
            View view = mInflater.inflate(R.layout.rss_card_left_image, parent, false);
            return mCardHelper.getViewHolder(view);
        } else if (viewType == RSS_CARD_TEXT_ONLY_TYPE) {
            View view = mInflater.inflate(R.layout.rss_card_text_only, parent, false);
            return mCardHelper.getViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.rss_card_top_image, parent, false);
            return mCardHelper.getViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RssCardViewHolder holder, int pos) {
        if (holder.mRootLayout != null) {
            // The item is looked up by adapter position rather than pos; a position past the list
            // end gives a null item, which hides the card.
            FullRSS rssItem = holder.getAdapterPosition() < mRssItems.size() ? mRssItems.get(holder.getAdapterPosition()) : null;
            mCardHelper.setupCardView(rssItem, mRssItems, null, holder, false);
        }

        if (holder.getAdapterPosition() > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(Application.getAppContext(), R.anim.up_from_bottom);
            holder.mRootLayout.startAnimation(animation);
            lastPosition = holder.getAdapterPosition();
        }
    }

    @Override
    public int getItemCount() {
        return mRssItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        FullRSS rssItem = mRssItems.get(position);
        FullRSS.ImageSize imageRatio = rssItem.getImageSize();
        // A known size whose width is under 1.1 times its height gets the left-image layout:
        // 100x100 does (100 < 110), while 120x100 does not (120 < 110 is false). This check runs
        // before the image URL is looked at.
        if (imageRatio.width > 0 && imageRatio.height > 0 && imageRatio.width < imageRatio.height * 1.1f) {
            return RSS_CARD_LEFT_IMAGE_TYPE;
        } else if (rssItem.getImage() != null && rssItem.getImage().length() > 0) {
            return RSS_CARD_NORMAL_TYPE;
        } else {
            return RSS_CARD_TEXT_ONLY_TYPE;
        }
    }

    void updateRssTeasers() {
        for (int i = 0; i < getItemCount(); i++) {
            FullRSS rssItem = i < mRssItems.size() ? mRssItems.get(i) : null;

            if (rssItem != null && rssItem.isRead()) {
                // Passing the item as a payload still ends in onBindViewHolder, which re-runs the
                // full card setup and with it updateRead; only read items are notified.
                notifyItemChanged(i, rssItem);
            }
        }
    }
}
