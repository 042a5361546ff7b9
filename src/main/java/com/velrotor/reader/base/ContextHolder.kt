package com.velrotor.reader.base

import android.content.Context
import com.velrotor.reader.base.utils.VolatileResources

/**
 * Set by the Application at start, for code that has no injected context.
 */
class ContextHolder private constructor() {

    lateinit var context: Context
    lateinit var appResources: AppResources

    val vlResources: VolatileResources
        get() = appResources.vlResources

    companion object {
        private val INSTANCE = ContextHolder()

        @JvmStatic
        fun getInstance(): ContextHolder = INSTANCE
    }
}
