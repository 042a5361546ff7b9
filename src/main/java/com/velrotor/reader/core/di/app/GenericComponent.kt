/*
 * Declares an application-wide Dagger component built on top of CoreComponent. It re-exposes
 * selected objects from CoreComponent, adds the view-model bindings from its two modules, and
 * injects the listed activities, fragments and receiver. Dagger generates DaggerGenericComponent
 * from this interface, and GenericComponentWrapper builds one instance of it from the
 * CoreComponent it supplies. Provision methods hand ready objects to any holder of the component,
 * while each inject method fills the @Inject members of an object the platform has already
 * created. Every type requested here must be bound by CoreComponent's provision methods or by the
 * two modules, or Dagger rejects the component when generating code.
 */
package com.velrotor.reader.core.di.app

import android.app.Application

import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.DebugSettingsActivity
import com.velrotor.reader.DynamicActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.ForegroundBackgroundListener
import com.velrotor.reader.ImageGalleryActivity
import com.velrotor.reader.SplashScreenActivity
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.VersionActivity
import com.velrotor.reader.audio.ui.KioskNarratedArticleFragment
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.di.factory.ViewModelFactoryModule
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.AutoDownloadReceiver
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.fragments.DebugSettingsFragment
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.ui.BookmarksActivity
import com.velrotor.reader.ui.BuyFragment
import com.velrotor.reader.ui.GridActivity
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.LibraryActivity
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.PagesOverviewActivity
import com.velrotor.reader.ui.RssActivity
import com.velrotor.reader.ui.RssDetailActivity
import com.velrotor.reader.ui.SectionsOverviewActivity
import com.velrotor.reader.ui.SettingsActivity
import com.velrotor.reader.ui.SubscriptionFragment
import com.velrotor.reader.ui.VoucherFragment
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.YoutubeOverviewActivity
import com.velrotor.reader.ui.fragment.LibraryFragment
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment

import dagger.Component

import retrofit2.Retrofit

@GenericScope
@Component(dependencies = [CoreComponent::class], modules = [
    GenericViewModelModule::class,
    ViewModelFactoryModule::class
])
/**
 * With CoreComponent as a dependency rather than a parent, this component sees only
 * CoreComponent's provision methods, not its modules, so each re-exported type below must also be
 * exposed there.
 */
interface GenericComponent {

    // Classes from CoreComponent available for use anywhere elsewhere in the app
    fun application(): Application
    /**
     * Each of these methods forwards to the matching CoreComponent binding; whether repeated calls
     * return the same object depends on how that binding is scoped there.
     */
    fun appResources(): AppResources
    fun volatileResources(): VolatileResources
    /**
     * AppPrefs also keeps its own static instance reachable through AppPrefs.instance(); any
     * AppPrefs object reads and writes the same preferences file, since every access resolves it
     * by name.
     */
    fun appPrefs(): AppPrefs
    fun userPrefs(): UserPreferences
    fun audioPrefs(): AudioPreferences
    fun cache(): Cache
    fun foregroundBackgroundListener(): ForegroundBackgroundListener
    fun navigator(): Navigator
    fun databaseHelper(): DatabaseHelper
    fun cacheApi(): CacheApi
    fun contentApi(): ContentApi
    fun kioskRepository(): KioskRepository
    fun audioPlayerHelper(): AudioPlayerHelper
    fun audioPlayerManager(): AudioPlayerManager
    fun podcastDaoHelper(): PodcastDaoHelper
    fun authenticateManager(): AuthenticateManager

    // Any other classes you would like to reuse
    fun retrofitBuilder(): Retrofit.Builder

    // Activities and other classes to be injected, and their objects can obviously not be provided here.
    fun inject(target: ArchiveSearchActivity)
    fun inject(target: DebugSettingsActivity)
    fun inject(target: DynamicActivity)
    fun inject(target: DynamicArticleActivity)
    fun inject(target: ImageGalleryActivity)
    fun inject(target: SplashScreenActivity)
    fun inject(target: SpreadActivity)
    fun inject(target: VersionActivity)
    fun inject(target: KioskNarratedArticleFragment)
    fun inject(target: AutoDownloadReceiver)
    fun inject(target: DebugSettingsFragment)
    fun inject(target: StandardLoginFragment)
    fun inject(target: ArticlesActivity)
    fun inject(target: BookmarksActivity)
    fun inject(target: BuyFragment)
    fun inject(target: GridActivity)
    fun inject(target: KioskActivity)
    fun inject(target: LibraryActivity)
    fun inject(target: LoginBuyActivity)
    fun inject(target: PagesOverviewActivity)
    fun inject(target: RssActivity)
    fun inject(target: RssDetailActivity)
    fun inject(target: SectionsOverviewActivity)
    fun inject(target: SettingsActivity)
    fun inject(target: SubscriptionFragment)
    fun inject(target: VoucherFragment)
    fun inject(target: WebActivity)
    fun inject(target: YoutubeOverviewActivity)
    fun inject(target: LibraryFragment)
    fun inject(target: KioskContentFragment)
    fun inject(target: KioskGridFragment)
}
