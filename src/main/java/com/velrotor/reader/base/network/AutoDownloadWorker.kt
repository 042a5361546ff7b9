/*
 * A WorkManager job that fetches a pending catalog in the background, taking its target from
 * static fields that must be set before the work runs. If the database already holds that catalog
 * with all its files, it cancels the periodic auto download. Otherwise it authenticates with saved
 * credentials, queues the download and starts it if download info exists. Errors are only logged.
 */
package com.velrotor.reader.base.network

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.utils.Logging

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class AutoDownloadWorker(
        appContext: Context,
        workerParams: WorkerParameters
) : Worker(appContext, workerParams) {
    companion object {
        /**
         * Shared state read by doWork; while it is null the worker does nothing and reports
         * success.
         */
        var provisional: ProvisionalItem? = null
        /**
         * When null, authentication is skipped, but the later !! on it throws once download info
         * exists, and the catch below logs that.
         */
        var authenticateManager: AuthenticateManager? = null
    }

    override fun doWork(): Result {
        provisional?.let {

            val downloadManager = DownloadManager()

            // doWork waits on the IO dispatcher until the download is queued, then returns
            // success.
            runBlocking(Dispatchers.IO) {
                // A null catalog, meaning nothing is stored yet, skips this check and goes
                // straight to downloading.
                DatabaseHelper.getDatabaseHelper()
                        .getCatalog(provisional!!.customer, provisional!!.catalog)?.let { catalog ->
                            if (catalog.checkAllFilesExist()) {
                                Logging.debug(this,
                                        "We already have the catalog matching the latest provisional - cancel auto download"
                                )
                                // The return leaves only the runBlocking block, so doWork still
                                // reports success.
                                DownloadJobService.cancelAutoDownloadPeriod(ContextHolder.getInstance().context)
                                return@runBlocking
                            }
                        }

                try {
                    authenticateManager?.authenticateWithSavedCredentials(provisional!!.customer, provisional!!.catalog)
                    downloadManager.startDownload(provisional!!, true, true)
                    val downloadInfo = downloadManager.getDownloadInfo(
                            provisional!!.customer,
                            provisional!!.catalog
                    )
                    // With no download info for this customer and catalog, nothing is started.
                    if (downloadInfo != null) {
                        downloadInfo.startDownloadIfReady(DownloadService.DOWNLOADS_THREAD_EXECUTOR, authenticateManager!!)
                    }
                } catch (e: Exception) {
                    when (e) {
                        is AuthenticationException ->
                            Logging.debug(this, "Auto download AuthenticationException: " + e.message)
                        else ->
                            Logging.debug(this, "Auto download error: " + (e.message
                                    ?: "$e"))
                    }
                }
            }
        }
        // Success is returned on every path, including caught errors, so WorkManager does not
        // retry this run.
        return Result.success()
    }
}
