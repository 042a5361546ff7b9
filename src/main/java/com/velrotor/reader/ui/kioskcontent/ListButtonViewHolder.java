/*
 * Holder that caches the card's single list button, found by id once.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;

import com.velrotor.reader.R;

public class ListButtonViewHolder extends ViewHolder {
    public final Button mButton;

    public ListButtonViewHolder(View v) {
        super(v);
        mButton = v.findViewById(R.id.list_button);
    }
}
