/*
 * Builds AudioPlayerHelper objects for Dagger through constructor injection. The factory holds
 * five providers. get() resolves them in a fixed order: cache, application, audio preferences,
 * audio repository, database. It passes the results straight into newInstance, whose parameter
 * order mirrors the AudioPlayerHelper constructor. create is the static entry point that wraps the
 * providers. newInstance can also be called on its own with already-built values, skipping the
 * providers entirely.
 */
package com.velrotor.reader.base.audio;

import android.app.Application;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerHelper_Factory implements Factory<AudioPlayerHelper> {
  private final Provider<Cache> audioCacheProvider;

  private final Provider<Application> appContextProvider;

  private final Provider<AudioPreferences> audioPrefsProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  public AudioPlayerHelper_Factory(Provider<Cache> audioCacheProvider,
      Provider<Application> appContextProvider, Provider<AudioPreferences> audioPrefsProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<VelrotorDatabase> velrotorDatabaseProvider) {
    this.audioCacheProvider = audioCacheProvider;
    this.appContextProvider = appContextProvider;
    this.audioPrefsProvider = audioPrefsProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
  }

  /**
   * Resolves all five providers on every call and always constructs a new AudioPlayerHelper. No
   * instance is cached in this factory.
   */
  @Override
  public AudioPlayerHelper get() {
    return newInstance(audioCacheProvider.get(), appContextProvider.get(), audioPrefsProvider.get(), audioRepositoryProvider.get(), velrotorDatabaseProvider.get());
  }

  public static AudioPlayerHelper_Factory create(Provider<Cache> audioCacheProvider,
      Provider<Application> appContextProvider, Provider<AudioPreferences> audioPrefsProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<VelrotorDatabase> velrotorDatabaseProvider) {
    return new AudioPlayerHelper_Factory(audioCacheProvider, appContextProvider, audioPrefsProvider, audioRepositoryProvider, velrotorDatabaseProvider);
  }

  /**
   * Performs no checks of its own; each argument reaches the constructor exactly as given.
   */
  public static AudioPlayerHelper newInstance(Cache audioCache, Application appContext,
      AudioPreferences audioPrefs, AudioRepository audioRepository,
      VelrotorDatabase velrotorDatabase) {
    return new AudioPlayerHelper(audioCache, appContext, audioPrefs, audioRepository, velrotorDatabase);
  }
}
