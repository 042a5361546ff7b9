package com.velrotor.reader.audio.universe.queue

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject

/** View model of the play queue, bound in AudioViewModelModule. */
class AudioQueueViewModel @Inject constructor(
    val appResources: AppResources,
    val audioPreferences: AudioPreferences,
    val audioRepository: AudioRepository,
    val audioPlayerHelper: AudioPlayerHelper,
    val audioPlayerManager: AudioPlayerManager
) : BaseViewModel<Any>()
