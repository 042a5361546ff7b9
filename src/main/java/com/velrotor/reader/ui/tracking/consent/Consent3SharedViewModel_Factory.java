/*
 * A Dagger Factory for Consent3SharedViewModel. get() asks the provider for an AppResources on
 * every call and builds a new view model through newInstance, so each call returns a separate
 * instance. create wraps a provider in such a factory.
 */
package com.velrotor.reader.ui.tracking.consent;

import com.velrotor.reader.base.AppResources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Consent3SharedViewModel_Factory implements Factory<Consent3SharedViewModel> {
  private final Provider<AppResources> appResourcesProvider;

  public Consent3SharedViewModel_Factory(Provider<AppResources> appResourcesProvider) {
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public Consent3SharedViewModel get() {
    return newInstance(appResourcesProvider.get());
  }

  public static Consent3SharedViewModel_Factory create(Provider<AppResources> appResourcesProvider) {
    return new Consent3SharedViewModel_Factory(appResourcesProvider);
  }

  public static Consent3SharedViewModel newInstance(AppResources appResources) {
    return new Consent3SharedViewModel(appResources);
  }
}
