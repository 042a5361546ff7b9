/*
 * A Dagger factory for TeaserRepository. It keeps a provider for each of the constructor's three
 * arguments, and each get() passes fresh provider values to newInstance, which calls the
 * constructor. create wraps the providers without asking them for anything.
 */
package com.velrotor.reader.base.network.repository;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.network.api.ContentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TeaserRepository_Factory implements Factory<TeaserRepository> {
  private final Provider<ContentApi> contentApiProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  public TeaserRepository_Factory(Provider<ContentApi> contentApiProvider, Provider<AppResources> appResourcesProvider, Provider<DatabaseHelper> databaseHelperProvider) {
    this.contentApiProvider = contentApiProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.databaseHelperProvider = databaseHelperProvider;
  }

  @Override
  public TeaserRepository get() {
    // A new repository on every call; whether its ContentApi, AppResources and DatabaseHelper are
    // shared depends on the providers.
    return newInstance(contentApiProvider.get(), appResourcesProvider.get(), databaseHelperProvider.get());
  }

  public static TeaserRepository_Factory create(Provider<ContentApi> contentApiProvider, Provider<AppResources> appResourcesProvider, Provider<DatabaseHelper> databaseHelperProvider) {
    return new TeaserRepository_Factory(contentApiProvider, appResourcesProvider, databaseHelperProvider);
  }

  /**
   * The order here is contentApi, appResources, databaseHelper, matching TeaserRepository's
   * constructor and not KioskRepository's.
   */
  public static TeaserRepository newInstance(ContentApi contentApi, AppResources appResources, DatabaseHelper databaseHelper) {
    return new TeaserRepository(contentApi, appResources, databaseHelper);
  }
}
