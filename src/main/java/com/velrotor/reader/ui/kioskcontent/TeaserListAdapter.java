/*
 * Shows a category's teasers as cards. When there are more than two teasers and expandOnLoad is
 * false, the list starts collapsed to the first teaser plus an expand/collapse button.
 * getItemCount and getItemViewType derive every position from the expanded flag. Teaser rows are
 * bound through ArticleTeaserCardHelper, with a layout chosen by which images the teaser has. A
 * button tap toggles the flag and rebinds everything; on a collapse it reports the first teaser's
 * category to the listener.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;

import java.util.List;

public class TeaserListAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    protected static final int TEASER_TOP_IMAGE_TYPE = 1;
    protected static final int TEASER_TYPE_LEFT_IMAGE = 2;
    protected static final int TEASER_TYPE_TEXT_ONLY = 3;
    protected static final int EXPAND_COLLAPSE_BUTTON = 4;

    private final boolean mShowExpandCollapseButton;
    private boolean mExpanded;
    private final VolatileResources mResources;

    private final List<Teaser> mTeasers;
    private final ArticleTeaserCardHelper mArticleTeaserCardHelper;

    private final OnListCollapsedListener mCollapsedListener;

    public TeaserListAdapter(BaseActivity parent, ProvisionalKt.ProvisionalItem provisional, final List<Teaser> teasers, final boolean expandOnLoad, OnListCollapsedListener collapsedListener) {
        mTeasers = teasers;
        // Example: with 5 teasers and expandOnLoad false, the list starts collapsed and shows the
        // button; with 2 teasers it starts expanded with no button; with expandOnLoad true it is
        // expanded and the button never appears.
        mExpanded = teasers.size() <= 2 || expandOnLoad;
        mShowExpandCollapseButton = teasers.size() > 2 && !expandOnLoad;
        mResources = Application.getVR();
        mArticleTeaserCardHelper = new ArticleTeaserCardHelper(parent, provisional);
        // Teaser cards in this list are set up with categories hidden.
        mArticleTeaserCardHelper.setShowCategories(false);

        mCollapsedListener = collapsedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case EXPAND_COLLAPSE_BUTTON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_expand_collapse_button, parent, false);
                ListButtonViewHolder listButtonViewHolder = new ListButtonViewHolder(view);
                listButtonViewHolder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleExpand();
                        // This runs after toggleExpand, so the callback fires only on a tap that
                        // has just collapsed the list.
                        if (!mExpanded && mCollapsedListener != null && mTeasers.size() > 0) {
                            mCollapsedListener.listCollapsed(mTeasers.get(0).getCategory());
                        }
                    }
                });
                return listButtonViewHolder;
            case TEASER_TYPE_TEXT_ONLY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_item_text_only, parent, false);
                return new TeaserCardViewHolder(view);
            case TEASER_TOP_IMAGE_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_item_top_image, parent, false);
                return new TeaserCardViewHolder(view);
            case TEASER_TYPE_LEFT_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_item_left_image, parent, false);
                return new TeaserCardViewHolder(view);
        }
        return new TeaserCardViewHolder(null);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof TeaserCardViewHolder) {
            mArticleTeaserCardHelper.setupArticleCardView(mTeasers.get(position), (TeaserCardViewHolder) holder);
        }
        if (holder instanceof ListButtonViewHolder) {
            ((ListButtonViewHolder) holder).mButton.setText(mExpanded
                    ? mResources.getString(R.string.collapse)
                    : mResources.getString(R.string.showAllArticles, mTeasers.size()));
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 teasers collapsed with the button give 1 + 1 = 2 rows, expanded give 5 + 1 =
        // 6, and 2 teasers give 2 + 0 = 2.
        return (mExpanded ? mTeasers.size() : 1) + (mShowExpandCollapseButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The button is always the last row, so every earlier position is also an index into
        // mTeasers.
        if (mShowExpandCollapseButton && position == getItemCount() - 1) {
            return EXPAND_COLLAPSE_BUTTON;
        }

        Teaser teaser = mTeasers.get(position);

        // A landscape or square image wins over a portrait image; a teaser with neither gets the
        // text-only card.
        if (teaser.getLandscapeImage() != null || teaser.getSquareImages() != null) return TEASER_TOP_IMAGE_TYPE;

        if (teaser.getPortraitImage() != null) return TEASER_TYPE_LEFT_IMAGE;

        return TEASER_TYPE_TEXT_ONLY;
    }

    void toggleExpand() {
        mExpanded = !mExpanded;
        // The item count changes with the flag, so the whole list is rebound, which also updates
        // the button label.
        notifyDataSetChanged();
    }
}
