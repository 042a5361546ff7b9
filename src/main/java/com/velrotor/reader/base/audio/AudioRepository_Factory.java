/*
 * Dagger Factory that builds AudioRepository. It holds one Provider per constructor parameter.
 * Each get asks every provider for a value and passes the values in constructor order to
 * newInstance, so each call builds a new repository.
 */
package com.velrotor.reader.base.audio;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioRepository_Factory implements Factory<AudioRepository> {
  private final Provider<DatabaseHelper> databaseHelperProvider;

  private final Provider<PodcastDaoHelper> podcastDaoHelperProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  private final Provider<CacheApi> cacheApiProvider;

  private final Provider<AudioPreferences> audioPreferencesProvider;

  /**
   * Only stores the providers; nothing is asked of them until get.
   */
  public AudioRepository_Factory(Provider<DatabaseHelper> databaseHelperProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AppResources> appResourcesProvider, Provider<TeaserRepository> teaserRepositoryProvider, Provider<CacheApi> cacheApiProvider, Provider<AudioPreferences> audioPreferencesProvider) {
    this.databaseHelperProvider = databaseHelperProvider;
    this.podcastDaoHelperProvider = podcastDaoHelperProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
    this.cacheApiProvider = cacheApiProvider;
    this.audioPreferencesProvider = audioPreferencesProvider;
  }

  @Override
  public AudioRepository get() {
    // The providers are called again on every get, so whether dependencies are shared depends on
    // the providers themselves.
    return newInstance(databaseHelperProvider.get(), podcastDaoHelperProvider.get(), appResourcesProvider.get(), teaserRepositoryProvider.get(), cacheApiProvider.get(), audioPreferencesProvider.get());
  }

  /**
   * Only forwards to the constructor; the returned factory is equivalent to one built directly.
   */
  public static AudioRepository_Factory create(Provider<DatabaseHelper> databaseHelperProvider, Provider<PodcastDaoHelper> podcastDaoHelperProvider, Provider<AppResources> appResourcesProvider, Provider<TeaserRepository> teaserRepositoryProvider, Provider<CacheApi> cacheApiProvider, Provider<AudioPreferences> audioPreferencesProvider) {
    return new AudioRepository_Factory(databaseHelperProvider, podcastDaoHelperProvider, appResourcesProvider, teaserRepositoryProvider, cacheApiProvider, audioPreferencesProvider);
  }

  /**
   * Builds the repository from values already at hand, with no providers involved.
   */
  public static AudioRepository newInstance(DatabaseHelper databaseHelper, PodcastDaoHelper podcastDaoHelper, AppResources appResources, TeaserRepository teaserRepository, CacheApi cacheApi, AudioPreferences audioPreferences) {
    return new AudioRepository(databaseHelper, podcastDaoHelper, appResources, teaserRepository, cacheApi, audioPreferences);
  }
}
