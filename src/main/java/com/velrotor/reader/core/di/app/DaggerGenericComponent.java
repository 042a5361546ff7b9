/*
 * Wires a Dagger component that supplies objects to the reader's activities, fragments and view
 * models, built on top of a required CoreComponent. The Builder checks that a CoreComponent is
 * present and hands it to GenericComponentImpl. That constructor runs initialize once to build the
 * provider graph before any other method can be reached. Most accessors and member-injection steps
 * pass values straight through from the CoreComponent and throw a NullPointerException if it
 * returns null. View models are reached through one shared ViewModelFactory that maps each
 * view-model class to its provider, while the repositories are built new on each request. Small
 * nested Provider classes wrap CoreComponent getters so the view-model factories can fetch their
 * inputs lazily.
 */
package com.velrotor.reader.core.di.app;

import android.app.Application;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.DebugSettingsActivity;
import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.DynamicActivityViewModel;
import com.velrotor.reader.DynamicActivityViewModel_Factory;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.ForegroundBackgroundListener;
import com.velrotor.reader.ForegroundBackgroundListener_Factory;
import com.velrotor.reader.ImageGalleryActivity;
import com.velrotor.reader.SplashScreenActivity;
import com.velrotor.reader.SplashScreenActivity_MembersInjector;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment;
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment_MembersInjector;
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel;
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel_Factory;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel_Factory;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIViewModel_Factory;
import com.velrotor.reader.base.audio.utils.AudioPlayerManager;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.AutoDownloadReceiver;
import com.velrotor.reader.base.network.api.CacheApi;
import com.velrotor.reader.base.network.api.ContentApi;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.AudioPreferences;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.fragments.DebugSettingsFragment;
import com.velrotor.reader.fragments.DebugSettingsFragment_MembersInjector;
import com.velrotor.reader.login.StandardLoginFragment;
import com.velrotor.reader.login.StandardLoginFragmentViewModel;
import com.velrotor.reader.login.StandardLoginFragmentViewModel_Factory;
import com.velrotor.reader.login.StandardLoginFragment_MembersInjector;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.BookmarksActivity;
import com.velrotor.reader.ui.BuyFragment;
import com.velrotor.reader.ui.BuyFragment_MembersInjector;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.KioskActivity_MembersInjector;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.LoginBuyActivity_MembersInjector;
import com.velrotor.reader.ui.PagesOverviewActivity;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssDetailActivity;
import com.velrotor.reader.ui.SectionsOverviewActivity;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.SubscriptionFragment;
import com.velrotor.reader.ui.SubscriptionFragment_MembersInjector;
import com.velrotor.reader.ui.VoucherFragment;
import com.velrotor.reader.ui.VoucherFragment_MembersInjector;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.ui.YoutubeOverviewActivity;
import com.velrotor.reader.ui.fragment.LibraryFragment;
import com.velrotor.reader.ui.fragment.LibraryFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment_MembersInjector;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel_Factory;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel;
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel_Factory;
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel;
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import retrofit2.Retrofit;

/**
 * Unchecked and raw-type warnings come from the view-model map, which stores providers of eight
 * different view-model types under one raw Provider type.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerGenericComponent {
  // Private, so the component is only reachable through builder().
  private DaggerGenericComponent() {
  }

  // Each call returns a new, empty Builder, and coreComponent must be set on it before build.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the single required dependency; the component has no other configurable input.
  public static final class Builder {
    /**
     * Stays null until coreComponent is called; build checks for that case.
     */
    private CoreComponent coreComponent;

    private Builder() {
    }

    /**
     * Rejects null at once with a NullPointerException, so a bad argument fails here rather than
     * later. A second call replaces the first value.
     */
    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public GenericComponent build() {
      // Throws IllegalStateException if coreComponent was never set, so an incomplete Builder
      // cannot produce a component with a null core.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      // Every build creates a separate component with its own providers. Cached objects such as
      // the ForegroundBackgroundListener and the ViewModelFactory therefore belong to one
      // component and are not shared between builds.
      return new GenericComponentImpl(coreComponent);
    }
  }

  // Holds the provider graph. The provider fields below are assigned only in initialize, and
  // nothing in this class reassigns them afterwards.
  private static final class GenericComponentImpl implements GenericComponent {
    /**
     * Wrapped in DoubleCheck in initialize, so this component yields a single listener, created on
     * the first get.
     */
    private Provider<ForegroundBackgroundListener> foregroundBackgroundListenerProvider;

    /**
     * Adapter over CoreComponent.audioRepository that asks the core again on each get, so the core
     * decides whether the same object comes back.
     */
    private Provider<AudioRepository> audioRepositoryProvider;

    private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private Provider<Navigator> navigatorProvider;

    /**
     * Provider for the audio player UI view model. It is fed by the repository, helper and
     * navigator adapters, which are read only when a view model is requested.
     */
    private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

    private Provider<AudioPlayerManager> audioPlayerManagerProvider;

    private Provider<KioskNarratedArticleViewModel> kioskNarratedArticleViewModelProvider;

    private Provider<DynamicActivityViewModel> dynamicActivityViewModelProvider;

    /**
     * Named authManagerProvider to match the core getter authManager that it wraps.
     */
    private Provider<AuthenticateManager> authManagerProvider;

    private Provider<AppResources> appResourcesProvider;

    private Provider<UserPreferences> userPrefsProvider;

    private Provider<StandardLoginFragmentViewModel> standardLoginFragmentViewModelProvider;

    private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

    private Provider<PodcastModuleViewModel> podcastModuleViewModelProvider;

    private Provider<ConsentSharedViewModel> consentSharedViewModelProvider;

    private Provider<Consent3SharedViewModel> consent3SharedViewModelProvider;

    /**
     * Raw Provider of the map from view-model class to that view model's provider. It has to be
     * raw because the map mixes eight view-model types.
     */
    private Provider mapOfClassOfAndProviderOfBaseViewModelOfProvider;

    /**
     * Wrapped in SingleCheck, so after the first get every activity and fragment injected here
     * receives the same ViewModelFactory. SingleCheck caches without locking, so first calls
     * racing on different threads could each build one. Injection on a single thread always sees
     * the cached instance.
     */
    private Provider<ViewModelFactory> viewModelFactoryProvider;

    /**
     * Source of every dependency this component does not build itself. It is set once in the
     * constructor and read by the accessors, inject methods and teaserRepository.
     */
    private final CoreComponent coreComponent;

    private final GenericComponentImpl genericComponentImpl = this;

    /**
     * Stores the core before initialize runs. Every provider field is then assigned before the
     * constructor returns, so no accessor or inject method can see a null provider.
     */
    private GenericComponentImpl(CoreComponent coreComponentParam) {
      this.coreComponent = coreComponentParam;
      initialize(coreComponentParam);
    }

    /**
     * Builds a new TeaserRepository on each call from the core's ContentApi, AppResources and
     * DatabaseHelper, each checked for null. kioskRepository, KioskContentFragment injection and
     * KioskActivity injection each receive their own instance, because nothing here caches it.
     */
    private TeaserRepository teaserRepository() {
      return new TeaserRepository(Preconditions.checkNotNullFromComponent(coreComponent.contentApi()), Preconditions.checkNotNullFromComponent(coreComponent.appResources()), Preconditions.checkNotNullFromComponent(coreComponent.databaseHelper()));
    }

    /**
     * Order matters here. Each factory captures the provider objects it is given when it is
     * created, so a provider must be assigned before any factory that takes it. For example,
     * audioRepositoryProvider is set before the factories on the lines for AudioPlayerUIViewModel
     * and KioskNarratedArticleViewModel. Moving a factory above its inputs would make it capture
     * null.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final CoreComponent coreComponentParam) {
      // The listener's factory needs no inputs. DoubleCheck caches the first instance under a
      // lock, so concurrent gets still return one object.
      this.foregroundBackgroundListenerProvider = DoubleCheck.provider(ForegroundBackgroundListener_Factory.create());
      // These adapters hold only the core reference and fetch nothing yet. The actual lookup
      // happens on each get.
      this.audioRepositoryProvider = new AudioRepositoryProvider(coreComponentParam);
      this.audioPlayerHelperProvider = new AudioPlayerHelperProvider(coreComponentParam);
      this.navigatorProvider = new NavigatorProvider(coreComponentParam);
      // The factory receives providers, not values. The repository, helper and navigator are
      // therefore fetched when a view model is requested, not during component setup.
      this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
      this.audioPlayerManagerProvider = new AudioPlayerManagerProvider(coreComponentParam);
      // Reuses audioRepositoryProvider, which AudioPlayerUIViewModel and PodcastModuleViewModel
      // also use, and adds the audio player manager adapter.
      this.kioskNarratedArticleViewModelProvider = KioskNarratedArticleViewModel_Factory.create(audioRepositoryProvider, audioPlayerManagerProvider);
      // Takes the manager and helper adapters in that order, both created on the lines above.
      this.dynamicActivityViewModelProvider = DynamicActivityViewModel_Factory.create(audioPlayerManagerProvider, audioPlayerHelperProvider);
      this.authManagerProvider = new AuthManagerProvider(coreComponentParam);
      this.appResourcesProvider = new AppResourcesProvider(coreComponentParam);
      this.userPrefsProvider = new UserPrefsProvider(coreComponentParam);
      // The login view model draws on authentication, app resources and user preferences, each
      // through a core adapter created just before it.
      this.standardLoginFragmentViewModelProvider = StandardLoginFragmentViewModel_Factory.create(authManagerProvider, appResourcesProvider, userPrefsProvider);
      this.podcastDaoHelperProvider = new PodcastDaoHelperProvider(coreComponentParam);
      // Takes six providers, the widest set of any view model in the map. All six must be assigned
      // above this line.
      this.podcastModuleViewModelProvider = PodcastModuleViewModel_Factory.create(appResourcesProvider, podcastDaoHelperProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider, navigatorProvider);
      // Both consent view models depend only on AppResources, through the same shared adapter.
      this.consentSharedViewModelProvider = ConsentSharedViewModel_Factory.create(appResourcesProvider);
      this.consent3SharedViewModelProvider = Consent3SharedViewModel_Factory.create(appResourcesProvider);
      // Builds the map with eight entries, presized by builder(8) to match the eight put calls.
      // Keys are view-model classes and values are their providers. FloatingAudioPlayerViewModel's
      // factory takes no inputs, so it is created inline instead of in a field. A new view model
      // needs its own put here, with the size kept in step.
      this.mapOfClassOfAndProviderOfBaseViewModelOfProvider = MapProviderFactory.builder(8).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create()).put(KioskNarratedArticleViewModel.class, (Provider) kioskNarratedArticleViewModelProvider).put(DynamicActivityViewModel.class, (Provider) dynamicActivityViewModelProvider).put(StandardLoginFragmentViewModel.class, (Provider) standardLoginFragmentViewModelProvider).put(PodcastModuleViewModel.class, (Provider) podcastModuleViewModelProvider).put(ConsentSharedViewModel.class, (Provider) consentSharedViewModelProvider).put(Consent3SharedViewModel.class, (Provider) consent3SharedViewModelProvider).build();
      // Must come after the map assignment, because the factory captures
      // mapOfClassOfAndProviderOfBaseViewModelOfProvider when it is created.
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfBaseViewModelOfProvider));
    }

    /**
     * Builds a new KioskRepository on each call from ContentApi, DatabaseHelper, a new
     * TeaserRepository and AppResources, in that argument order. Two calls give two repositories,
     * each with its own teaser repository.
     */
    @Override
    public KioskRepository kioskRepository() {
      return new KioskRepository(Preconditions.checkNotNullFromComponent(coreComponent.contentApi()), Preconditions.checkNotNullFromComponent(coreComponent.databaseHelper()), teaserRepository(), Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
    }

    /**
     * The accessors from here to application re-export core objects. Each throws a
     * NullPointerException if the core returns null, instead of passing the null on.
     */
    @Override
    public AuthenticateManager authenticateManager() {
      return Preconditions.checkNotNullFromComponent(coreComponent.authManager());
    }

    @Override
    public UserPreferences userPrefs() {
      return Preconditions.checkNotNullFromComponent(coreComponent.userPrefs());
    }

    /**
     * Returns the core's VolatileResources. The same type is injected into DebugSettingsFragment
     * as its res field.
     */
    @Override
    public VolatileResources volatileResources() {
      return Preconditions.checkNotNullFromComponent(coreComponent.volatileResources());
    }

    @Override
    public AppResources appResources() {
      return Preconditions.checkNotNullFromComponent(coreComponent.appResources());
    }

    @Override
    public DatabaseHelper databaseHelper() {
      return Preconditions.checkNotNullFromComponent(coreComponent.databaseHelper());
    }

    @Override
    public AudioPlayerHelper audioPlayerHelper() {
      return Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper());
    }

    @Override
    public AudioPlayerManager audioPlayerManager() {
      return Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerManager());
    }

    @Override
    public ContentApi contentApi() {
      return Preconditions.checkNotNullFromComponent(coreComponent.contentApi());
    }

    @Override
    public CacheApi cacheApi() {
      return Preconditions.checkNotNullFromComponent(coreComponent.cacheApi());
    }

    /**
     * Returns the core's media Cache from the ExoPlayer library, checked for null like the other
     * pass-throughs.
     */
    @Override
    public Cache cache() {
      return Preconditions.checkNotNullFromComponent(coreComponent.cache());
    }

    @Override
    public AppPrefs appPrefs() {
      return Preconditions.checkNotNullFromComponent(coreComponent.appPrefs());
    }

    @Override
    public AudioPreferences audioPrefs() {
      return Preconditions.checkNotNullFromComponent(coreComponent.audioPrefs());
    }

    @Override
    public Navigator navigator() {
      return Preconditions.checkNotNullFromComponent(coreComponent.navigator());
    }

    @Override
    public PodcastDaoHelper podcastDaoHelper() {
      return Preconditions.checkNotNullFromComponent(coreComponent.podcastDaoHelper());
    }

    /**
     * Returns whatever Retrofit.Builder the core supplies. This component does not copy or
     * configure it.
     */
    @Override
    public Retrofit.Builder retrofitBuilder() {
      return Preconditions.checkNotNullFromComponent(coreComponent.retrofitBuilder());
    }

    /**
     * Unlike the pass-throughs, this comes from the component's own DoubleCheck provider, so every
     * call returns the same listener.
     */
    @Override
    public ForegroundBackgroundListener foregroundBackgroundListener() {
      return foregroundBackgroundListenerProvider.get();
    }

    @Override
    public Application application() {
      return Preconditions.checkNotNullFromComponent(coreComponent.application());
    }

    /**
     * Each inject overload is chosen by the static type of its argument and forwards to a matching
     * private method. That method's returned instance is discarded here.
     */
    @Override
    public void inject(VersionActivity versionActivity) {
      injectVersionActivity(versionActivity);
    }

    @Override
    public void inject(KioskGridFragment kioskGridFragment) {
      injectKioskGridFragment(kioskGridFragment);
    }

    @Override
    public void inject(KioskNarratedArticleFragment kioskNarratedArticleFragment) {
      injectKioskNarratedArticleFragment(kioskNarratedArticleFragment);
    }

    @Override
    public void inject(KioskContentFragment kioskContentFragment) {
      injectKioskContentFragment(kioskContentFragment);
    }

    @Override
    public void inject(SubscriptionFragment subscriptionFragment) {
      injectSubscriptionFragment(subscriptionFragment);
    }

    @Override
    public void inject(StandardLoginFragment standardLoginFragment) {
      injectStandardLoginFragment(standardLoginFragment);
    }

    @Override
    public void inject(DebugSettingsFragment debugSettingsFragment) {
      injectDebugSettingsFragment(debugSettingsFragment);
    }

    @Override
    public void inject(BuyFragment buyFragment) {
      injectBuyFragment(buyFragment);
    }

    @Override
    public void inject(VoucherFragment voucherFragment) {
      injectVoucherFragment(voucherFragment);
    }

    @Override
    public void inject(LibraryFragment libraryFragment) {
      injectLibraryFragment(libraryFragment);
    }

    /**
     * The activity overloads from here on share the base-activity injection steps described at
     * injectVersionActivity. A few add fields of their own.
     */
    @Override
    public void inject(DebugSettingsActivity debugSettingsActivity) {
      injectDebugSettingsActivity(debugSettingsActivity);
    }

    @Override
    public void inject(DynamicArticleActivity dynamicArticleActivity) {
      injectDynamicArticleActivity(dynamicArticleActivity);
    }

    @Override
    public void inject(ImageGalleryActivity imageGalleryActivity) {
      injectImageGalleryActivity(imageGalleryActivity);
    }

    @Override
    public void inject(GridActivity gridActivity) {
      injectGridActivity(gridActivity);
    }

    @Override
    public void inject(RssDetailActivity rssDetailActivity) {
      injectRssDetailActivity(rssDetailActivity);
    }

    @Override
    public void inject(LibraryActivity libraryActivity) {
      injectLibraryActivity(libraryActivity);
    }

    @Override
    public void inject(ArticlesActivity articlesActivity) {
      injectArticlesActivity(articlesActivity);
    }

    @Override
    public void inject(PagesOverviewActivity pagesOverviewActivity) {
      injectPagesOverviewActivity(pagesOverviewActivity);
    }

    @Override
    public void inject(BookmarksActivity bookmarksActivity) {
      injectBookmarksActivity(bookmarksActivity);
    }

    @Override
    public void inject(RssActivity rssActivity) {
      injectRssActivity(rssActivity);
    }

    @Override
    public void inject(ArchiveSearchActivity archiveSearchActivity) {
      injectArchiveSearchActivity(archiveSearchActivity);
    }

    @Override
    public void inject(WebActivity webActivity) {
      injectWebActivity(webActivity);
    }

    @Override
    public void inject(YoutubeOverviewActivity youtubeOverviewActivity) {
      injectYoutubeOverviewActivity(youtubeOverviewActivity);
    }

    @Override
    public void inject(SectionsOverviewActivity sectionsOverviewActivity) {
      injectSectionsOverviewActivity(sectionsOverviewActivity);
    }

    @Override
    public void inject(SettingsActivity settingsActivity) {
      injectSettingsActivity(settingsActivity);
    }

    @Override
    public void inject(SpreadActivity spreadActivity) {
      injectSpreadActivity(spreadActivity);
    }

    @Override
    public void inject(KioskActivity kioskActivity) {
      injectKioskActivity(kioskActivity);
    }

    @Override
    public void inject(SplashScreenActivity splashScreenActivity) {
      injectSplashScreenActivity(splashScreenActivity);
    }

    @Override
    public void inject(LoginBuyActivity loginBuyActivity) {
      injectLoginBuyActivity(loginBuyActivity);
    }

    @Override
    public void inject(DynamicActivity dynamicActivity) {
      injectDynamicActivity(dynamicActivity);
    }

    /**
     * Leaves the receiver untouched, because no fields are set for this type. Calling it is still
     * valid and has no effect.
     */
    @Override
    public void inject(AutoDownloadReceiver autoDownloadReceiver) {
    }

    /**
     * Injection pattern for every activity below: the base-activity fields go first
     * (ViewModelFactory, AppResources, AppPrefs, AudioPlayerHelper, AudioRepository), then any
     * fields set by the activity's own injector. The ViewModelFactory is the shared cached one,
     * while the other four are fetched again from the core on each call.
     */
    private VersionActivity injectVersionActivity(VersionActivity instance) {
      // The first get anywhere creates the ViewModelFactory over the view-model map, and later
      // activities and fragments receive that same instance.
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    /**
     * Fragment pattern: the BaseFragment fields ViewModelFactory and AppResources are set first,
     * then the fragment's own fields.
     */
    private KioskGridFragment injectKioskGridFragment(KioskGridFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      // kioskRepository builds a new KioskRepository for this fragment. Anything held in it is not
      // shared with BuyFragment or with another KioskGridFragment.
      KioskGridFragment_MembersInjector.injectKioskRepository(instance, kioskRepository());
      return instance;
    }

    /**
     * Takes AudioPlayerHelper directly from the core rather than through the view-model adapter.
     * Both paths call the same core getter.
     */
    private KioskNarratedArticleFragment injectKioskNarratedArticleFragment(KioskNarratedArticleFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      KioskNarratedArticleFragment_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      return instance;
    }

    /**
     * Besides the base fields, this fragment receives only a TeaserRepository.
     */
    private KioskContentFragment injectKioskContentFragment(KioskContentFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      // A new TeaserRepository for this fragment, separate from the one inside any
      // KioskRepository.
      KioskContentFragment_MembersInjector.injectTeaserRepository(instance, teaserRepository());
      return instance;
    }

    /**
     * The subscription fragment receives the core's AuthenticateManager and UserPreferences, each
     * checked for null.
     */
    private SubscriptionFragment injectSubscriptionFragment(SubscriptionFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      SubscriptionFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.authManager()));
      SubscriptionFragment_MembersInjector.injectUserPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.userPrefs()));
      return instance;
    }

    /**
     * Only UserPreferences is added beyond the base fields. The AuthenticateManager reaches login
     * through StandardLoginFragmentViewModel in the factory map.
     */
    private StandardLoginFragment injectStandardLoginFragment(StandardLoginFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      StandardLoginFragment_MembersInjector.injectUserPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.userPrefs()));
      return instance;
    }

    /**
     * The only fragment here that skips BaseFragment injection, so it gets neither a
     * ViewModelFactory nor AppResources from this component. It receives VolatileResources as res,
     * plus AppPrefs and AuthenticateManager.
     */
    private DebugSettingsFragment injectDebugSettingsFragment(DebugSettingsFragment instance) {
      DebugSettingsFragment_MembersInjector.injectRes(instance, Preconditions.checkNotNullFromComponent(coreComponent.volatileResources()));
      DebugSettingsFragment_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      DebugSettingsFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.authManager()));
      return instance;
    }

    /**
     * Like KioskGridFragment, it receives a KioskRepository built just for it, with its own
     * TeaserRepository inside.
     */
    private BuyFragment injectBuyFragment(BuyFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BuyFragment_MembersInjector.injectKioskRepository(instance, kioskRepository());
      return instance;
    }

    /**
     * Receives the same kinds of objects as SubscriptionFragment, fetched from the core again for
     * this instance.
     */
    private VoucherFragment injectVoucherFragment(VoucherFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      VoucherFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.authManager()));
      VoucherFragment_MembersInjector.injectUserPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.userPrefs()));
      return instance;
    }

    /**
     * Adds only the AuthenticateManager beyond the base fields.
     */
    private LibraryFragment injectLibraryFragment(LibraryFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      LibraryFragment_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.authManager()));
      return instance;
    }

    /**
     * Base-activity fields only, with no activity-specific injector called.
     */
    private DebugSettingsActivity injectDebugSettingsActivity(DebugSettingsActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    /**
     * The same five base fields and no activity-specific injector, as with most activities below.
     */
    private DynamicArticleActivity injectDynamicArticleActivity(DynamicArticleActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private ImageGalleryActivity injectImageGalleryActivity(ImageGalleryActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private GridActivity injectGridActivity(GridActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    /**
     * The RSS detail screen, like the RSS list at injectRssActivity, receives only base fields.
     */
    private RssDetailActivity injectRssDetailActivity(RssDetailActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private LibraryActivity injectLibraryActivity(LibraryActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private ArticlesActivity injectArticlesActivity(ArticlesActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private PagesOverviewActivity injectPagesOverviewActivity(PagesOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private BookmarksActivity injectBookmarksActivity(BookmarksActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private RssActivity injectRssActivity(RssActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    /**
     * The archive search activity gets base fields only. Any search data must come through its
     * view models or the injected objects.
     */
    private ArchiveSearchActivity injectArchiveSearchActivity(ArchiveSearchActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private WebActivity injectWebActivity(WebActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private YoutubeOverviewActivity injectYoutubeOverviewActivity(YoutubeOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private SectionsOverviewActivity injectSectionsOverviewActivity(SectionsOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private SpreadActivity injectSpreadActivity(SpreadActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    /**
     * The kiosk activity adds its own TeaserRepository and a second AudioRepository field on top
     * of the base fields.
     */
    private KioskActivity injectKioskActivity(KioskActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      // A new TeaserRepository, separate from any held by the kiosk fragments or repositories.
      KioskActivity_MembersInjector.injectTeaserRepository(instance, teaserRepository());
      // The activity's own AudioRepository field is set after the base one, from the same core
      // getter, so both hold whatever the core returns at that moment.
      KioskActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    /**
     * After the base fields, the splash screen's own injector sets AudioRepository, AppPrefs and
     * AppResources, each fetched again from the core.
     */
    private SplashScreenActivity injectSplashScreenActivity(SplashScreenActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      // Runs after the base-class injection, so if both injectors write the same field, the value
      // from these lines is the one that remains.
      SplashScreenActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      SplashScreenActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      SplashScreenActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      return instance;
    }

    /**
     * Adds the AuthenticateManager through the activity's own injector after the base fields.
     */
    private LoginBuyActivity injectLoginBuyActivity(LoginBuyActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      LoginBuyActivity_MembersInjector.injectAuthenticateManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.authManager()));
      return instance;
    }

    /**
     * Base fields only. Its DynamicActivityViewModel is reached through the injected
     * ViewModelFactory, whose map holds that view model's provider.
     */
    private DynamicActivity injectDynamicActivity(DynamicActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    /**
     * Wraps a core getter as a Provider so view-model factories can ask for the value lazily. It
     * holds only the core reference and caches nothing. A null from the core becomes a
     * NullPointerException at get.
     */
    private static final class AudioRepositoryProvider implements Provider<AudioRepository> {
      private final CoreComponent coreComponent;

      AudioRepositoryProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioRepository get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.audioRepository());
      }
    }

    /**
     * Supplies AudioPlayerUIViewModel, DynamicActivityViewModel and PodcastModuleViewModel with
     * the core's AudioPlayerHelper on each get.
     */
    private static final class AudioPlayerHelperProvider implements Provider<AudioPlayerHelper> {
      private final CoreComponent coreComponent;

      AudioPlayerHelperProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPlayerHelper get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper());
      }
    }

    /**
     * Supplies AudioPlayerUIViewModel and PodcastModuleViewModel with the core's Navigator.
     */
    private static final class NavigatorProvider implements Provider<Navigator> {
      private final CoreComponent coreComponent;

      NavigatorProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public Navigator get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.navigator());
      }
    }

    /**
     * Supplies KioskNarratedArticleViewModel, DynamicActivityViewModel and PodcastModuleViewModel
     * with the core's AudioPlayerManager.
     */
    private static final class AudioPlayerManagerProvider implements Provider<AudioPlayerManager> {
      private final CoreComponent coreComponent;

      AudioPlayerManagerProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPlayerManager get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerManager());
      }
    }

    /**
     * Read only by the login view model's factory; the inject methods call
     * coreComponent.authManager directly instead.
     */
    private static final class AuthManagerProvider implements Provider<AuthenticateManager> {
      private final CoreComponent coreComponent;

      AuthManagerProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AuthenticateManager get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.authManager());
      }
    }

    /**
     * Shared by the login, podcast-module and both consent view models, each of which reads
     * AppResources through this adapter.
     */
    private static final class AppResourcesProvider implements Provider<AppResources> {
      private final CoreComponent coreComponent;

      AppResourcesProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AppResources get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.appResources());
      }
    }

    /**
     * Feeds only StandardLoginFragmentViewModel; the fragments that need UserPreferences take it
     * directly from the core.
     */
    private static final class UserPrefsProvider implements Provider<UserPreferences> {
      private final CoreComponent coreComponent;

      UserPrefsProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public UserPreferences get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.userPrefs());
      }
    }

    /**
     * Feeds only PodcastModuleViewModel, returning the core's PodcastDaoHelper on each get.
     */
    private static final class PodcastDaoHelperProvider implements Provider<PodcastDaoHelper> {
      private final CoreComponent coreComponent;

      PodcastDaoHelperProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public PodcastDaoHelper get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.podcastDaoHelper());
      }
    }
  }
}
