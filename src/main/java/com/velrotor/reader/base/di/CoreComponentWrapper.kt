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
        private var coreComponentWrapper: CoreComponentWrapper? = null

        /**
         * The first call's Application builds the component; any later argument is ignored.
         */
        fun getInstance(app: Application): CoreComponentWrapper {
            if (coreComponentWrapper == null) {
                // Checked again inside the lock so two first calls cannot build two graphs.
                synchronized(CoreComponentWrapper::class) {
                    if (coreComponentWrapper == null) {
                        coreComponentWrapper = CoreComponentWrapper()
                        coreComponentWrapper?.initializeAppComponent(app)
                    }
                }
            }
            return coreComponentWrapper!!
        }

        fun getCoreComponent(app: Application): CoreComponent {
            // Set by initializeAppComponent straight after construction in getInstance.
            return getInstance(app).coreComponent!!
        }
    }
}
