package com.velrotor.reader.audio.universe

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject

/** View model of the audio universe, bound in AudioViewModelModule. */
class AudioUniverseViewModel @Inject constructor(
    val audioRepository: AudioRepository,
    val audioPreferences: AudioPreferences,
    val appResources: AppResources,
    val navigator: Navigator
) : BaseViewModel<Any>()
