/*
 * Binds one category card: a colored header label for the category and a nested vertical list of
 * the teasers that belong to it. The constructor reads the per-category color map from the app
 * settings once. setupCardView runs on every bind and colors the header, sets the header's
 * expand/collapse tap, and gives the nested RecyclerView a new layout manager and a new
 * TeaserListAdapter. updateCardView refreshes that adapter afterwards, so it must only be called
 * on a holder that setupCardView has already bound.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.TeaserRepositoryKt;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

import org.json.JSONObject;

public class CategoryListCardHelper {
    private static final String TAG = CategoryListCardHelper.class.getSimpleName();
    private LinearLayoutManager mLayoutManager;
    private BaseActivity mActivity;
    private final ProvisionalKt.ProvisionalItem mProvisional;
    private final List<String> mCategories;
    private final List<Teaser> mTeasers;
    /**
     * Never null after construction; when the settings have no usable "category_colors" object,
     * this is an empty object and every category falls back to the default colors.
     */
    private JSONObject mSectionColorsJson;

    public CategoryListCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<String> categories, List<Teaser> teasers) {
        mActivity = activity;
        mProvisional = provisional;
        mCategories = categories;
        mTeasers = teasers;
        // optJSONObject returns null when the key is missing or its value is not a JSON object,
        // which is why the null check below swaps in an empty object.
        mSectionColorsJson = AppConfig.getConfig().getSettings().optJSONObject("category_colors");
        if (mSectionColorsJson == null) {
            mSectionColorsJson = new JSONObject();
        }
    }

    public void setupCardView(int position, final CategoryListCardViewHolder holder, final boolean initiallyExpanded, final OnListCollapsedListener onListCollapsedListener) {
        String category = mCategories.get(position);
        // Set up category for this cell.
        if (!TextUtils.isEmpty(category)) {
            holder.mCategory.setVisibility(View.VISIBLE);
            holder.mCategory.setText(category);
            // Figure out color of section from settings json. If none is provided, set defaults.
            String sectionColor = mSectionColorsJson.optString(category);
            if (!TextUtils.isEmpty(sectionColor)) {
                int parsingIntColor = Color.parseColor(sectionColor);
                boolean isColorDark = UIHelper.isColorDark(parsingIntColor);
                // On a dark background such as "#000000" the label text is white; on a light one
                // it uses the theme's primary color.
                holder.mCategory.setTextColor(isColorDark ? Color.WHITE : Application.getVR().getColor(R.color.theme_primary));
                holder.mCategory.setBackgroundColor(parsingIntColor);
            } else {
                // Default colors
                holder.mCategory.setTextColor(Application.getVR().getColor(R.color.theme_primary));
                holder.mCategory.setBackgroundResource(R.color.lighter_grey);
            }
            L.v(TAG, "Section color for category " + category + " is " + sectionColor);
        } else {
            // A null or empty category hides the label, but its teasers are still filtered below
            // using that same category value.
            holder.mCategory.setVisibility(View.GONE);
        }
        // Setup teasers for this category
        final List<Teaser> teasersByCategory = TeaserRepositoryKt.getTeasersByCategory(mTeasers, category);
        // For example, three teasers give the header a toggle, while two or fewer clear it.
        // Clearing matters because holders are recycled, so a listener from a card bound earlier
        // would otherwise still fire.
        if (teasersByCategory.size() > 2) {
            // Only need collapse if there are more than two teasers
            holder.mCategory.setOnClickListener(v -> {
                TeaserListAdapter adapter = (TeaserListAdapter) holder.mRecyclerView.getAdapter();
                // When the list starts expanded, tapping the header does nothing.
                if (adapter != null && !initiallyExpanded) {
                    adapter.toggleExpand();
                }
            });
        } else {
            // Override parent click - do nothing
            holder.mCategory.setOnClickListener(null);
        }
        // Each bind creates a new layout manager, because one LayoutManager instance can only be
        // attached to one RecyclerView.
        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        holder.mRecyclerView.setLayoutManager(mLayoutManager);
        // The divider is added once, so a card bound again keeps a single divider.
        if (holder.mRecyclerView.getItemDecorationCount() == 0) {
            holder.mRecyclerView.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), LinearLayoutManager.VERTICAL));
        }
        // The adapter is replaced on every bind, so the expand state held by the adapter starts
        // again from initiallyExpanded.
        holder.mRecyclerView.setAdapter(new TeaserListAdapter(mActivity, mProvisional, teasersByCategory, initiallyExpanded, onListCollapsedListener));
    }

    public void updateCardView(CategoryListCardViewHolder holder) {
        holder.mRecyclerView.getAdapter().notifyDataSetChanged();
    }
}
