/*
 * Dagger module that provides the audio stack as singletons: a database provider, a cache in the
 * files directory, an HTTP client without its own cache, a data source factory, and a download
 * manager. The cache and the download manager receive the same database provider. The download
 * manager writes into the provided Cache.
 */
package com.velrotor.reader.base.di

import android.app.Application
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.preferences.UserPreferences
import dagger.Module
import dagger.Provides
import java.io.File
import java.util.concurrent.Executors
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * Audio streaming and downloads share one cache. It never evicts, because downloaded episodes
 * live in it.
 */
@Module
class CoreAudioModule {

    /**
     * provideAudioCache and provideAudioDownloadManager both receive this one instance.
     */
    @Provides
    @Singleton
    fun provideAudioDatabaseProvider(application: Application): DatabaseProvider =
        StandaloneDatabaseProvider(application)

    @Provides
    @Singleton
    fun provideAudioCache(appResources: AppResources, databaseProvider: DatabaseProvider): Cache =
        SimpleCache(File(com.velrotor.reader.Application.getAppContext().filesDir, AUDIO_CACHE_DIR), NoOpCacheEvictor(), databaseProvider)

    /** Audio bytes go to the player's cache, never to the HTTP cache of the shared client. */
    @Provides
    @Singleton
    fun getAudioHttpClient(okHttpClient: OkHttpClient, userPreferences: UserPreferences): OkHttpClient =
        okHttpClient.newBuilder().cache(null).build()

    /**
     * Only the timeouts and the redirect flag are copied from the client; requests are made by
     * DefaultHttpDataSource, not by OkHttp. DefaultDataSourceFactory passes http(s) URIs to it and
     * handles local URIs itself.
     */
    @Provides
    @Singleton
    fun provideDefaultDataSourceFactory(application: Application, audioHttpClient: OkHttpClient): DefaultDataSourceFactory =
        DefaultDataSourceFactory(
            application,
            DefaultHttpDataSource.Factory()
                .setConnectTimeoutMs(audioHttpClient.connectTimeoutMillis)
                .setReadTimeoutMs(audioHttpClient.readTimeoutMillis)
                .setAllowCrossProtocolRedirects(audioHttpClient.followSslRedirects)
        )

    /**
     * Download work runs on a fixed pool of two threads.
     */
    @Provides
    @Singleton
    fun provideAudioDownloadManager(
        application: Application,
        databaseProvider: DatabaseProvider,
        audioCache: Cache,
        dataSourceFactory: DefaultDataSourceFactory
    ): DownloadManager =
        DownloadManager(application, databaseProvider, audioCache, dataSourceFactory, Executors.newFixedThreadPool(2))

    companion object {
        // Name of the folder under filesDir that holds the audio cache.
        const val AUDIO_CACHE_DIR = "audio_cache"
    }
}
