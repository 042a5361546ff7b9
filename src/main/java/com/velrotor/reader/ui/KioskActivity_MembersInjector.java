/*
 * Fills the injectable fields of a KioskActivity from seven Providers held since construction.
 * injectMembers first passes five values to the base-activity injector, then sets the activity's
 * own teaserRepository and audioRepository fields. The create factory and the constructor take the
 * providers in the same positional order, so callers must pass them in exactly that order; the two
 * AudioRepository parameters share a type, and swapping them would not fail to compile.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.preferences.AppPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KioskActivity_MembersInjector implements MembersInjector<KioskActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<TeaserRepository> teaserRepositoryProvider;

  /**
   * Separate from audioRepositoryProvider: that one feeds the base-class field, this one feeds
   * KioskActivity's own audioRepository field. Whether both yield the same instance depends on how
   * each Provider is bound.
   */
  private final Provider<AudioRepository> audioRepositoryProvider2;

  public KioskActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<TeaserRepository> teaserRepositoryProvider,
      Provider<AudioRepository> audioRepositoryProvider2) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.teaserRepositoryProvider = teaserRepositoryProvider;
    this.audioRepositoryProvider2 = audioRepositoryProvider2;
  }

  public static MembersInjector<KioskActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<TeaserRepository> teaserRepositoryProvider,
      Provider<AudioRepository> audioRepositoryProvider2) {
    return new KioskActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, appPrefsProvider, audioPlayerHelperProvider, audioRepositoryProvider, teaserRepositoryProvider, audioRepositoryProvider2);
  }

  /**
   * Each Provider's get() is called once per injection. Base-class fields are set before the
   * subclass's own fields.
   */
  @Override
  public void injectMembers(KioskActivity instance) {
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAppPrefs(instance, appPrefsProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    injectTeaserRepository(instance, teaserRepositoryProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider2.get());
  }

  /**
   * Assigns the field directly, so KioskActivity.teaserRepository must be visible from this
   * package and cannot be private.
   */
  public static void injectTeaserRepository(KioskActivity instance,
      TeaserRepository teaserRepository) {
    instance.teaserRepository = teaserRepository;
  }

  /**
   * Sets the subclass's audioRepository field, not the one of the same type that
   * BaseKtActivity_MembersInjector sets.
   */
  public static void injectAudioRepository(KioskActivity instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
