/*
 * Dagger factory for AuthenticateManager. The constructor and create keep five providers,
 * including the KioskRepository and Navigator that the constructor takes. get resolves all five
 * and calls newInstance, so each get builds a new manager. That class is @Singleton, yet this
 * factory keeps no instance, so having a single instance depends on whatever owns the factory.
 */
package com.velrotor.reader.base.authenticate;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticateManager_Factory implements Factory<AuthenticateManager> {
  private final Provider<AuthenticateApi> authenticateApiProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<AppResources> appResourcesProvider;

  /**
   * No provider is resolved here, so building the factory creates none of the five dependencies.
   */
  public AuthenticateManager_Factory(Provider<AuthenticateApi> authenticateApiProvider, Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider, Provider<UserPreferences> userPreferencesProvider, Provider<AppResources> appResourcesProvider) {
    this.authenticateApiProvider = authenticateApiProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public AuthenticateManager get() {
    return newInstance(authenticateApiProvider.get(), kioskRepositoryProvider.get(), navigatorProvider.get(), userPreferencesProvider.get(), appResourcesProvider.get());
  }

  public static AuthenticateManager_Factory create(Provider<AuthenticateApi> authenticateApiProvider, Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider, Provider<UserPreferences> userPreferencesProvider, Provider<AppResources> appResourcesProvider) {
    return new AuthenticateManager_Factory(authenticateApiProvider, kioskRepositoryProvider, navigatorProvider, userPreferencesProvider, appResourcesProvider);
  }

  /**
   * Takes already-resolved values in constructor order. The five types all differ, so a swapped
   * argument would not compile, and the parameter list must follow any change to
   * AuthenticateManager's constructor.
   */
  public static AuthenticateManager newInstance(AuthenticateApi authenticateApi, KioskRepository kioskRepository, Navigator navigator, UserPreferences userPreferences, AppResources appResources) {
    return new AuthenticateManager(authenticateApi, kioskRepository, navigator, userPreferences, appResources);
  }
}
