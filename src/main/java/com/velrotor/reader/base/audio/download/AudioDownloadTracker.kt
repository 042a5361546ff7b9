package com.velrotor.reader.base.audio.download

import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import javax.inject.Inject
import javax.inject.Singleton

/** The state of the audio downloads, keyed by media id. */
@Singleton
class AudioDownloadTracker @Inject constructor(private val downloadManager: DownloadManager) {

    /** Reads the download index, so not on the main thread. */
    fun isDownloaded(mediaId: String): Boolean =
        downloadManager.downloadIndex.getDownload(mediaId)?.state == Download.STATE_COMPLETED

    /** Stops a running download, or deletes a finished one with its audio. */
    fun removeDownload(mediaId: String) {
        downloadManager.removeDownload(mediaId)
    }
}
