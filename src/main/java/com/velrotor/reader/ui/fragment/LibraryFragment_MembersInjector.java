/*
 * Dagger members injector that fills LibraryFragment's injected fields from three providers. Each
 * injectMembers call takes one value from each provider. The ViewModelFactory and AppResources are
 * set through BaseFragment's injector, and authenticateManager is set directly by this class.
 */
package com.velrotor.reader.ui.fragment;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LibraryFragment_MembersInjector implements MembersInjector<LibraryFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  public LibraryFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  /**
   * Static factory that gives the same result as the constructor.
   */
  public static MembersInjector<LibraryFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    return new LibraryFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, authenticateManagerProvider);
  }

  @Override
  public void injectMembers(LibraryFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
  }

  /**
   * Assigns the package-visible field directly, which needs LibraryFragment's field to be
   * non-private and this class to share its package.
   */
  public static void injectAuthenticateManager(LibraryFragment instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
