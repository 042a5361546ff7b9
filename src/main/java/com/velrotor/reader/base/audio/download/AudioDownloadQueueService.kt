/*
 * Started service that turns a media id into a queued audio download. Each start reads the stored
 * audio item on the IO dispatcher and saves its image through AudioRepository. It then asks
 * AudioDownloadService to add a download of the item's URL, keyed by its media id. Each start runs
 * in its own coroutine and ends with stopSelf for its start id. An item that is missing or has no
 * URL is only logged.
 */
package com.velrotor.reader.base.audio.download

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.utils.Logging
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Turns a stored audio item into a download: saves its image for offline use, then hands the
 * audio to [AudioDownloadService].
 */
class AudioDownloadQueueService @Inject constructor() : Service() {

    @Inject
    lateinit var velrotorDatabase: VelrotorDatabase

    @Inject
    lateinit var audioRepository: AudioRepository

    /**
     * SupervisorJob keeps one failing start from cancelling the others; onDestroy cancels them
     * all.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate() {
        super.onCreate()
        // Injection happens here, before any onStartCommand reads the injected fields.
        CoreComponentWrapper.getCoreComponent(application).inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra gives a null id, which leads to the "Nothing to
        // download" branch.
        val mediaId = intent?.getStringExtra(MEDIA_ID_KEY)
        scope.launch {
            val item = mediaId?.let { withContext(Dispatchers.IO) { velrotorDatabase.audioItemDao().getAudioItem(it) } }
            if (item?.url != null) {
                // The image is saved before the download is queued; a failed image save is only
                // logged inside saveImageForOffline.
                withContext(Dispatchers.IO) { audioRepository.saveImageForOffline(item) }
                // The last argument is false, so AudioDownloadService is started without a
                // foreground start request.
                DownloadService.sendAddDownload(this@AudioDownloadQueueService, AudioDownloadService::class.java, downloadRequest(item), false)
            } else {
                Logging.debug(this@AudioDownloadQueueService, "Nothing to download for $mediaId")
            }
            // stopSelf with this start id stops the service only if no newer start has arrived.
            stopSelf(startId)
        }
        // The system does not restart the service with a pending start after it is killed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * Extra key shared by queue and onStartCommand.
         */
        private const val MEDIA_ID_KEY = "audio_download_media_id"

        /** The download of the audio of [item]; its data is the title, for the notification. */
        fun downloadRequest(item: AudioItem): DownloadRequest =
            DownloadRequest.Builder(item.mediaId, Uri.parse(item.url)).setData(item.title.orEmpty().toByteArray()).build()

        /** Queues the download of the stored audio item [mediaId]. */
        fun queue(context: Context, mediaId: String) {
            // The media id must belong to a stored audio item, or the start ends with only a log
            // line.
            context.startService(Intent(context, AudioDownloadQueueService::class.java).putExtra(MEDIA_ID_KEY, mediaId))
        }
    }
}
