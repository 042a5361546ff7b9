/*
 * Registers the two audio player view models in a Dagger map keyed by their class and typed as
 * BaseViewModel, so a factory injected with that map can build either one on request.
 */
package com.velrotor.reader.base.di.factory

import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class CoreViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(AudioPlayerUIViewModel::class)
    internal abstract fun bindAudioPlayerUIViewModel(audioPlayerUIViewModel: AudioPlayerUIViewModel): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(FloatingAudioPlayerViewModel::class)
    internal abstract fun bindFloatingAudioPlayerViewModel(floatingAudioPlayerViewModel: FloatingAudioPlayerViewModel): BaseViewModel<*>
}
