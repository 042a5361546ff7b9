/*
 * Produces AudioDownloadQueueService objects by no-argument construction followed by field
 * injection. get() creates the service through newInstance, then sets the database and the audio
 * repository via the service's members injector. As a result, those fields are populated only
 * after the constructor has finished.
 */
package com.velrotor.reader.base.audio.download;

import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.database.VelrotorDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioDownloadQueueService_Factory implements Factory<AudioDownloadQueueService> {
  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public AudioDownloadQueueService_Factory(Provider<VelrotorDatabase> velrotorDatabaseProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  @Override
  public AudioDownloadQueueService get() {
    // The service's constructor cannot rely on the database or repository fields, because at this
    // point they have not been assigned yet.
    AudioDownloadQueueService instance = newInstance();
    AudioDownloadQueueService_MembersInjector.injectVelrotorDatabase(instance, velrotorDatabaseProvider.get());
    AudioDownloadQueueService_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    return instance;
  }

  public static AudioDownloadQueueService_Factory create(
      Provider<VelrotorDatabase> velrotorDatabaseProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    return new AudioDownloadQueueService_Factory(velrotorDatabaseProvider, audioRepositoryProvider);
  }

  public static AudioDownloadQueueService newInstance() {
    return new AudioDownloadQueueService();
  }
}
