/*
 * Declares how the app-wide services are obtained. Some are constructed from the Application:
 * VolatileResources, AppResources, AudioPreferences, Navigator and the Room database. Others come
 * from static accessors: DatabaseHelper, Storage and AppPrefs. Every binding is @Singleton, so
 * within one component each is created once and then shared.
 */
package com.velrotor.reader.base.di

import android.app.Application
import com.squareup.moshi.Moshi
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.base.utils.storage.Storage
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class CoreModule {

    /**
     * AppResources below takes this instance, so both see the same VolatileResources.
     */
    @Provides
    @Singleton
    fun provideVolatileResources(application: Application): VolatileResources = VolatileResources(application)

    @Provides
    @Singleton
    fun provideAppResources(application: Application, volatileResources: VolatileResources): AppResources =
        AppResources(application, volatileResources)

    @Provides
    @Singleton
    fun provideAudioPreferences(application: Application): AudioPreferences = AudioPreferences(application)

    @Provides
    @Singleton
    fun provideDatabaseHelper(): DatabaseHelper = DatabaseHelper.getDatabaseHelper()

    @Provides
    @Singleton
    fun provideRoomDatabase(application: Application): VelrotorDatabase = VelrotorDatabase.create(application)

    @Provides
    @Singleton
    fun provideStorage(): Storage = Storage.getInstance()

    /**
     * This one mutable builder goes to every consumer, so an adapter one of them adds is present
     * for every later build. For example, CoreNetworkModule appends KotlinJsonAdapterFactory to
     * it.
     */
    @Provides
    @Singleton
    fun provideMoshiBuilder(): Moshi.Builder = Moshi.Builder()

    @Provides
    @Singleton
    fun provideAppPref(): AppPrefs = AppPrefs.instance()

    @Provides
    @Singleton
    fun provideNavigator(application: Application): Navigator = Navigator(application)

    @Provides
    @Singleton
    fun provideUserPreferences(): UserPreferences = UserPreferences()
}
