/*
 * Makes StandardLoginFragmentViewModel instances for Dagger. The three providers are held as given
 * and asked only in get, so each view model receives what they hand out at that moment. create is
 * the static route to the same constructor. newInstance builds the view model from values already
 * at hand, without providers.
 */
package com.velrotor.reader.login;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StandardLoginFragmentViewModel_Factory implements Factory<StandardLoginFragmentViewModel> {
  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public StandardLoginFragmentViewModel_Factory(Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public StandardLoginFragmentViewModel get() {
    // The argument order matches the view model's constructor: authenticate manager, app
    // resources, user preferences.
    return newInstance(authenticateManagerProvider.get(), appResourcesProvider.get(), userPreferencesProvider.get());
  }

  public static StandardLoginFragmentViewModel_Factory create(Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new StandardLoginFragmentViewModel_Factory(authenticateManagerProvider, appResourcesProvider, userPreferencesProvider);
  }

  public static StandardLoginFragmentViewModel newInstance(AuthenticateManager authenticateManager, AppResources appResources, UserPreferences userPreferences) {
    return new StandardLoginFragmentViewModel(authenticateManager, appResources, userPreferences);
  }
}
