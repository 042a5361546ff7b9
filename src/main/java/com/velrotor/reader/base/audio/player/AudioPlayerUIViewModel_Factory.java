/*
 * Dagger factory for AudioPlayerUIViewModel. The constructor and create only keep the three
 * providers. get resolves all three and passes them to newInstance, so every get builds a fresh
 * view model. newInstance takes ready values, for callers that hold no providers.
 */
package com.velrotor.reader.base.audio.player;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerUIViewModel_Factory implements Factory<AudioPlayerUIViewModel> {
  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<Navigator> navigatorProvider;

  public AudioPlayerUIViewModel_Factory(Provider<AudioRepository> audioRepositoryProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<Navigator> navigatorProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public AudioPlayerUIViewModel get() {
    // Arguments go in constructor order. Because the three types differ, a swapped order would not
    // compile.
    return newInstance(audioRepositoryProvider.get(), audioPlayerHelperProvider.get(), navigatorProvider.get());
  }

  public static AudioPlayerUIViewModel_Factory create(Provider<AudioRepository> audioRepositoryProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<Navigator> navigatorProvider) {
    return new AudioPlayerUIViewModel_Factory(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
  }

  /**
   * Must change together with the view model's constructor, and so must the provider fields,
   * create and get.
   */
  public static AudioPlayerUIViewModel newInstance(AudioRepository audioRepository, AudioPlayerHelper audioPlayerHelper, Navigator navigator) {
    return new AudioPlayerUIViewModel(audioRepository, audioPlayerHelper, navigator);
  }
}
