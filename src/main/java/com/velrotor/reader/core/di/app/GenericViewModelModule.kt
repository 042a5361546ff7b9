/*
 * Contributes view-model classes to a Dagger multibound map, with each entry keyed by the class
 * named in @ViewModelKey and typed as BaseViewModel<*>. The module is abstract because @Binds
 * methods have no body. Dagger wires each concrete view model into the map for GenericComponent,
 * so each one must itself be injectable.
 */
package com.velrotor.reader.core.di.app

import com.velrotor.reader.DynamicActivityViewModel
import com.velrotor.reader.audio.ui.KioskNarratedArticleViewModel
import com.velrotor.reader.base.di.factory.CoreViewModelModule
import com.velrotor.reader.base.di.factory.ViewModelKey
import com.velrotor.reader.login.StandardLoginFragmentViewModel
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewModel
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel
import com.velrotor.reader.ui.tracking.consent.ConsentSharedViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class GenericViewModelModule : CoreViewModelModule() {

    /**
     * Adding another view model means one more method in this shape; Dagger rejects two entries
     * with the same key when it generates code.
     */
    @Binds
    @IntoMap
    @ViewModelKey(PodcastModuleViewModel::class)
    internal abstract fun bindPodcastModuleViewModel(podcastModuleViewModel: PodcastModuleViewModel): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(DynamicActivityViewModel::class)
    internal abstract fun bindDynamicActivityViewModel(dynamicActivityViewModel: DynamicActivityViewModel): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(KioskNarratedArticleViewModel::class)
    internal abstract fun bindKioskAudioViewModel(kioskNarratedArticleViewModel: KioskNarratedArticleViewModel): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(ConsentSharedViewModel::class)
    internal abstract fun bindConsentSharedViewModel(consentSharedViewModel: ConsentSharedViewModel): BaseViewModel<*>

    /**
     * This uses a separate key from ConsentSharedViewModel's, so the two are distinct map entries.
     */
    @Binds
    @IntoMap
    @ViewModelKey(Consent3SharedViewModel::class)
    internal abstract fun bindConsent3SharedViewModel(consent3SharedViewModel: Consent3SharedViewModel): BaseViewModel<*>

    @Binds
    @IntoMap
    @ViewModelKey(StandardLoginFragmentViewModel::class)
    internal abstract fun bindStandardLoginFragmentViewModel(standardLoginFragmentViewModel: StandardLoginFragmentViewModel): BaseViewModel<*>
}
