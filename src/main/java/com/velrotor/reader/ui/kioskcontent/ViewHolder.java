/*
 * Base holder for the kiosk cards, which keeps the root view as mView.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    public final View mView;

    public ViewHolder(View v) {
        super(v);
        mView = v;
    }
}
