package com.velrotor.reader.base.audio

import androidx.lifecycle.MutableLiveData
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/** State of the floating player: the item the player holds, null while it is idle. */
class FloatingAudioPlayerViewModel @Inject constructor() : BaseViewModel<Any>() {

    val currentItem = MutableLiveData<AudioItem?>()

    private var following = false

    /** Follows [audioPlayerHelper]'s state; a screen built again keeps the first subscription. */
    fun follow(audioPlayerHelper: AudioPlayerHelper) {
        if (following) return
        following = true
        disposeOnDestroy(audioPlayerHelper.stateStream.observeOn(AndroidSchedulers.mainThread()).subscribe {
            currentItem.value = if (it == AudioPlayerHelper.AudioPlayerState.Idle) null else audioPlayerHelper.currentPlayingSong()
        })
    }
}
