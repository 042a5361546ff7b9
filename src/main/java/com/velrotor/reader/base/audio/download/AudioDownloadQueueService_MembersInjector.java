/*
 * Dagger MembersInjector that fills the two injected fields of AudioDownloadQueueService.
 * injectMembers takes one value from each provider and assigns it through a static inject method,
 * the database first, then the repository.
 */
package com.velrotor.reader.base.audio.download;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.VelrotorDatabase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioDownloadQueueService_MembersInjector implements MembersInjector<AudioDownloadQueueService> {
  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public AudioDownloadQueueService_MembersInjector(Provider<VelrotorDatabase> velrotorDatabaseProvider, Provider<AudioRepository> audioRepositoryProvider) {
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  public static MembersInjector<AudioDownloadQueueService> create(Provider<VelrotorDatabase> velrotorDatabaseProvider, Provider<AudioRepository> audioRepositoryProvider) {
    return new AudioDownloadQueueService_MembersInjector(velrotorDatabaseProvider, audioRepositoryProvider);
  }

  @Override
  public void injectMembers(AudioDownloadQueueService instance) {
    // A new value is taken from each provider on every injection.
    injectVelrotorDatabase(instance, velrotorDatabaseProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
  }

  public static void injectVelrotorDatabase(AudioDownloadQueueService instance, VelrotorDatabase velrotorDatabase) {
    // Writes the field directly, so the field must be visible from this package.
    instance.velrotorDatabase = velrotorDatabase;
  }

  public static void injectAudioRepository(AudioDownloadQueueService instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
