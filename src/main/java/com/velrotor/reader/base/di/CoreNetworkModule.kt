/*
 * Wires the networking stack, starting from one OkHttpClient taken from OkHttpFactory. A
 * Retrofit.Builder is configured with the server base URL, a scalars converter, a Moshi JSON
 * converter and an RxJava 3 call adapter. ContentApi, CacheApi and AuthenticateApi are each
 * created from that builder. Converters are tried in order, so String bodies are handled as plain
 * text before Moshi sees them. AppPrefs.noCache is read once, when the singleton builder is first
 * provided, so changing that setting later does not affect the client already chosen.
 */
package com.velrotor.reader.base.di

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.network.OkHttpFactory
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.preferences.AppPrefs
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/** The APIs call full URLs built by URLHelper, so the base URL only fills Retrofit's slot. */
@Module
class CoreNetworkModule {

    /**
     * Returns the client held by OkHttpFactory; this module adds no interceptors or settings of
     * its own.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpFactory.client

    /** With the debug setting "no cache" the answers bypass the HTTP cache. */
    @Provides
    @Singleton
    fun provideRetrofitBase(okHttpClient: OkHttpClient, appResources: AppResources, moshiBuilder: Moshi.Builder,
                            appPrefs: AppPrefs): Retrofit.Builder =
        Retrofit.Builder()
            .baseUrl(URLHelper.getServerBaseUrl() + "/")
            .client(if (appPrefs.noCache) okHttpClient.newBuilder().cache(null).build() else okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshiBuilder.addLast(KotlinJsonAdapterFactory()).build()))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())

    /**
     * Each API builds its own Retrofit from the shared, already configured builder. So ContentApi,
     * CacheApi and AuthenticateApi share the client, converters and call adapter.
     */
    @Provides
    @Singleton
    fun provideContentApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): ContentApi =
        retrofitBuilder.build().create(ContentApi::class.java)

    @Provides
    @Singleton
    fun provideCacheApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): CacheApi =
        retrofitBuilder.build().create(CacheApi::class.java)

    @Provides
    @Singleton
    fun provideAuthenticateApi(retrofitBuilder: Retrofit.Builder, appResources: AppResources): AuthenticateApi =
        retrofitBuilder.build().create(AuthenticateApi::class.java)
}
