/*
 * A Dagger members injector for the three @Inject fields of DebugSettingsFragment. create takes
 * one Provider per field. injectMembers asks each provider for a value and assigns them in order:
 * resources, app preferences, then the authentication manager. The static inject methods set a
 * single field directly.
 */
package com.velrotor.reader.fragments;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.VolatileResources;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DebugSettingsFragment_MembersInjector implements MembersInjector<DebugSettingsFragment> {
  private final Provider<VolatileResources> resProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  public DebugSettingsFragment_MembersInjector(Provider<VolatileResources> resProvider,
      Provider<AppPrefs> appPrefsProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    this.resProvider = resProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
  }

  public static MembersInjector<DebugSettingsFragment> create(Provider<VolatileResources> resProvider,
      Provider<AppPrefs> appPrefsProvider,
      Provider<AuthenticateManager> authenticateManagerProvider) {
    return new DebugSettingsFragment_MembersInjector(resProvider, appPrefsProvider, authenticateManagerProvider);
  }

  @Override
  public void injectMembers(DebugSettingsFragment instance) {
    // Each call to get() asks the provider anew. Whether the same instance comes back depends on
    // how the binding is scoped.
    injectRes(instance, resProvider.get());
    injectAppPrefs(instance, appPrefsProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider.get());
  }

  public static void injectRes(DebugSettingsFragment instance, VolatileResources res) {
    // Kotlin exposes an @Inject lateinit property as a public field, so it can be set directly
    // here.
    instance.res = res;
  }

  public static void injectAppPrefs(DebugSettingsFragment instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }

  public static void injectAuthenticateManager(DebugSettingsFragment instance, AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
