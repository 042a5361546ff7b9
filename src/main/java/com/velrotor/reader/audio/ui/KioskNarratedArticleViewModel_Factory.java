/*
 * Builds KioskNarratedArticleViewModel instances for Dagger, pulling an AudioRepository and an
 * AudioPlayerManager from their providers.
 */
package com.velrotor.reader.audio.ui;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskNarratedArticleViewModel_Factory implements Factory<KioskNarratedArticleViewModel> {
  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

  public KioskNarratedArticleViewModel_Factory(
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider) {
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
  }

  @Override
  public KioskNarratedArticleViewModel get() {
    // Each get call constructs a new view model from the dependencies the providers currently
    // supply.
    return newInstance(audioRepositoryProvider.get(), audioPlayerManagerProvider.get());
  }

  public static KioskNarratedArticleViewModel_Factory create(
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider) {
    return new KioskNarratedArticleViewModel_Factory(audioRepositoryProvider, audioPlayerManagerProvider);
  }

  /**
   * Builds the view model from dependencies passed in explicitly, without going through the
   * providers.
   */
  public static KioskNarratedArticleViewModel newInstance(AudioRepository audioRepository,
      AudioPlayerManager audioPlayerManager) {
    return new KioskNarratedArticleViewModel(audioRepository, audioPlayerManager);
  }
}
