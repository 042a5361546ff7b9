/*
 * Fills a KioskNarratedArticleFragment's injected fields under Dagger's MembersInjector contract.
 * The two base-fragment fields are set through BaseFragment_MembersInjector, and then the audio
 * helper field is set directly. Every injectMembers call asks each provider for a value; whether
 * that value is new or shared depends on the provider's binding.
 */
package com.velrotor.reader.audio.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.di.factory.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KioskNarratedArticleFragment_MembersInjector implements MembersInjector<KioskNarratedArticleFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  public KioskNarratedArticleFragment_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
  }

  /**
   * Same as the constructor, exposed as a static factory.
   */
  public static MembersInjector<KioskNarratedArticleFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider) {
    return new KioskNarratedArticleFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, audioPlayerHelperProvider);
  }

  @Override
  public void injectMembers(KioskNarratedArticleFragment instance) {
    // Base-class fields are set before the fragment's own field.
    BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
  }

  /**
   * Assigns the field directly, so audioPlayerHelper must be accessible from this package.
   */
  public static void injectAudioPlayerHelper(KioskNarratedArticleFragment instance,
      AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }
}
