/*
 * Caches a category card's title view and the nested RecyclerView for its list. Both are found by
 * id once, in the constructor, so binding code can reach them without further lookups.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;

public class CategoryListCardViewHolder extends ViewHolder {
    public final TextView mCategory;
    public final RecyclerView mRecyclerView;

    public CategoryListCardViewHolder(View v) {
        super(v);
        mCategory = v.findViewById(R.id.category_list_title);
        mRecyclerView = v.findViewById(R.id.category_list_recycler_view);
    }
}
