/*
 * Holder that caches the loading-more layout, found once by id, for binding code to show or hide.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import com.velrotor.reader.R;

public class LoadingMoreViewHolder extends ViewHolder {
    public final View mLoadingMoreContentLayout;

    public LoadingMoreViewHolder(View v) {
        super(v);
        mLoadingMoreContentLayout = v.findViewById(R.id.loading_more_content_layout);
    }
}
