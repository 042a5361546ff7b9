/*
 * Lazily builds and holds one GenericComponent for the process, using double-checked locking on a
 * volatile reference.
 */
package com.velrotor.reader.core.di.app

import android.app.Application

import com.velrotor.reader.base.di.CoreComponentWrapper

class GenericComponentWrapper private constructor() {

    private var genericComponent: GenericComponent? = null

    private fun initializeAppComponent(app: Application) {
        genericComponent = DaggerGenericComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(app))
            .build()
    }

    companion object {
        @Volatile
        private var genericComponentWrapper: GenericComponentWrapper? = null

        fun getInstance(app: Application): GenericComponentWrapper =
            genericComponentWrapper ?: synchronized(GenericComponentWrapper::class) {
                // The component is built before the wrapper is published, so the non-null
                // assertion in getGenericComponent holds; if building throws, nothing is stored
                // and the next call retries. The app argument matters only on the first successful
                // call.
                genericComponentWrapper ?: GenericComponentWrapper().also {
                    it.initializeAppComponent(app)
                    genericComponentWrapper = it
                }
            }

        fun getGenericComponent(app: Application): GenericComponent {
            return getInstance(app).genericComponent!!
        }
    }
}
