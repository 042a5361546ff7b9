/*
 * Builds PodcastDaoHelper objects for Dagger from four providers. The constructor only stores the
 * providers. get() resolves each provider and hands the results to newInstance, which calls the
 * PodcastDaoHelper constructor. create is the static way to make this factory.
 */
package com.velrotor.reader.base.database.dao;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.utils.storage.Storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastDaoHelper_Factory implements Factory<PodcastDaoHelper> {
  /**
   * Kept unresolved, so the database is fetched only when get() runs.
   */
  private final Provider<VelrotorDatabase> velrotorDatabaseProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  private final Provider<Storage> storageProvider;

  private final Provider<Cache> audioCacheProvider;

  public PodcastDaoHelper_Factory(Provider<VelrotorDatabase> velrotorDatabaseProvider, Provider<AudioPreferences> audioPreferencesProvider, Provider<Storage> storageProvider, Provider<Cache> audioCacheProvider) {
    this.velrotorDatabaseProvider = velrotorDatabaseProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
    this.storageProvider = storageProvider;
    this.audioCacheProvider = audioCacheProvider;
  }

  @Override
  public PodcastDaoHelper get() {
    // Each call resolves every provider again and returns a new PodcastDaoHelper.
    return newInstance(velrotorDatabaseProvider.get(), audioPreferencesProvider.get(), storageProvider.get(), audioCacheProvider.get());
  }

  /**
   * Equivalent to the constructor; takes the same four providers in the same order.
   */
  public static PodcastDaoHelper_Factory create(Provider<VelrotorDatabase> velrotorDatabaseProvider, Provider<AudioPreferences> audioPreferencesProvider, Provider<Storage> storageProvider, Provider<Cache> audioCacheProvider) {
    return new PodcastDaoHelper_Factory(velrotorDatabaseProvider, audioPreferencesProvider, storageProvider, audioCacheProvider);
  }

  /**
   * Builds directly from ready values, with no providers involved.
   */
  public static PodcastDaoHelper newInstance(VelrotorDatabase velrotorDatabase, AudioPreferences audioPreferences, Storage storage, Cache audioCache) {
    return new PodcastDaoHelper(velrotorDatabase, audioPreferences, storage, audioCache);
  }
}
