/*
 * Supplies the DefaultDataSourceFactory by calling provideDefaultDataSourceFactory on a stored
 * CoreAudioModule. The constructor keeps the module, the Application provider and the audio
 * OkHttpClient provider. get() resolves both and goes through the static method, which calls the
 * module and rejects a null result.
 */
package com.velrotor.reader.base.di;

import android.app.Application;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreAudioModule_ProvideDefaultDataSourceFactoryFactory implements Factory<DefaultDataSourceFactory> {
  private final CoreAudioModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Provides the audio client whose timeouts and redirect flag the module copies.
   */
  private final Provider<OkHttpClient> audioHttpClientProvider;

  public CoreAudioModule_ProvideDefaultDataSourceFactoryFactory(CoreAudioModule module, Provider<Application> applicationProvider, Provider<OkHttpClient> audioHttpClientProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.audioHttpClientProvider = audioHttpClientProvider;
  }

  @Override
  public DefaultDataSourceFactory get() {
    // Each call resolves both providers and builds a new factory from the client's current
    // settings.
    return provideDefaultDataSourceFactory(module, applicationProvider.get(), audioHttpClientProvider.get());
  }

  public static CoreAudioModule_ProvideDefaultDataSourceFactoryFactory create(CoreAudioModule module, Provider<Application> applicationProvider, Provider<OkHttpClient> audioHttpClientProvider) {
    return new CoreAudioModule_ProvideDefaultDataSourceFactoryFactory(module, applicationProvider, audioHttpClientProvider);
  }

  public static DefaultDataSourceFactory provideDefaultDataSourceFactory(CoreAudioModule instance, Application application, OkHttpClient audioHttpClient) {
    // Throws when the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideDefaultDataSourceFactory(application, audioHttpClient));
  }
}
