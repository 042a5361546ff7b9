/*
 * Binds ViewModelFactory as the ViewModelProvider.Factory that Dagger injects wherever that
 * interface is requested.
 */
package com.velrotor.reader.base.di.factory

import androidx.lifecycle.ViewModelProvider

import dagger.Binds
import dagger.Module

@Module
abstract class ViewModelFactoryModule {

    @Binds
    @Suppress("UNUSED")
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory
}
