/*
 * Fills the injected fields of a StandardLoginFragment from three Dagger providers. injectMembers
 * sets the view model factory and app resources declared on BaseFragment through BaseFragment's
 * own injector, then sets userPrefs, which the fragment reads in onCreateView. Each call asks
 * every provider again. injectUserPrefs is static and sets only that one field.
 */
package com.velrotor.reader.login;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StandardLoginFragment_MembersInjector implements MembersInjector<StandardLoginFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<UserPreferences> userPrefsProvider;

  public StandardLoginFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<UserPreferences> userPrefsProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.userPrefsProvider = userPrefsProvider;
  }

  public static MembersInjector<StandardLoginFragment> create(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<UserPreferences> userPrefsProvider) {
    return new StandardLoginFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, userPrefsProvider);
  }

  @Override
  public void injectMembers(StandardLoginFragment instance) {
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectUserPrefs(instance, userPrefsProvider.get());
  }

  public static void injectUserPrefs(StandardLoginFragment instance, UserPreferences userPrefs) {
    // The field has package access, so this assignment works only from the fragment's package.
    instance.userPrefs = userPrefs;
  }
}
