/*
 * Card holder that adds nothing to the package's base ViewHolder.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

public class AdCardViewHolder extends ViewHolder {
    public AdCardViewHolder(View v) {
        super(v);
    }
}
