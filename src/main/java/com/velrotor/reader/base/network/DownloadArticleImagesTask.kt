/*
 * Runs on a background thread, walking every image of every article list passed to execute and
 * fetching each missing file to its Storage location.
 */
package com.velrotor.reader.base.network

import android.os.AsyncTask
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.storage.Storage
import java.io.IOException

/** Stores the (medium) images of the given articles that are not stored yet. */
class DownloadArticleImagesTask : AsyncTask<List<Article>, Void, Void?>() {
    override fun doInBackground(vararg params: List<Article>): Void? {
        val storage = Storage.getInstance()
        for (image in params.flatMap { it }.flatMap { it.images }) {
            // Skips images that have neither a medium nor a large URL.
            val url = image.getImageURL(false) ?: continue
            val file = storage.getFile(image.getImageLocation(url))
            try {
                // A failed image is only logged, so the remaining images still download.
                if (!file.exists()) DownloadManager.fetch(url, file, null, null)
            } catch (e: IOException) {
                Logging.debug(this, "Image $url not stored: " + e.message)
            }
        }
        return null
    }
}
