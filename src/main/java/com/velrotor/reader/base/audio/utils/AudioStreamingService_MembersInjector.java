/*
 * Sets the three @Inject fields of AudioStreamingService from Dagger providers. When injectMembers
 * runs, it resolves each provider and hands the value to a static setter that writes the field
 * directly. This works because an @Inject lateinit property exposes its backing field with the
 * property's visibility.
 */
package com.velrotor.reader.base.audio.utils;

import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.navigator.Navigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioStreamingService_MembersInjector implements MembersInjector<AudioStreamingService> {
  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  /**
   * Only keeps the providers; nothing is resolved until injectMembers runs.
   */
  public AudioStreamingService_MembersInjector(Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<Navigator> navigatorProvider, Provider<AudioRepository> audioRepositoryProvider) {
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.navigatorProvider = navigatorProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  public static MembersInjector<AudioStreamingService> create(Provider<AudioPlayerHelper> audioPlayerHelperProvider, Provider<Navigator> navigatorProvider, Provider<AudioRepository> audioRepositoryProvider) {
    return new AudioStreamingService_MembersInjector(audioPlayerHelperProvider, navigatorProvider, audioRepositoryProvider);
  }

  @Override
  public void injectMembers(AudioStreamingService instance) {
    // Every call resolves all three providers again. The assignments do not depend on one another,
    // so their order does not matter.
    injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    injectNavigator(instance, navigatorProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
  }

  public static void injectAudioPlayerHelper(AudioStreamingService instance, AudioPlayerHelper audioPlayerHelper) {
    instance.audioPlayerHelper = audioPlayerHelper;
  }

  /**
   * Writing the field only initialises it; the service reads it later, when it builds its
   * notification.
   */
  public static void injectNavigator(AudioStreamingService instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectAudioRepository(AudioStreamingService instance, AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
