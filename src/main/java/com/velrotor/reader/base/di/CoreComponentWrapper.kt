package com.velrotor.reader.base.di

import android.app.Application

class CoreComponentWrapper private constructor() {
    private var coreComponent: CoreComponent? = null

    private fun initializeAppComponent(app: Application) {
        coreComponent = DaggerCoreComponent.builder()
                .application(app)
                .build()
    }

    companion object {
        @Volatile
        private var coreComponentWrapper: CoreComponentWrapper? = null

        /**
         * The first call's Application builds the component; any later argument is ignored.
         */
        fun getInstance(app: Application): CoreComponentWrapper {
            if (coreComponentWrapper == null) {
                // Checked again inside the lock so two first calls cannot build two graphs. The
                // wrapper is published only once its component is built.
                synchronized(CoreComponentWrapper::class) {
                    if (coreComponentWrapper == null) {
                        coreComponentWrapper = CoreComponentWrapper().apply { initializeAppComponent(app) }
                    }
                }
            }
            return coreComponentWrapper!!
        }

        fun getCoreComponent(app: Application): CoreComponent {
            // Set by initializeAppComponent before getInstance publishes the wrapper.
            return getInstance(app).coreComponent!!
        }
    }
}
