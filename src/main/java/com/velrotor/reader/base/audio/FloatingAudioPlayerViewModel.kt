package com.velrotor.reader.base.audio

import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject

/** State holder of the floating player; it keeps no state of its own yet. */
class FloatingAudioPlayerViewModel @Inject constructor() : BaseViewModel<Any>()
