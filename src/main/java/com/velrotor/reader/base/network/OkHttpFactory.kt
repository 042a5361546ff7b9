package com.velrotor.reader.base.network

import android.content.Context
import com.velrotor.reader.base.ContextHolder
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

/** The one HTTP client of the app, with a disk cache in the app's cache folder. */
object OkHttpFactory {
    private const val CACHE_SIZE = 20L * 1024 * 1024

    private var context: Context? = null
    private var cached: OkHttpClient? = null

    /** Built again when the application context changes (a new process or test). */
    val client: OkHttpClient
        @Synchronized get() {
            val current = ContextHolder.getInstance().context
            return cached?.takeIf { context === current } ?: OkHttpClient.Builder()
                .cache(Cache(File(current.cacheDir, "http"), CACHE_SIZE))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
                .also { context = current; cached = it }
        }
}
