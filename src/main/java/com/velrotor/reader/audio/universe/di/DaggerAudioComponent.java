/*
 * Builds the audio feature's Dagger component on top of a CoreComponent, which supplies every
 * shared service. The Builder requires the core component before build. AudioComponentImpl then
 * wires everything once in its constructor: thin providers that ask the core component on each
 * get, five view model providers keyed by class in a map, and a ViewModelFactory over that map
 * that SingleCheck caches. The inject methods for three activities and three fragments write that
 * one cached ViewModelFactory into each target, along with services read straight from the core
 * component.
 */
package com.velrotor.reader.audio.universe.di;

import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.audio.universe.AudioUniverseActivity_MembersInjector;
import com.velrotor.reader.audio.universe.AudioUniverseFragment;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel;
import com.velrotor.reader.audio.universe.AudioUniverseViewModel_Factory;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewViewModel_Factory;
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment;
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment_MembersInjector;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel;
import com.velrotor.reader.audio.universe.queue.AudioQueueViewModel_Factory;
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
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.di.factory.ViewModelFactory_Factory;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.preferences.AudioPreferences;

import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

/**
 * Holds no state and cannot be instantiated, so builder() is the only entry point. The unchecked
 * and rawtypes warnings are silenced for the raw Provider casts in the view model map.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAudioComponent {
  private DaggerAudioComponent() {
  }

  // Each call returns a fresh Builder, so separate builds yield separate components, each with its
  // own cached ViewModelFactory.
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Stays null until coreComponent is called, and build checks it.
     */
    private CoreComponent coreComponent;

    private Builder() {
    }

    /**
     * Rejects null at once with a NullPointerException from checkNotNull, so a null core component
     * fails here rather than in build. A second call replaces the earlier value.
     */
    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    /**
     * Throws an IllegalStateException naming CoreComponent if coreComponent was never called.
     * Otherwise every call makes a new AudioComponentImpl and so a new ViewModelFactory cache.
     */
    public AudioComponent build() {
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new AudioComponentImpl(coreComponent);
    }
  }

  // Keeps the core component for the inject helpers and for the providers built in initialize.
  // Every provider field is assigned once, during construction.
  private static final class AudioComponentImpl implements AudioComponent {
    private final CoreComponent coreComponent;

    private final AudioComponentImpl audioComponentImpl = this;

    /**
     * The core-backed providers for repository, helper, navigator, preferences, resources, manager
     * and DAO helper keep no instance. Each get calls the matching CoreComponent method again, so
     * view models receive whatever the core component returns at that moment.
     */
    private Provider<AudioRepository> audioRepositoryProvider;

    private Provider<AudioPlayerHelper> audioPlayerHelperProvider;

    private Provider<Navigator> navigatorProvider;

    private Provider<AudioPlayerUIViewModel> audioPlayerUIViewModelProvider;

    private Provider<AudioPreferences> audioPrefsProvider;

    private Provider<AppResources> appResourcesProvider;

    private Provider<AudioUniverseViewModel> audioUniverseViewModelProvider;

    private Provider<AudioPlayerManager> audioPlayerManagerProvider;

    private Provider<PodcastDaoHelper> podcastDaoHelperProvider;

    private Provider<PodcastOverviewViewModel> podcastOverviewViewModelProvider;

    private Provider<AudioQueueViewModel> audioQueueViewModelProvider;

    /**
     * Maps each view model class to its provider, and only viewModelFactoryProvider reads it.
     */
    private Provider viewModelMapProvider;

    /**
     * Wrapped in SingleCheck, so every inject call on this component receives the same
     * ViewModelFactory instance.
     */
    private Provider<ViewModelFactory> viewModelFactoryProvider;

    /**
     * Stores the core component before initialize runs, and initialize hands the same object to
     * each core-backed provider.
     */
    private AudioComponentImpl(CoreComponent coreComponentParam) {
      this.coreComponent = coreComponentParam;
      initialize(coreComponentParam);

    }

    /**
     * Order matters here. Each *_Factory.create call reads the provider fields at the moment it
     * runs, so any field used as an argument must be assigned on an earlier line. Moving the
     * navigatorProvider assignment after the AudioPlayerUIViewModel factory, for example, would
     * pass that factory null.
     */
    private void initialize(final CoreComponent coreComponentParam) {
      this.audioRepositoryProvider = new AudioRepositoryProvider(coreComponentParam);
      this.audioPlayerHelperProvider = new AudioPlayerHelperProvider(coreComponentParam);
      this.navigatorProvider = new NavigatorProvider(coreComponentParam);
      // Uses the repository, helper and navigator providers assigned on the three lines above.
      this.audioPlayerUIViewModelProvider = AudioPlayerUIViewModel_Factory.create(audioRepositoryProvider, audioPlayerHelperProvider, navigatorProvider);
      this.audioPrefsProvider = new AudioPrefsProvider(coreComponentParam);
      this.appResourcesProvider = new AppResourcesProvider(coreComponentParam);
      this.audioUniverseViewModelProvider = AudioUniverseViewModel_Factory.create(audioRepositoryProvider, audioPrefsProvider, appResourcesProvider, navigatorProvider);
      this.audioPlayerManagerProvider = new AudioPlayerManagerProvider(coreComponentParam);
      this.podcastDaoHelperProvider = new PodcastDaoHelperProvider(coreComponentParam);
      // Takes six providers, including the manager and DAO helper providers from the two lines
      // above, so those assignments must stay before it.
      this.podcastOverviewViewModelProvider = PodcastOverviewViewModel_Factory.create(appResourcesProvider, audioPlayerManagerProvider, audioPlayerHelperProvider, podcastDaoHelperProvider, navigatorProvider, audioPrefsProvider);
      // Reuses the same repository, preferences, helper and manager provider objects as the other
      // view models, so no core-backed provider is built twice.
      this.audioQueueViewModelProvider = AudioQueueViewModel_Factory.create(appResourcesProvider, audioPrefsProvider, audioRepositoryProvider, audioPlayerHelperProvider, audioPlayerManagerProvider);
      // The size hint 5 matches the five entries. Adding a view model means adding an entry here
      // and raising the hint. FloatingAudioPlayerViewModel takes no dependencies, so its factory
      // is built inline.
      // Each typed provider is cast to the raw Provider, as in DaggerGenericComponent, to fit the
      // untyped builder's Provider<Object>.
      this.viewModelMapProvider = MapProviderFactory.builder(5).put(AudioPlayerUIViewModel.class, (Provider) audioPlayerUIViewModelProvider).put(FloatingAudioPlayerViewModel.class, (Provider) FloatingAudioPlayerViewModel_Factory.create()).put(AudioUniverseViewModel.class, (Provider) audioUniverseViewModelProvider).put(PodcastOverviewViewModel.class, (Provider) podcastOverviewViewModelProvider).put(AudioQueueViewModel.class, (Provider) audioQueueViewModelProvider).build();
      // The only cached binding in the component. Every other value is fetched again from its
      // provider or from the core component each time it is needed.
      this.viewModelFactoryProvider = SingleCheck.provider(ViewModelFactory_Factory.create(viewModelMapProvider));
    }

    /**
     * Each public inject method only delegates to a private helper that fills the target's fields.
     * The instance the helper returns is discarded.
     */
    @Override
    public void inject(AudioUniverseActivity activity) {
      injectAudioUniverseActivity(activity);
    }

    @Override
    public void inject(PodcastOverviewActivity activity) {
      injectPodcastOverviewActivity(activity);
    }

    @Override
    public void inject(AudioQueueActivity activity) {
      injectAudioQueueActivity(activity);
    }

    @Override
    public void inject(AudioUniverseFragment fragment) {
      injectAudioUniverseFragment(fragment);
    }

    @Override
    public void inject(PodcastOverviewFragment fragment) {
      injectPodcastOverviewFragment(fragment);
    }

    @Override
    public void inject(AudioQueueFragment fragment) {
      injectAudioQueueFragment(fragment);
    }

    /**
     * Unlike the other two activity helpers, this one also sets the navigator, through
     * AudioUniverseActivity_MembersInjector's static method. The services come straight from
     * coreComponent rather than from the provider fields. checkNotNullFromComponent throws a
     * NullPointerException when the core component returns null, leaving the fields before it
     * already set.
     */
    private AudioUniverseActivity injectAudioUniverseActivity(AudioUniverseActivity instance) {
      // The view model factory is the only value taken from a provider field of this component,
      // and it is the shared cached one.
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      AudioUniverseActivity_MembersInjector.injectNavigator(instance, Preconditions.checkNotNullFromComponent(coreComponent.navigator()));
      return instance;
    }

    /**
     * Fills the same five base fields as the universe activity but sets no navigator.
     */
    private PodcastOverviewActivity injectPodcastOverviewActivity(PodcastOverviewActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    private AudioQueueActivity injectAudioQueueActivity(AudioQueueActivity instance) {
      BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseKtActivity_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      BaseKtActivity_MembersInjector.injectAppPrefs(instance, Preconditions.checkNotNullFromComponent(coreComponent.appPrefs()));
      BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      BaseKtActivity_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      return instance;
    }

    /**
     * Fragments receive only the view model factory and app resources, through BaseFragment's
     * helpers.
     */
    private AudioUniverseFragment injectAudioUniverseFragment(AudioUniverseFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      return instance;
    }

    private PodcastOverviewFragment injectPodcastOverviewFragment(PodcastOverviewFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      return instance;
    }

    /**
     * After the two base fragment fields, adds the repository and player helper that
     * AudioQueueFragment declares itself.
     */
    private AudioQueueFragment injectAudioQueueFragment(AudioQueueFragment instance) {
      BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      BaseFragment_MembersInjector.injectAppResources(instance, Preconditions.checkNotNullFromComponent(coreComponent.appResources()));
      AudioQueueFragment_MembersInjector.injectAudioRepository(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioRepository()));
      AudioQueueFragment_MembersInjector.injectAudioPlayerHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.audioPlayerHelper()));
      return instance;
    }

    /**
     * Each nested provider holds only the core component. It calls the core component on every get
     * and checks that the result is not null, and none of them caches.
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
     * Reads coreComponent.audioPrefs, not appPrefs, and feeds the AudioPreferences taken by the
     * universe, podcast overview and queue view models.
     */
    private static final class AudioPrefsProvider implements Provider<AudioPreferences> {
      private final CoreComponent coreComponent;

      AudioPrefsProvider(CoreComponent coreComponent) {
        this.coreComponent = coreComponent;
      }

      @Override
      public AudioPreferences get() {
        return Preconditions.checkNotNullFromComponent(coreComponent.audioPrefs());
      }
    }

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
     * Supplies the manager passed to the podcast overview and audio queue view models.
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
     * Supplies the DAO helper, which only the podcast overview view model takes.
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
