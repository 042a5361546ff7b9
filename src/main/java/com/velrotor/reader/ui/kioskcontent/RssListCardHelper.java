/*
 * Sets up a category card whose inner RecyclerView lists RSS items. setupCardView shows or hides
 * the category label, wires the label to expand the list, gives the list a vertical layout with
 * one divider, and attaches a new RssListAdapter. updateCardView only reloads the adapter already
 * attached, so setupCardView must have run on the same holder first.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class RssListCardHelper {

    private final ProvisionalKt.ProvisionalItem mProvisional;
    private final List<FullRSS> mRssItems;
    private BaseActivity mActivity;
    private LinearLayoutManager mLayoutManager;

    public RssListCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<FullRSS> rssItems) {
        mActivity = activity;
        mProvisional = provisional;
        mRssItems = rssItems;
    }

    public void setupCardView(CategoryListCardViewHolder holder, boolean expanded, OnListCollapsedListener listener, List<FullRSS> fullRSSItems) {
        // The label's text is read from the view itself and written back. The label is shown, with
        // the breaking-news colour, only when that text is non-empty; otherwise it is hidden.
        String categoryName = holder.mCategory.getText().toString();
        if (!TextUtils.isEmpty(categoryName)) {
            holder.mCategory.setVisibility(View.VISIBLE);
            holder.mCategory.setText(categoryName);
            holder.mCategory.setBackgroundColor(Application.getVR().getColor(R.color.breaking_news));

        } else {
            holder.mCategory.setVisibility(View.GONE);
        }

        holder.mCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RssListAdapter adapter = (RssListAdapter) holder.mRecyclerView.getAdapter();
                if (adapter != null) {
                    // Only a card set up collapsed responds. Each click flips the adapter again,
                    // so a second click collapses the list, and the collapse listener is not
                    // called on this path.
                    if (!expanded) {
                        adapter.toggleExpand();
                    }
                }
            }
        });
        // A new layout manager is created on every call, and mLayoutManager keeps only the most
        // recent one.
        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        holder.mRecyclerView.setLayoutManager(mLayoutManager);

        // One decoration is added on the first call to setupCardView for a holder.
        if (holder.mRecyclerView.getItemDecorationCount() == 0) {
            holder.mRecyclerView.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.VERTICAL));
        }

        // Non-empty fullRSSItems take priority; a null or empty list falls back to the list given
        // to the constructor. Because each call builds a new adapter, expansion resets to the
        // expanded argument.
        if (fullRSSItems != null && fullRSSItems.size() > 0) {
            holder.mRecyclerView.setAdapter(new RssListAdapter(mActivity, mProvisional, fullRSSItems, expanded, listener));
        } else {
            holder.mRecyclerView.setAdapter(new RssListAdapter(mActivity, mProvisional, mRssItems, expanded, listener));
        }
    }

    public void updateCardView(CategoryListCardViewHolder holder) {
        // getAdapter stays null until setupCardView has run on this holder.
        holder.mRecyclerView.getAdapter().notifyDataSetChanged();
    }

}
