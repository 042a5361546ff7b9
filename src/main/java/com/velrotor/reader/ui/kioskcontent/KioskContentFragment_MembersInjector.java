/*
 * Fills the fragment's injected members from three providers. The view model factory and the app
 * resources go through BaseFragment's own injection helpers, and the teaser repository is written
 * straight into the fragment's field. Each injectMembers call asks every provider again, so
 * whether instances are shared depends on how each provider is scoped. injectTeaserRepository is
 * static, so any code can set the field on an instance without building a MembersInjector.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.network.repository.TeaserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KioskContentFragment_MembersInjector implements MembersInjector<KioskContentFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  public KioskContentFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<TeaserRepository> teaserRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
  }

  public static MembersInjector<KioskContentFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<TeaserRepository> teaserRepositoryProvider) {
    return new KioskContentFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, teaserRepositoryProvider);
  }

  @Override
  public void injectMembers(KioskContentFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectTeaserRepository(instance, teaserRepositoryProvider.get());
  }

  public static void injectTeaserRepository(KioskContentFragment instance,
      TeaserRepository teaserRepository) {
    // Writes the package-visible field directly, so that field in KioskContentFragment cannot be
    // private.
    instance.teaserRepository = teaserRepository;
  }
}
