/*
 * Fills a splash screen activity's dependencies from eight providers held since construction. The
 * five fields inherited from the base activity are set through the base class's injector, then the
 * activity's own three fields are set through the static helpers below. Each call to
 * `injectMembers` asks every provider for a value exactly once, in a fixed order.
 */
package com.velrotor.reader;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashScreenActivity_MembersInjector implements MembersInjector<SplashScreenActivity> {
    private final Provider<AppPrefs> appPrefsProvider;
    private final Provider<AppPrefs> appPrefsProvider2;
    private final Provider<AppResources> appResourcesProvider;
    private final Provider<AppResources> appResourcesProvider2;
    private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;
    private final Provider<AudioRepository> audioRepositoryProvider;
    private final Provider<AudioRepository> audioRepositoryProvider2;
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    /**
     * The parameters arrive in a different order from the field declarations. Callers must keep
     * this positional order: three types appear twice (AppResources, AppPrefs, AudioRepository),
     * so swapping a pair would still compile but would route a value to the wrong field.
     */
    public SplashScreenActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactory, Provider<AppResources> appResources, Provider<AppPrefs> appPrefs, Provider<AudioPlayerHelper> audioPlayerHelper, Provider<AudioRepository> audioRepository, Provider<AudioRepository> audioRepository2, Provider<AppPrefs> appPrefs2, Provider<AppResources> appResources2) {
        this.viewModelFactoryProvider = viewModelFactory;
        this.appResourcesProvider = appResources;
        this.appPrefsProvider = appPrefs;
        this.audioPlayerHelperProvider = audioPlayerHelper;
        this.audioRepositoryProvider = audioRepository;
        this.audioRepositoryProvider2 = audioRepository2;
        this.appPrefsProvider2 = appPrefs2;
        this.appResourcesProvider2 = appResources2;
    }

    public static MembersInjector<SplashScreenActivity> create(Provider<ViewModelFactory> viewModelFactory, Provider<AppResources> appResources, Provider<AppPrefs> appPrefs, Provider<AudioPlayerHelper> audioPlayerHelper, Provider<AudioRepository> audioRepository, Provider<AudioRepository> audioRepository2, Provider<AppPrefs> appPrefs2, Provider<AppResources> appResources2) {
        return new SplashScreenActivity_MembersInjector(viewModelFactory, appResources, appPrefs, audioPlayerHelper, audioRepository, audioRepository2, appPrefs2, appResources2);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(SplashScreenActivity instance) {
        // Base-class fields are written first, then the subclass's own fields. Same-typed fields
        // draw from separate providers through separate `get()` calls, so base and subclass can
        // hold different instances unless those providers return a shared one.
        BaseKtActivity_MembersInjector.injectViewModelFactory(instance, this.viewModelFactoryProvider.get());
        BaseKtActivity_MembersInjector.injectAppResources(instance, this.appResourcesProvider.get());
        BaseKtActivity_MembersInjector.injectAppPrefs(instance, this.appPrefsProvider.get());
        BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, this.audioPlayerHelperProvider.get());
        BaseKtActivity_MembersInjector.injectAudioRepository(instance, this.audioRepositoryProvider.get());
        injectAudioRepository(instance, this.audioRepositoryProvider2.get());
        injectAppPrefs(instance, this.appPrefsProvider2.get());
        injectAppResources(instance, this.appResourcesProvider2.get());
    }

    /**
     * Static and field-writing, so any injector in this package can set the value directly. It
     * needs `audioRepository` to be visible from this package, and it replaces whatever the field
     * held before.
     */
    public static void injectAudioRepository(SplashScreenActivity instance, AudioRepository audioRepository) {
        instance.audioRepository = audioRepository;
    }

    public static void injectAppPrefs(SplashScreenActivity instance, AppPrefs appPrefs) {
        instance.appPrefs = appPrefs;
    }

    public static void injectAppResources(SplashScreenActivity instance, AppResources appResources) {
        instance.appResources = appResources;
    }
}
