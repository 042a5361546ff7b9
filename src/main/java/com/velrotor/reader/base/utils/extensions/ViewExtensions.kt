/*
 * View helpers for inflation, margins, grid span counts and Glide image loading. The
 * RequestManager extension forwards its defaulted flags to the top-level loadImage, which Java
 * code can also call with explicit flags. That function prefers an existing local file over the
 * url, then applies the optional cache, crop and cross-fade settings.
 */
package com.velrotor.reader.base.utils.extensions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.io.File

/**
 * Passing this as the parent gives the inflated root this ViewGroup's layout params. With
 * attachToRoot false by default, the view comes back unattached.
 */
fun ViewGroup.inflate(layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/**
 * Without a parent, the root's layout_* attributes have nothing to resolve against and are
 * dropped.
 */
fun Context.inflate(layout: Int): View = LayoutInflater.from(this).inflate(layout, null)

/** Sets the same margin on all four sides. */
fun View.setMargin(margin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(margin, margin, margin, margin)
        // Reassigning layoutParams requests a new layout so the margins take effect. Views whose
        // params are not MarginLayoutParams are left untouched.
        layoutParams = it
    }
}

/** A grid of that many columns. */
fun RecyclerView.setSpanCountOnRecyclerView(spanCount: Int) {
    val manager = layoutManager
    // An existing grid manager is changed in place and keeps its state. Any other manager, or none
    // at all, is replaced by a new grid.
    if (manager is GridLayoutManager) {
        manager.spanCount = spanCount
    } else {
        layoutManager = GridLayoutManager(context, spanCount)
    }
}

/**
 * Java callers see this extension as loadImageInto.
 */
@JvmName("loadImageInto")
fun RequestManager.loadImage(
    imageView: ImageView,
    url: String,
    localPath: String?,
    circleCrop: Boolean = false,
    isCrossFadeEnabled: Boolean = true,
    skipMemoryCache: Boolean = false
) = loadImage(this, imageView, url, localPath, circleCrop, isCrossFadeEnabled, skipMemoryCache)

/**
 * Loads the stored copy at localPath when it exists, else the url.
 */
fun loadImage(
    glide: RequestManager,
    imageView: ImageView,
    url: String,
    localPath: String?,
    circleCrop: Boolean,
    isCrossFadeEnabled: Boolean,
    skipMemoryCache: Boolean
) {
    // A path whose file does not exist falls back to the url.
    val local = localPath?.let { File(it) }?.takeIf { it.exists() }
    // Glide accepts either a File or a String as the model. With skipMemoryCache false, Glide's
    // memory cache stays in use.
    var request = glide.load(local ?: url).skipMemoryCache(skipMemoryCache)
    if (circleCrop) request = request.circleCrop()
    if (isCrossFadeEnabled) request = request.transition(DrawableTransitionOptions.withCrossFade())
    request.into(imageView)
}
