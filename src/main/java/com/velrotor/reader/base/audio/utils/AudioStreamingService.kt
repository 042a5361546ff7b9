/*
 * Mirrors AudioPlayerHelper's state in one media notification and ties the service's foreground
 * status to it. onCreate injects the fields, creates the channel and subscribes to state changes.
 * onStartCommand runs the intent's command and enters the foreground. onState then handles each
 * state: Idle removes the notification and stops the service, Pause keeps the notification shown
 * outside the foreground, and any other state re-enters the foreground. The notification's buttons
 * start this service with an action, so taps come back through onStartCommand.
 */
package com.velrotor.reader.base.audio.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.velrotor.reader.R
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import javax.inject.Inject

/**
 * Keeps the app alive while audio plays and shows the player's notification with its controls.
 * It ends itself once the player is idle.
 */
class AudioStreamingService : Service() {

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var audioRepository: AudioRepository

    private var stateSubscription: Disposable? = null
    private var state: AudioPlayerState = AudioPlayerState.Idle

    override fun onCreate() {
        super.onCreate()
        // Must come before the subscription below, which reads audioPlayerHelper; an unset
        // lateinit field would throw.
        CoreComponentWrapper.getCoreComponent(application).inject(this)
        // Notification channels exist only from Android O onward. Creating a channel that already
        // exists changes at most its name, so repeating this on every onCreate adds nothing new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // observeOn main keeps onState on the main thread, where onStartCommand also runs, so
        // state is read and written on a single thread.
        stateSubscription = audioPlayerHelper.stateStream.observeOn(AndroidSchedulers.mainThread()).subscribe(::onState)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_PLAY -> audioPlayerHelper.play()
            ACTION_PAUSE -> audioPlayerHelper.pause()
            ACTION_NEXT -> audioPlayerHelper.skipToNext()
            ACTION_STOP -> audioPlayerHelper.stop()
        }
        // Runs for any action, including a null intent. If the service was started with
        // startForegroundService, startForeground has to follow soon, and after a Pause this call
        // brings the service back into the foreground.
        showInForeground()
        return START_NOT_STICKY
    }

    private fun onState(newState: AudioPlayerState) {
        state = newState
        when (newState) {
            AudioPlayerState.Idle -> {
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            is AudioPlayerState.Pause -> {
                // Reposts the notification first so its button switches to Play.
                // STOP_FOREGROUND_DETACH then leaves it shown but no longer bound to the
                // foreground, so the user can dismiss it, which sends ACTION_STOP through the
                // delete intent.
                getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification())
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
            }
            else -> showInForeground()
        }
    }

    private fun showInForeground() {
        // From Android Q onward, a foreground service type must be given, and it must be one
        // declared for the service in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NOTIFICATION_ID, notification())
        }
    }

    private fun notification(): Notification {
        // Buffering counts as playing, so while loading, the first button offers Pause and sends
        // ACTION_PAUSE.
        val playing = state is AudioPlayerState.Playing || state is AudioPlayerState.Buffering
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_audio_notification)
            .setContentTitle(audioPlayerHelper.currentPlayingSong()?.title)
            .setContentText(audioPlayerHelper.currentPlayingSong()?.author)
            .setContentIntent(PendingIntent.getActivity(this, 0, navigator.audioQueueIntent(), PendingIntent.FLAG_IMMUTABLE))
            .setDeleteIntent(action(ACTION_STOP))
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(
                if (playing) R.drawable.ic_pause_audio_black else R.drawable.ic_play_audio_black,
                getString(if (playing) R.string.audio_pause else R.string.audio_play),
                action(if (playing) ACTION_PAUSE else ACTION_PLAY)
            )
            .addAction(R.drawable.ic_skip_next_audio, getString(R.string.audio_next), action(ACTION_NEXT))
            .build()
    }

    /**
     * Each action gets its own request code from its hash, so the play, pause, next and stop
     * intents are separate PendingIntents.
     */
    private fun action(action: String): PendingIntent =
        PendingIntent.getService(this, action.hashCode(), intent(this, action), PendingIntent.FLAG_IMMUTABLE)

    override fun onDestroy() {
        stateSubscription?.dispose()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL_ID = "audio_player"
        private const val NOTIFICATION_ID = 4711
        const val ACTION_PLAY = "com.velrotor.reader.audio.PLAY"
        const val ACTION_PAUSE = "com.velrotor.reader.audio.PAUSE"
        const val ACTION_NEXT = "com.velrotor.reader.audio.NEXT"
        const val ACTION_STOP = "com.velrotor.reader.audio.STOP"

        fun intent(context: Context, action: String): Intent =
            Intent(context, AudioStreamingService::class.java).setAction(action)
    }
}
