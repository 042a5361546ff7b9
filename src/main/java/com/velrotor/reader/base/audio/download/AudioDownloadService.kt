/*
 * ExoPlayer DownloadService that runs the audio downloads with an injected DownloadManager and
 * returns no Scheduler. Its foreground notification is built each time from the downloads that are
 * running. It shows their titles, taken from the request data, and their average percentage.
 */
package com.velrotor.reader.base.audio.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.velrotor.reader.R
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

/** Runs the audio downloads in the foreground and shows their progress. */
class AudioDownloadService : DownloadService(NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL) {

    @Inject
    lateinit var audioDownloadManager: DownloadManager

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var audioRepository: AudioRepository

    override fun onCreate() {
        // Injection and the notification channel come before super.onCreate, which in
        // DownloadService asks getDownloadManager for the injected manager.
        CoreComponentWrapper.getCoreComponent(application).inject(this)
        // Notification channels exist from Android O. Low importance shows the notification
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.audio_download_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        super.onCreate()
    }

    override fun getDownloadManager(): DownloadManager = audioDownloadManager

    override fun getScheduler(): Scheduler? = null

    override fun getForegroundNotification(downloads: List<Download>, notMetRequirements: Int): Notification {
        val running = downloads.filter { it.state == Download.STATE_DOWNLOADING }
        // An unknown percentage is negative and is dropped. Two downloads at 20 and 60 give 40.
        // With no known value, average() gives NaN.
        val progress = running.map { it.percentDownloaded }.filter { it >= 0 }.average()
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_audio_notification)
            .setContentTitle(getString(R.string.audio_downloading))
            .setContentText(running.joinToString { String(it.request.data) })
            .setProgress(100, if (progress.isNaN()) 0 else progress.toInt(), progress.isNaN())
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    companion object {
        /**
         * Passed to the DownloadService constructor as the id of the foreground notification.
         */
        private const val NOTIFICATION_ID = 4712
        private const val CHANNEL_ID = "audio_downloads"
    }
}
