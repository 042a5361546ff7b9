/*
 * Dagger factory for AudioPlayerManager and its seven dependencies. The constructor and create
 * only keep one provider per dependency. get resolves them all and hands them to newInstance,
 * which calls the constructor. The factory caches nothing, so each get builds a new
 * AudioPlayerManager. The @Singleton scope on that class therefore holds only if whatever owns
 * this factory keeps the first instance.
 */
package com.velrotor.reader.base.audio.utils;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioPlayerManager_Factory implements Factory<AudioPlayerManager> {
  /**
   * Providers are kept unresolved so that no dependency is built until get runs. The fields follow
   * the constructor's parameter order.
   */
  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<AudioDownloadTracker> audioDownloadTrackerProvider;

  public AudioPlayerManager_Factory(Provider<AuthenticateManager> authenticateManagerProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<KioskRepository> kioskRepositoryProvider, Provider<VelrotorDatabase> velrotorDatabaseProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AudioPreferences> audioPreferencesProvider, Provider<AudioDownloadTracker> audioDownloadTrackerProvider) {
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    this.podcastDaoHelperProvider = podcastDaoHelperProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.audioDownloadTrackerProvider = audioDownloadTrackerProvider;
  }

  @Override
  public AudioPlayerManager get() {
    // Every provider is asked on each call, in parameter order. The seven types all differ, so an
    // argument in the wrong slot would fail to compile rather than silently mix up two
    // dependencies.
    return newInstance(authenticateManagerProvider.get(), audioPlayerHelperProvider.get(), kioskRepositoryProvider.get(), velrotorDatabaseProvider.get(), podcastDaoHelperProvider.get(), audioPreferencesProvider.get(), audioDownloadTrackerProvider.get());
  }

  public static AudioPlayerManager_Factory create(Provider<AuthenticateManager> authenticateManagerProvider, Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<KioskRepository> kioskRepositoryProvider, Provider<VelrotorDatabase> velrotorDatabaseProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AudioPreferences> audioPreferencesProvider, Provider<AudioDownloadTracker> audioDownloadTrackerProvider) {
    return new AudioPlayerManager_Factory(authenticateManagerProvider, audioPlayerHelperProvider, kioskRepositoryProvider, velrotorDatabaseProvider, podcastDaoHelperProvider, audioPreferencesProvider, audioDownloadTrackerProvider);
  }

  /**
   * Calls the constructor with already-resolved values, so a caller can build the manager without
   * providers. Its parameter list must follow any change to AudioPlayerManager's constructor,
   * along with the fields, create and get.
   */
  public static AudioPlayerManager newInstance(AuthenticateManager authenticateManager, AudioPlayerHelper audioPlayerHelper, KioskRepository kioskRepository, VelrotorDatabase velrotorDatabase, PodcastDaoHelper podcastDaoHelper, AudioPreferences audioPreferences, AudioDownloadTracker audioDownloadTracker) {
    return new AudioPlayerManager(authenticateManager, audioPlayerHelper, kioskRepository, velrotorDatabase, podcastDaoHelper, audioPreferences, audioDownloadTracker);
  }
}
