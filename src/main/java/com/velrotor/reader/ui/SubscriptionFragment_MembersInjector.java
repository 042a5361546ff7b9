/*
 * Fills the injected fields of a SubscriptionFragment from four Dagger providers. injectMembers
 * first sets the two fields the base fragment declares, through BaseFragment_MembersInjector, and
 * then the fragment's own authenticateManager and userPrefs. Each call asks every provider for a
 * value, so what the fragment receives depends on how each binding is scoped.
 */
package com.velrotor.reader.ui;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseFragment_MembersInjector;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubscriptionFragment_MembersInjector implements MembersInjector<SubscriptionFragment> {
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    private final Provider<AppResources> appResourcesProvider;

    private final Provider<AuthenticateManager> authenticateManagerProvider;

    private final Provider<UserPreferences> userPrefsProvider;

    public SubscriptionFragment_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AuthenticateManager> authenticateManagerProvider, Provider<UserPreferences> userPrefsProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.appResourcesProvider = appResourcesProvider;
        this.authenticateManagerProvider = authenticateManagerProvider;
        this.userPrefsProvider = userPrefsProvider;
    }

    /**
     * Factory used by the component; the four providers are kept as given and only read when
     * injectMembers runs.
     */
    public static MembersInjector<SubscriptionFragment> create(Provider<ViewModelFactory> viewModelFactoryProvider, Provider<AppResources> appResourcesProvider, Provider<AuthenticateManager> authenticateManagerProvider, Provider<UserPreferences> userPrefsProvider) {
        return new SubscriptionFragment_MembersInjector(viewModelFactoryProvider, appResourcesProvider, authenticateManagerProvider, userPrefsProvider);
    }

    @Override
    public void injectMembers(SubscriptionFragment instance) {
        BaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
        BaseFragment_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
        injectAuthenticateManager(instance, authenticateManagerProvider.get());
        injectUserPrefs(instance, userPrefsProvider.get());
    }

    /**
     * Static so that a single field can be set without an injector instance. It writes the field
     * directly, so the field cannot be private.
     */
    public static void injectAuthenticateManager(SubscriptionFragment instance, AuthenticateManager authenticateManager) {
        instance.authenticateManager = authenticateManager;
    }

    public static void injectUserPrefs(SubscriptionFragment instance, UserPreferences userPrefs) {
        instance.userPrefs = userPrefs;
    }
}
