/*
 * A Dagger factory for KioskRepository. It holds one provider for each constructor argument, in
 * constructor order. Each get() asks all providers for values and passes them to newInstance,
 * which calls the constructor. create only wraps the providers, and newInstance serves callers
 * that already hold the four values.
 */
package com.velrotor.reader.base.network.repository;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.network.api.ContentApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KioskRepository_Factory implements Factory<KioskRepository> {
  private final Provider<ContentApi> contentApiProvider;

  private final Provider<DatabaseHelper> databaseHelperProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  public KioskRepository_Factory(Provider<ContentApi> contentApiProvider, Provider<DatabaseHelper> databaseHelperProvider, Provider<TeaserRepository> teaserRepositoryProvider, Provider<AppResources> appResourcesProvider) {
    this.contentApiProvider = contentApiProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public KioskRepository get() {
    // Each call builds a new repository. Whether its ContentApi, DatabaseHelper, TeaserRepository
    // and AppResources are shared depends on the providers' scopes, not on this class.
    return newInstance(contentApiProvider.get(), databaseHelperProvider.get(), teaserRepositoryProvider.get(), appResourcesProvider.get());
  }

  public static KioskRepository_Factory create(Provider<ContentApi> contentApiProvider, Provider<DatabaseHelper> databaseHelperProvider, Provider<TeaserRepository> teaserRepositoryProvider, Provider<AppResources> appResourcesProvider) {
    return new KioskRepository_Factory(contentApiProvider, databaseHelperProvider, teaserRepositoryProvider, appResourcesProvider);
  }

  /**
   * Arguments are positional and must stay in the constructor's order: contentApi, databaseHelper,
   * teaserRepository, appResources.
   */
  public static KioskRepository newInstance(ContentApi contentApi, DatabaseHelper databaseHelper, TeaserRepository teaserRepository, AppResources appResources) {
    return new KioskRepository(contentApi, databaseHelper, teaserRepository, appResources);
  }
}
