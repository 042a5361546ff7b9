/*
 * An Android service that runs the waiting downloads. Each start command puts one task on the
 * single download executor. That task passes every waiting DownloadInfo to startDownloadIfReady
 * and then queues stopSelf(startId) after whatever those calls put on the executor.
 */
package com.velrotor.reader.base.network

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Inject

/** Runs the waiting issue downloads one after the other, and stops when they are done. */
class DownloadService : Service() {

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    override fun onCreate() {
        super.onCreate()
        // Must run before onStartCommand, whose task reads authenticateManager.
        CoreComponentWrapper.getCoreComponent(application).inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DOWNLOADS_THREAD_EXECUTOR.execute {
            DownloadManager().getWaitingDownloads().forEach { it.startDownloadIfReady(DOWNLOADS_THREAD_EXECUTOR, authenticateManager) }
            // stopSelf(startId) stops the service only if no newer start command has arrived.
            DOWNLOADS_THREAD_EXECUTOR.execute { stopSelf(startId) }
        }
        // The service is not recreated if killed; waiting downloads stay in the database until the
        // next startService.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** One download at a time. */
        @JvmField
        val DOWNLOADS_THREAD_EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
