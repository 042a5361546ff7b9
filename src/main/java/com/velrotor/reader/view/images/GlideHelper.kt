/*
 * Hands out one shared Glide RequestListener. On a failed load it passes the model and the
 * exception to L.w. Neither callback takes over the result.
 */
package com.velrotor.reader.view.images

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.velrotor.reader.base.utils.L

object GlideHelper {

    private val exceptionLogger = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            L.w("GlideHelper", "Image not loaded: $model", e)
            // Both callbacks return false, which Glide treats as not handled, so the target still
            // shows the loaded image or its own error drawable.
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
    }

    /**
     * Logs failed loads and leaves their handling (error drawable) to the request.
     */
    @JvmStatic
    fun getExceptionLoggerListener(): RequestListener<Drawable> = exceptionLogger
}
