/*
 * Supplies the audio DownloadManager by calling provideAudioDownloadManager on a stored
 * CoreAudioModule. The constructor keeps the module and four providers: the application, the
 * database provider, the cache and the data source factory. get() resolves all four in that order
 * and goes through the static provideAudioDownloadManager, which calls the module and rejects a
 * null result.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreAudioModule_ProvideAudioDownloadManagerFactory implements Factory<DownloadManager> {
  private final CoreAudioModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<DatabaseProvider> databaseProviderProvider;

  /**
   * Resolved only inside get(), so the cache is opened when a download manager is first requested.
   */
  private final Provider<Cache> audioCacheProvider;

  private final Provider<DefaultDataSourceFactory> dataSourceFactoryProvider;

  public CoreAudioModule_ProvideAudioDownloadManagerFactory(CoreAudioModule module, Provider<Application> applicationProvider, Provider<DatabaseProvider> databaseProviderProvider, Provider<Cache> audioCacheProvider, Provider<DefaultDataSourceFactory> dataSourceFactoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseProviderProvider = databaseProviderProvider;
    this.audioCacheProvider = audioCacheProvider;
    this.dataSourceFactoryProvider = dataSourceFactoryProvider;
  }

  @Override
  public DownloadManager get() {
    // Each call resolves every provider and asks the module again, and the module builds a new
    // DownloadManager with its own pool of two threads.
    return provideAudioDownloadManager(module, applicationProvider.get(), databaseProviderProvider.get(), audioCacheProvider.get(), dataSourceFactoryProvider.get());
  }

  public static CoreAudioModule_ProvideAudioDownloadManagerFactory create(CoreAudioModule module, Provider<Application> applicationProvider, Provider<DatabaseProvider> databaseProviderProvider, Provider<Cache> audioCacheProvider, Provider<DefaultDataSourceFactory> dataSourceFactoryProvider) {
    return new CoreAudioModule_ProvideAudioDownloadManagerFactory(module, applicationProvider, databaseProviderProvider, audioCacheProvider, dataSourceFactoryProvider);
  }

  /**
   * The argument order matches the module method: application, database provider, cache, data
   * source factory.
   */
  public static DownloadManager provideAudioDownloadManager(CoreAudioModule instance, Application application, DatabaseProvider databaseProvider, Cache audioCache, DefaultDataSourceFactory dataSourceFactory) {
    // Throws when the module returns null, so the binding is never null.
    return Preconditions.checkNotNullFromProvides(instance.provideAudioDownloadManager(application, databaseProvider, audioCache, dataSourceFactory));
  }
}
