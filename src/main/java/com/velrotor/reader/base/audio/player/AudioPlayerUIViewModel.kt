/*
 * Holds the player sheet's state and forwards its taps to AudioPlayerHelper. Player states arrive
 * from stateStream, and each one also re-reads the current item from the helper. Progress comes
 * from a separate polling loop that runs once a second. The subscription ends through
 * disposeOnDestroy and the loop ends with viewModelScope.
 */
package com.velrotor.reader.base.audio.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The player sheet's state: what plays, how far it is, and the controls. */
class AudioPlayerUIViewModel @Inject constructor(
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val navigator: Navigator
) : BaseViewModel<Any>() {

    val playerState = MutableLiveData<AudioPlayerState>()
    val currentItem = MutableLiveData<AudioItem?>()

    /** Position and length of the current item in milliseconds, refreshed every second. */
    val progress = MutableLiveData<Pair<Long, Long>>()

    init {
        // LiveData.value may only be set on the main thread, which is why observeOn comes before
        // the assignments.
        disposeOnDestroy(audioPlayerHelper.stateStream.observeOn(AndroidSchedulers.mainThread()).subscribe {
            playerState.value = it
            currentItem.value = audioPlayerHelper.currentPlayingSong()
        })
        viewModelScope.launch {
            // Runs on viewModelScope's main dispatcher until the scope is cancelled. It keeps
            // polling while paused or idle, posting the same position again each second.
            while (true) {
                progress.value = audioPlayerHelper.currentPosition() to audioPlayerHelper.currentDuration()
                delay(PROGRESS_INTERVAL_MS)
            }
        }
    }

    fun onPlayPauseClicked() {
        // Decides from the helper's live isPlaying rather than from playerState, because
        // playerState changes only after the main thread handles the next state event.
        if (audioPlayerHelper.isPlaying()) audioPlayerHelper.pause() else audioPlayerHelper.play()
    }

    fun onSkipClicked() = audioPlayerHelper.skipToNext()

    fun onSeek(positionMillis: Long) = audioPlayerHelper.seekTo(positionMillis)

    fun onOpenQueueClicked() = navigator.startAudioQueueActivity()

    companion object {
        private const val PROGRESS_INTERVAL_MS = 1000L
    }
}
