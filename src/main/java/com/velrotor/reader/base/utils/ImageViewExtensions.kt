package com.velrotor.reader.base.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.velrotor.reader.base.view.AspectImageView

/**
 * Loads an image of the given pixel size; an AspectImageView takes its aspect ratio first, so the
 * layout does not jump when it arrives.
 */
fun ImageView.load(url: String, width: Int, height: Int) {
    if (this is AspectImageView && width > 0 && height > 0) {
        setAspectRatio(width, height)
    }
    Glide.with(this).load(url).into(this)
}
