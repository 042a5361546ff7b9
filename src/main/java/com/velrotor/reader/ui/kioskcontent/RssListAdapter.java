/*
 * Lists RSS items inside a card, either collapsed to one item or expanded to at most mItemsLimit
 * items. An optional more-items row can follow the items, and an optional expand/collapse row can
 * sit at the end. The constructor decides whether the toggle row exists and sets the starting
 * state; toggleExpand flips that state, recomputes the more-items row and reloads. getItemCount
 * and getItemViewType share one row layout: button rows are located from the end, and every other
 * row indexes mRssItems directly. Card holders and card binding come from an RssCardHelper
 * supplied by CustomClassOverrider.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import java.util.List;

public class RssListAdapter extends RecyclerView.Adapter<ViewHolder> {

    protected static final int EXPAND_COLLAPSE_BUTTON = 4;
    protected static final int MORE_ITEMS_BUTTON = 5;
    protected static final int RSS_TYPE = 1;
    protected static final int RSS_TYPE_LEFT_IMAGE = 2;
    protected static final int RSS_TEXT_ONLY_TYPE = 3;

    private final BaseActivity mActivity;
    private final ProvisionalKt.ProvisionalItem mProvisional;
    private final List<FullRSS> mRssItems;
    private final boolean mShowExpandCollapseButton;
    private boolean mShowMoreItemsButton;
    private final OnListCollapsedListener mCollapsedListener;
    private final AppResources mResources;
    private final RssCardHelper mRssCardHelper;
    /**
     * Maximum number of item rows while expanded; longer lists also get the more-items row, which
     * opens RssActivity.
     */
    private final int mItemsLimit = 20;

    private boolean mExpanded;

    public RssListAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<FullRSS> rssItems, boolean expand, OnListCollapsedListener listener) {
        mActivity = activity;
        mResources = ContextHolder.Companion.getInstance().getAppResources();
        mProvisional = provisional;
        mRssItems = rssItems;
        // Lists of two items or fewer always start expanded with no toggle row. Example: 30 items
        // with expand false start collapsed with the toggle row and no more-items row; 30 items
        // with expand true start expanded with the more-items row and no toggle; 5 items with
        // expand true start expanded with no buttons.
        mExpanded = rssItems.size() <= 2 || expand;
        // Fixed for the adapter's whole life: toggleExpand changes mExpanded but never this flag.
        mShowExpandCollapseButton = (rssItems.size() > 2 && !expand);
        mShowMoreItemsButton = (rssItems.size() > mItemsLimit && expand);
        mCollapsedListener = listener;

        mRssCardHelper = CustomClassOverrider.INSTANCE.getRssCardHelper(mActivity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The three card layouts all get their holders from mRssCardHelper.getViewHolder, and
        // onBindViewHolder fills only holders that are RssCardViewHolder.
        switch (viewType) {
            default:
                return null;
            case RSS_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item, parent, false);
                return mRssCardHelper.getViewHolder(view);
            case RSS_TYPE_LEFT_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_left_image, parent, false);
                return mRssCardHelper.getViewHolder(view);
            case RSS_TEXT_ONLY_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_item_text_only, parent, false);
                return mRssCardHelper.getViewHolder(view);
            case EXPAND_COLLAPSE_BUTTON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_expand_collapse_button, parent, false);
                ListButtonViewHolder listButtonViewHolder = new ListButtonViewHolder(view);
                listButtonViewHolder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleExpand();
                        // The listener is told only about collapsing, and it receives the rss
                        // string resource as the list's name.
                        if (!mExpanded && mCollapsedListener != null) {
                            mCollapsedListener.listCollapsed(Application.getVR().getString(R.string.rss));
                        }
                    }
                });
                return listButtonViewHolder;
            case MORE_ITEMS_BUTTON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_more_items_button, parent, false);
                listButtonViewHolder = new ListButtonViewHolder(view);
                listButtonViewHolder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts RssActivity without any extras.
                        Intent rssIntent = new Intent(mActivity, RssActivity.class);
                        mActivity.startActivity(rssIntent);
                    }
                });
                return listButtonViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Card rows index mRssItems by row position directly, which works because button rows only
        // ever come after all the item rows.
        if (holder instanceof RssCardViewHolder) {
            mRssCardHelper.setupCardView(mRssItems.get(position), mRssItems,mProvisional, (RssCardViewHolder) holder, false);
        }
        // Both button kinds use ListButtonViewHolder, so the view type tells them apart; only the
        // toggle's text depends on mExpanded.
        if (holder instanceof ListButtonViewHolder && getItemViewType(position) == EXPAND_COLLAPSE_BUTTON) {
            ((ListButtonViewHolder) holder).mButton.setText(mExpanded ? mResources.getString(R.string.collapse) : mResources.getString(R.string.show_all_news));
        }
    }

    @Override
    public int getItemCount() {
        // Collapsed shows a single item; an empty list gives 0 rows.
        int amountOfItems = mExpanded ?
                (mRssItems.size() > mItemsLimit ?
                        mItemsLimit + (mShowMoreItemsButton ? 1 : 0)
                        : mRssItems.size())
                : 1;
        // Example: 30 items collapsed give 1 + 1 = 2 rows; once expanded they give 20 items + 1
        // more-items row + 1 toggle = 22.
        return amountOfItems + (mShowExpandCollapseButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Button rows are checked from the end. With both buttons shown in 22 rows, row 21 is the
        // toggle, row 20 is more-items, and rows 0 to 19 are items.
        if (mShowExpandCollapseButton && position == getItemCount() - 1) {
            return EXPAND_COLLAPSE_BUTTON;
        }
        if (mShowMoreItemsButton && position == getItemCount() - (mShowExpandCollapseButton ? 2 : 1)) {
            return MORE_ITEMS_BUTTON;
        }
        FullRSS rssItem = mRssItems.get(position);
        // A null or empty image string gives a text-only row; otherwise the image size chooses the
        // layout.
        return rssItem.getImage() == null || (rssItem.getImage() != null && rssItem.getImage().length() <= 0) ? RSS_TEXT_ONLY_TYPE : getRssCardImageType(rssItem);
    }

    protected int getRssCardImageType(FullRSS rss) {
        FullRSS.ImageSize rssImageSize = rss.getImageSize();
        // Returns the left-image layout when both sides are positive and height times 1.1 is
        // greater than width. Example: 105 wide by 100 high gives 110 > 105, so left image; 200 by
        // 100 gives 110, which is not above 200, so RSS_TYPE; a zero size also gives RSS_TYPE.
        return (rssImageSize.width > 0 && rssImageSize.height > 0 && rssImageSize.height * 1.1f > rssImageSize.width) ? RSS_TYPE_LEFT_IMAGE : RSS_TYPE;
    }

    void toggleExpand() {
        mExpanded = !mExpanded;
        // The more-items row exists only while expanded and over the limit, so it is recomputed on
        // every flip.
        mShowMoreItemsButton = mRssItems.size() > mItemsLimit && mExpanded;
        // A full reload is needed because the row count changes.
        notifyDataSetChanged();
    }
}
