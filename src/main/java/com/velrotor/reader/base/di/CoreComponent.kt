/*
 * Application-wide singleton Dagger graph, built from the Application instance alone and assembled
 * from the core, network, audio and view-model modules. The inject methods fill the @Inject fields
 * of classes the framework creates, such as services, a broadcast receiver and the bottom sheet,
 * because Dagger cannot construct them. The provision methods are all that dependent components
 * such as AudioComponent can see, so a binding not listed here stays private to this graph.
 * CoreComponentWrapper builds this graph once and hands it to those components.
 */
package com.velrotor.reader.base.di

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService
import com.velrotor.reader.base.audio.download.AudioDownloadService
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.audio.utils.AudioStreamingService
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.di.factory.CoreViewModelModule
import com.velrotor.reader.base.di.factory.ViewModelFactoryModule
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.AutoDownloadReceiver
import com.velrotor.reader.base.network.DownloadJobService
import com.velrotor.reader.base.network.DownloadService
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.VolatileResources
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import retrofit2.Retrofit

@Singleton
@Component(
        modules = [
            CoreModule::class,
            CoreNetworkModule::class,
            CoreAudioModule::class,
            CoreViewModelModule::class,
            ViewModelFactoryModule::class
        ]
)
interface CoreComponent {
    fun inject(application: Application)
    fun inject(autoDownloadReceiver: AutoDownloadReceiver)
    fun inject(audioDownloadService: AudioDownloadService)
    fun inject(audioDownloadQueueService: AudioDownloadQueueService)
    fun inject(audioStreamingService: AudioStreamingService)
    fun inject(audioPlayerUIBottomSheet: AudioPlayerUIBottomSheet)
    fun inject(downloadJobService: DownloadJobService)
    fun inject(downloadService: DownloadService)

    /**
     * Each provision method exposes one binding to dependent components, and removing one breaks
     * every component that injects that type.
     */
    fun userPrefs(): UserPreferences
    fun appPrefs(): AppPrefs
    fun audioPrefs(): AudioPreferences
    fun retrofitBuilder(): Retrofit.Builder
    fun appResources(): AppResources
    fun volatileResources(): VolatileResources
    fun databaseHelper(): DatabaseHelper
    fun podcastDaoHelper(): PodcastDaoHelper
    fun authManager(): AuthenticateManager
    fun contentApi(): ContentApi
    fun cacheApi(): CacheApi
    fun navigator(): Navigator
    fun audioPlayerManager(): AudioPlayerManager
    fun audioRepository(): AudioRepository
    fun audioPlayerHelper(): AudioPlayerHelper
    fun audioDownloadTracker(): AudioDownloadTracker
    fun application(): Application
    fun cache(): Cache
    fun viewModelFactory(): ViewModelProvider.Factory

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder
        fun build(): CoreComponent
    }
}
