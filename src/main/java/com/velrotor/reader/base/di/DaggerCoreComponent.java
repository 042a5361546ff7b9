/*
 * Builds and holds the app's core object graph with Dagger. A builder takes the Application,
 * creates the three module instances and hands them to the component implementation, which wires
 * all of its providers once, inside its constructor. Most providers create their object on first
 * request and then reuse it for the component's life, while the repositories and one view model
 * are built anew on each request. Accessor methods hand out these objects, and the inject methods
 * fill fields of services and a bottom sheet that Android creates itself. A map from view-model
 * class to provider feeds the shared ViewModelProvider.Factory.
 */
package com.velrotor.reader.base.di;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.squareup.moshi.Moshi;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioPlayerHelper_Factory;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.AudioRepository_Factory;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService_MembersInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadService;
import com.velrotor.reader.base.audio.download.AudioDownloadService_MembersInjector;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker;
import com.velrotor.reader.base.audio.download.AudioDownloadTracker_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet_MembersInjector;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager_Factory;
import com.velrotor.reader.base.audio.utils.AudioStreamingService;
import com.velrotor.reader.base.audio.utils.AudioStreamingService_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.AuthenticateManager_Factory;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.VelrotorDatabase;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper_Factory;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.DownloadJobService;
import com.velrotor.reader.base.network.DownloadJobService_MembersInjector;
import com.velrotor.reader.base.network.DownloadService;
import com.velrotor.reader.base.network.DownloadService_MembersInjector;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.KioskRepository_Factory;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository_Factory;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.storage.Storage;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Entry point to the component; the private constructor leaves builder() as the only way in.
 */
public final class DaggerCoreComponent {
  private DaggerCoreComponent() {}

  /**
   * Each call returns a new builder, and each build() on it yields an independent graph with its
   * own cached instances.
   */
  public static CoreComponent.Builder builder() {
    return new Builder();
  }

  private static final class Builder implements CoreComponent.Builder {
    private Application application;

    @Override
    public Builder application(Application application) {
      // checkNotNull throws NullPointerException at once on a null Application, so the error
      // surfaces here rather than later in build().
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public CoreComponent build() {
      // Throws IllegalStateException if application() was never called, before any module or
      // provider is created.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // Module instances are created here, so every component gets its own modules and never
      // shares them with another component.
      return new CoreComponentImpl(new CoreModule(), new CoreNetworkModule(), new CoreAudioModule(), application);
    }
  }

  /**
   * All cached state lives in the provider fields of this instance, so objects cached here are one
   * per component and not per process.
   */
  private static final class CoreComponentImpl implements CoreComponent {
    private Provider<AuthenticateManager> authenticateManagerProvider;

    private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

    private Provider<AudioRepository> audioRepositoryProvider;

    private Provider<TeaserRepository> teaserRepositoryProvider;

    private Provider<KioskRepository> kioskRepositoryProvider;

    private Provider<Application> applicationProvider;

    private Provider<AudioDownloadTracker> audioDownloadTrackerProvider;

    private Provider<AudioPlayerManager> audioPlayerManagerProvider;

    private Provider<Navigator> provideNavigatorProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Moshi.Builder> provideMoshiBuilderProvider;

    private Provider<AppPrefs> provideAppPrefProvider;

    private Provider<Retrofit.Builder> provideRetrofitBaseProvider;

    private Provider<ContentApi> provideContentApiProvider;

    private Provider<CacheApi> provideCacheApiProvider;

    private Provider<DatabaseHelper> provideDatabaseHelperProvider;

    private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

    private Provider<AppResources> provideAppResourcesProvider;

    private Provider<UserPreferences> provideUserPreferencesProvider;

    private Provider<AuthenticateApi> provideAuthenticateApiProvider;

    private Provider<Cache> provideAudioCacheProvider;

    private Provider<DatabaseProvider> provideAudioDatabaseProvider;

    private Provider<AudioPreferences> provideAudioPreferencesProvider;

    private Provider<VelrotorDatabase> provideRoomDatabaseProvider;

    private Provider<OkHttpClient> getAudioHttpClientProvider;

    private Provider<DefaultDataSourceFactory> provideDefaultDataSourceFactoryProvider;

    private Provider<DownloadManager> provideAudioDownloadManagerProvider;

    private Provider<Storage> provideStorageProvider;

    private Provider<VolatileResources> provideVolatileResourcesProvider;

    /**
     * Raw-typed so that view-model providers of different types can sit in one map keyed by class.
     */
    private Provider getMapOfClassOfAndProviderOfViewModelProvider;

    private Provider<ViewModelFactory> viewModelFactoryProvider;

    private final CoreComponentImpl coreComponentImpl = this;

    /**
     * Kept as a plain field so that application() returns it directly, without going through a
     * provider.
     */
    private final Application application;

    /**
     * initialize must finish before any accessor or inject method runs, because every provider
     * field stays null until it does.
     */
    private CoreComponentImpl(CoreModule coreModuleParam, CoreNetworkModule coreNetworkModuleParam, CoreAudioModule coreAudioModuleParam, Application applicationParam) {
      this.application = applicationParam;

      initialize(coreModuleParam, coreNetworkModuleParam, coreAudioModuleParam, applicationParam);

    }

    /**
     * Builds a new KioskRepository on every call, with its own fresh TeaserRepository, while
     * ContentApi, DatabaseHelper and AppResources come from the shared cached providers.
     */
    private KioskRepository kioskRepository() {
      return new KioskRepository(provideContentApiProvider.get(), provideDatabaseHelperProvider.get(), getTeaserRepository(), provideAppResourcesProvider.get());
    }

    /**
     * Not cached: two calls give two distinct TeaserRepository objects that share the same
     * ContentApi, AppResources and DatabaseHelper.
     */
    private TeaserRepository getTeaserRepository() {
      return new TeaserRepository(provideContentApiProvider.get(), provideAppResourcesProvider.get(), provideDatabaseHelperProvider.get());
    }

    // Providers capture their dependencies at creation, so each one is built after the ones it uses.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initialize(final CoreModule coreModuleParam,
        final CoreNetworkModule coreNetworkModuleParam, final CoreAudioModule coreAudioModuleParam,
        final Application applicationParam) {
      // InstanceFactory wraps the given Application, so that it can be passed to factories as a
      // provider; each get returns that same object.
      this.applicationProvider = InstanceFactory.create(applicationParam);
      // DoubleCheck makes the first get build the value under a lock and every later get return
      // the cached one.
      this.provideVolatileResourcesProvider = DoubleCheck.provider(CoreModule_ProvideVolatileResourcesFactory.create(coreModuleParam, applicationProvider));
      this.provideAppResourcesProvider = DoubleCheck.provider(CoreModule_ProvideAppResourcesFactory.create(coreModuleParam, applicationProvider, provideVolatileResourcesProvider));
      this.provideAudioDatabaseProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioDatabaseProviderFactory.create(coreAudioModuleParam, applicationProvider));
      // Ordering example: the audio cache provider captures provideAppResourcesProvider and
      // provideAudioDatabaseProvider, so both must already be assigned above; built any earlier,
      // it would capture null fields.
      this.provideAudioCacheProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioCacheFactory.create(coreAudioModuleParam, provideAppResourcesProvider, provideAudioDatabaseProvider));
      this.provideAudioPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideAudioPreferencesFactory.create(coreModuleParam, applicationProvider));
      this.provideDatabaseHelperProvider = DoubleCheck.provider(CoreModule_ProvideDatabaseHelperFactory.create(coreModuleParam));
      this.provideRoomDatabaseProvider = DoubleCheck.provider(CoreModule_ProvideRoomDatabaseFactory.create(coreModuleParam, applicationProvider));
      this.provideStorageProvider = DoubleCheck.provider(CoreModule_ProvideStorageFactory.create(coreModuleParam));
      // Needs the Room database, audio preferences, storage and audio cache providers, which is
      // why it follows all four.
      this.podcastDaoHelperProvider = DoubleCheck.provider(PodcastDaoHelper_Factory.create(provideRoomDatabaseProvider, provideAudioPreferencesProvider, provideStorageProvider, provideAudioCacheProvider));
      this.provideOkHttpClientProvider = DoubleCheck.provider(CoreNetworkModule_ProvideOkHttpClientFactory.create(coreNetworkModuleParam));
      this.provideMoshiBuilderProvider = DoubleCheck.provider(CoreModule_ProvideMoshiBuilderFactory.create(coreModuleParam));
      this.provideAppPrefProvider = DoubleCheck.provider(CoreModule_ProvideAppPrefFactory.create(coreModuleParam));
      // This one cached Retrofit.Builder provider is passed to the content, cache and authenticate
      // API providers below, so all three APIs start from the same builder instance.
      this.provideRetrofitBaseProvider = DoubleCheck.provider(CoreNetworkModule_ProvideRetrofitBaseFactory.create(coreNetworkModuleParam, provideOkHttpClientProvider, provideAppResourcesProvider, provideMoshiBuilderProvider, provideAppPrefProvider));
      this.provideContentApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideContentApiFactory.create(coreNetworkModuleParam, provideRetrofitBaseProvider, provideAppResourcesProvider));
      // Not wrapped in DoubleCheck, so every get creates a new TeaserRepository; it is also passed
      // into the audio and kiosk repository factories.
      this.teaserRepositoryProvider = TeaserRepository_Factory.create(provideContentApiProvider, provideAppResourcesProvider, provideDatabaseHelperProvider);
      this.provideCacheApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideCacheApiFactory.create(coreNetworkModuleParam, provideRetrofitBaseProvider, provideAppResourcesProvider));
      // Unscoped as well: each get yields a new AudioRepository; AudioPlayerHelper and the player
      // view model receive this provider.
      this.audioRepositoryProvider = AudioRepository_Factory.create(provideDatabaseHelperProvider, podcastDaoHelperProvider, provideAppResourcesProvider, teaserRepositoryProvider, provideCacheApiProvider, provideAudioPreferencesProvider);
      this.audioPlayerHelperProvider = DoubleCheck.provider(AudioPlayerHelper_Factory.create(provideAudioCacheProvider, applicationProvider, provideAudioPreferencesProvider, audioRepositoryProvider, provideRoomDatabaseProvider));
      this.provideAuthenticateApiProvider = DoubleCheck.provider(CoreNetworkModule_ProvideAuthenticateApiFactory.create(coreNetworkModuleParam, provideRetrofitBaseProvider, provideAppResourcesProvider));
      // Unscoped kiosk repository provider, fed to the authentication manager and the audio player
      // manager below.
      this.kioskRepositoryProvider = KioskRepository_Factory.create(provideContentApiProvider, provideDatabaseHelperProvider, teaserRepositoryProvider, provideAppResourcesProvider);
      this.provideNavigatorProvider = DoubleCheck.provider(CoreModule_ProvideNavigatorFactory.create(coreModuleParam, applicationProvider));
      this.provideUserPreferencesProvider = DoubleCheck.provider(CoreModule_ProvideUserPreferencesFactory.create(coreModuleParam));
      // Placed after the kiosk repository, navigator and user preferences providers, because this
      // factory captures all three along with the authenticate API and resources.
      this.authenticateManagerProvider = DoubleCheck.provider(AuthenticateManager_Factory.create(provideAuthenticateApiProvider, kioskRepositoryProvider, provideNavigatorProvider, provideUserPreferencesProvider, provideAppResourcesProvider));
      // A second OkHttpClient provider, derived from the shared client and the user preferences
      // and kept apart from provideOkHttpClientProvider; the audio data source factory uses it.
      this.getAudioHttpClientProvider = DoubleCheck.provider(CoreAudioModule_GetAudioHttpClientFactory.create(coreAudioModuleParam, provideOkHttpClientProvider, provideUserPreferencesProvider));
      this.provideDefaultDataSourceFactoryProvider = DoubleCheck.provider(CoreAudioModule_ProvideDefaultDataSourceFactoryFactory.create(coreAudioModuleParam, applicationProvider, getAudioHttpClientProvider));
      // Takes the same cached audio DatabaseProvider and Cache as the audio cache provider, so
      // downloads and the cache work on identical instances.
      this.provideAudioDownloadManagerProvider = DoubleCheck.provider(CoreAudioModule_ProvideAudioDownloadManagerFactory.create(coreAudioModuleParam, applicationProvider, provideAudioDatabaseProvider, provideAudioCacheProvider, provideDefaultDataSourceFactoryProvider));
      // The tracker captures the download manager provider, so it observes the same single
      // DownloadManager that AudioDownloadService receives.
      this.audioDownloadTrackerProvider = DoubleCheck.provider(AudioDownloadTracker_Factory.create(provideAudioDownloadManagerProvider));
      // The last scoped provider to be built; it needs seven others, including the authenticate
      // manager, the player helper and the download tracker created above.
      this.audioPlayerManagerProvider = DoubleCheck.provider(AudioPlayerManager_Factory.create(authenticateManagerProvider, audioPlayerHelperProvider, kioskRepositoryProvider, provideRoomDatabaseProvider, podcastDaoHelperProvider, provideAudioPreferencesProvider, audioDownloadTrackerProvider));
      // Unscoped: each request for this view model through the factory gets a new instance.
      this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, provideNavigatorProvider);
      // Map sized for two entries, keyed by view-model class; the floating player view model's
      // factory takes no dependencies, and the raw casts let both providers share the map's value
      // type.
      this.getMapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.builder(2)
          .put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider)
          .put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create())
          .build();
      // SingleCheck caches the ViewModelFactory after the first get, but without the lock that
      // DoubleCheck uses.
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(getMapOfClassOfAndProviderOfViewModelProvider));
    }

    @Override
    public void inject(Application app) {
    }

    @Override
    public AppResources appResources() {
      // Returns the same cached AppResources on every call; the accessors below that read
      // DoubleCheck providers behave the same way.
      return provideAppResourcesProvider.get();
    }

    @Override
    public VolatileResources volatileResources() {
      return provideVolatileResourcesProvider.get();
    }

    @Override
    public DatabaseHelper databaseHelper() {
      return provideDatabaseHelperProvider.get();
    }

    @Override
    public AudioPlayerHelper audioPlayerHelper() {
      return audioPlayerHelperProvider.get();
    }

    @Override
    public AudioPlayerManager audioPlayerManager() {
      return audioPlayerManagerProvider.get();
    }

    @Override
    public ContentApi contentApi() {
      return provideContentApiProvider.get();
    }

    @Override
    public CacheApi cacheApi() {
      return provideCacheApiProvider.get();
    }

    @Override
    public Cache cache() {
      return provideAudioCacheProvider.get();
    }

    @Override
    public AppPrefs appPrefs() {
      return provideAppPrefProvider.get();
    }

    @Override
    public UserPreferences userPrefs() {
      return provideUserPreferencesProvider.get();
    }

    @Override
    public AudioPreferences audioPrefs() {
      return provideAudioPreferencesProvider.get();
    }

    @Override
    public AuthenticateManager authManager() {
      return authenticateManagerProvider.get();
    }

    @Override
    public Navigator navigator() {
      return provideNavigatorProvider.get();
    }

    @Override
    public Application application() {
      // Returns the instance passed to the builder, not one obtained through applicationProvider.
      return application;
    }

    @Override
    public ViewModelProvider.Factory viewModelFactory() {
      // Exposes the cached ViewModelFactory through the ViewModelProvider.Factory interface, so
      // callers can look up view models only by the classes in the map.
      return viewModelFactoryProvider.get();
    }

    @Override
    public PodcastDaoHelper podcastDaoHelper() {
      return podcastDaoHelperProvider.get();
    }

    @Override
    public void inject(AutoDownloadReceiver broadcastReceiver) {
    }

    @Override
    public Retrofit.Builder retrofitBuilder() {
      // Returns the same cached builder instance that the three API providers were given.
      return provideRetrofitBaseProvider.get();
    }

    @Override
    public AudioDownloadTracker audioDownloadTracker() {
      return audioDownloadTrackerProvider.get();
    }

    @Override
    public AudioRepository audioRepository() {
      // Builds a new AudioRepository on each call, with its own TeaserRepository; only the other
      // dependencies are shared cached instances.
      return new AudioRepository(provideDatabaseHelperProvider.get(), podcastDaoHelperProvider.get(), provideAppResourcesProvider.get(), getTeaserRepository(), provideCacheApiProvider.get(), provideAudioPreferencesProvider.get());
    }

    @Override
    public void inject(AudioPlayerUIBottomSheet audioPlayerUIBottomSheet) {
      // Each inject overload hands its argument to a private helper that sets fields through the
      // matching members injector.
      injectAudioPlayerUIBottomSheet(audioPlayerUIBottomSheet);
    }

    @Override
    public void inject(DownloadJobService downloadJobService) {
      injectDownloadJobService(downloadJobService);
    }

    @Override
    public void inject(AudioStreamingService audioStreamingService) {
      injectAudioStreamingService(audioStreamingService);
    }

    @Override
    public void inject(DownloadService downloadService) {
      injectDownloadService(downloadService);
    }

    @Override
    public void inject(AudioDownloadService audioDownloadService) {
      injectAudioDownloadService(audioDownloadService);
    }

    @Override
    public void inject(AudioDownloadQueueService audioDownloadQueueService) {
      injectAudioDownloadQueueService(audioDownloadQueueService);
    }

    private AudioPlayerUIBottomSheet injectAudioPlayerUIBottomSheet(AudioPlayerUIBottomSheet instance) {
      // Gives the bottom sheet the shared cached helper, DAO helper, resources and audio
      // preferences, so it sees the same objects as the rest of the graph.
      AudioPlayerUIBottomSheet_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
      AudioPlayerUIBottomSheet_MembersInjector.injectPodcastDaoHelper(instance, podcastDaoHelperProvider.get());
      AudioPlayerUIBottomSheet_MembersInjector.injectResources(instance, provideAppResourcesProvider.get());
      AudioPlayerUIBottomSheet_MembersInjector.injectAudioPreferences(instance, provideAudioPreferencesProvider.get());
      return instance;
    }

    private DownloadJobService injectDownloadJobService(DownloadJobService instance) {
      // Each injected DownloadJobService gets a fresh KioskRepository, built through
      // kioskRepository() and not from the provider field, together with the shared authenticate
      // manager.
      DownloadJobService_MembersInjector.injectKioskRepository(instance, kioskRepository());
      DownloadJobService_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
      DownloadJobService_MembersInjector.injectResources(instance, provideAppResourcesProvider.get());
      return instance;
    }

    private AudioStreamingService injectAudioStreamingService(AudioStreamingService instance) {
      AudioStreamingService_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
      AudioStreamingService_MembersInjector.injectNavigator(instance, provideNavigatorProvider.get());
      // A fresh AudioRepository per service instance, next to the shared player helper and
      // navigator.
      AudioStreamingService_MembersInjector.injectAudioRepository(instance, audioRepository());
      return instance;
    }

    private DownloadService injectDownloadService(DownloadService instance) {
      // Only the authenticate manager is set on this service.
      DownloadService_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
      return instance;
    }

    private AudioDownloadService injectAudioDownloadService(AudioDownloadService instance) {
      // The same cached DownloadManager that the download tracker wraps, so the service and the
      // tracker act on one manager.
      AudioDownloadService_MembersInjector.injectAudioDownloadManager(instance, provideAudioDownloadManagerProvider.get());
      AudioDownloadService_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
      AudioDownloadService_MembersInjector.injectAudioRepository(instance, audioRepository());
      return instance;
    }

    private AudioDownloadQueueService injectAudioDownloadQueueService(AudioDownloadQueueService instance) {
      // Receives the shared Room database and a new AudioRepository of its own.
      AudioDownloadQueueService_MembersInjector.injectVelrotorDatabase(instance, provideRoomDatabaseProvider.get());
      AudioDownloadQueueService_MembersInjector.injectAudioRepository(instance, audioRepository());
      return instance;
    }
  }
}
