/*
 * Adds the three audio view models to a Dagger map keyed by their class, each typed as
 * BaseViewModel<*>. It extends CoreViewModelModule and inherits its bindings.
 */
package com.velrotor.reader.audio.universe.di

import com.velrotor.reader.audio.universe.AudioUniverseViewModel
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel
import com.velrotor.reader.base.di.factory.CoreViewModelModule
import com.velrotor.reader.base.di.factory.ViewModelKey
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class AudioViewModelModule: CoreViewModelModule() {
    @Binds
    @IntoMap
    @ViewModelKey(PodcastOverviewViewModel::class)
    internal abstract fun bindPodcastOverviewViewModel(podcastOverviewViewModel: PodcastOverviewViewModel): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(AudioUniverseViewModel::class)
    internal abstract fun bindAudioUniverseViewModel(audioUniverseViewModel: AudioUniverseViewModel): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(AudioQueueViewModel::class)
    internal abstract fun bindAudioQueueViewModel(audioQueueViewModel: AudioQueueViewModel): BaseViewModel<*>
}
