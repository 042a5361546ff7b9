package com.velrotor.reader.audio.universe.overview

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject

/** View model of the podcast overview, bound in AudioViewModelModule. */
class PodcastOverviewViewModel @Inject constructor(
    val appResources: AppResources,
    val audioPlayerManager: AudioPlayerManager,
    val audioPlayerHelper: AudioPlayerHelper,
    val podcastDaoHelper: PodcastDaoHelper,
    val navigator: Navigator,
    val audioPreferences: AudioPreferences
) : BaseViewModel<Any>()
