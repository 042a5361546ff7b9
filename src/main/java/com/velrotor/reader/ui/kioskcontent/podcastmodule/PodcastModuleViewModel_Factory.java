/*
 * Builds PodcastModuleViewModel instances for Dagger. It holds one Provider per constructor
 * dependency and resolves them only when a view model is requested. create wraps six providers in
 * a factory. get asks each provider for its current value and passes the six results to
 * newInstance, which calls the view model constructor directly. The providers are fixed at
 * construction and are the only state kept.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PodcastModuleViewModel_Factory implements Factory<PodcastModuleViewModel> {
  /**
   * The six providers are stored in the same order the view model constructor takes its arguments,
   * and get passes them on in that order.
   */
  private final Provider<AppResources> appResourcesProvider;

  private final Provider<PodcastDaoHelper> podcastDaoProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioPlayerManager> audioPlayerManagerProvider;

  private final Provider<Navigator> navigatorProvider;

  public PodcastModuleViewModel_Factory(Provider<AppResources> appResourcesProvider,
      Provider<PodcastDaoHelper> podcastDaoProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider,
      Provider<Navigator> navigatorProvider) {
    this.appResourcesProvider = appResourcesProvider;
    this.podcastDaoProvider = podcastDaoProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioPlayerManagerProvider = audioPlayerManagerProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public PodcastModuleViewModel get() {
    // Every provider is resolved again on each call, so whether the dependencies are shared or
    // newly built depends on how each provider is bound, not on this factory.
    return newInstance(appResourcesProvider.get(), podcastDaoProvider.get(), audioRepositoryProvider.get(), audioPlayerHelperProvider.get(), audioPlayerManagerProvider.get(), navigatorProvider.get());
  }

  public static PodcastModuleViewModel_Factory create(Provider<AppResources> appResourcesProvider,
      Provider<PodcastDaoHelper> podcastDaoProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioPlayerManager> audioPlayerManagerProvider,
      Provider<Navigator> navigatorProvider) {
    return new PodcastModuleViewModel_Factory(appResourcesProvider, podcastDaoProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider, navigatorProvider);
  }

  /**
   * Takes dependencies that are already resolved and does no lookup, so it can build a view model
   * from values created by hand.
   */
  public static PodcastModuleViewModel newInstance(AppResources appResources,
      PodcastDaoHelper podcastDao, AudioRepository audioRepository,
      AudioPlayerHelper audioPlayerHelper, AudioPlayerManager audioPlayerManager,
      Navigator navigator) {
    return new PodcastModuleViewModel(appResources, podcastDao, audioRepository, audioPlayerHelper, audioPlayerManager, navigator);
  }
}
