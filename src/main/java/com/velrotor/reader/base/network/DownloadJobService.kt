package com.velrotor.reader.base.network

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UserConfig
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The auto download: every hour (with a network) it asks the server for the newest issue of the
 * first kiosk and hands it to [AutoDownloadWorker], which downloads it unless it is stored.
 */
class DownloadJobService : JobService() {

    @Inject
    lateinit var kioskRepository: KioskRepository

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    /** A field, not a property: a getResources() would clash with the Context one. */
    @JvmField
    @Inject
    var resources: AppResources? = null

    private var request: Disposable? = null

    override fun onStartJob(params: JobParameters): Boolean {
        CoreComponentWrapper.getCoreComponent(application).inject(this)
        request = kioskRepository.getProvisionals(UserConfig.getTitlesFromFirstKiosk(), "tomorrow", 1)
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                result.provisionalItems.firstOrNull()?.let { newest ->
                    AutoDownloadWorker.provisional = newest
                    AutoDownloadWorker.authenticateManager = authenticateManager
                    workManager(this).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE,
                        OneTimeWorkRequest.Builder(AutoDownloadWorker::class.java).build())
                }
                jobFinished(params, false)
            }, { error ->
                Logging.debug(this, "Auto download check failed: " + error.message)
                jobFinished(params, true)
            })
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        request?.dispose()
        return true
    }

    companion object {
        private const val JOB_ID = 4711
        private const val WORK_NAME = "auto_download"

        fun scheduleAutoDownloadJob(context: Context) {
            context.getSystemService(JobScheduler::class.java)!!.schedule(
                JobInfo.Builder(JOB_ID, ComponentName(context, DownloadJobService::class.java))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(TimeUnit.HOURS.toMillis(1))
                    .build())
        }

        fun cancelAutoDownloadJob(context: Context) {
            context.getSystemService(JobScheduler::class.java)!!.cancel(JOB_ID)
            cancelAutoDownloadPeriod(context)
        }

        /** Drops this period's queued download run: the newest issue is stored already. */
        fun cancelAutoDownloadPeriod(context: Context) {
            workManager(context).cancelUniqueWork(WORK_NAME)
        }

        /** The manifest merger that would start WorkManager does not run here, so it starts on first use. */
        @Synchronized
        private fun workManager(context: Context): WorkManager = try {
            WorkManager.getInstance(context)
        } catch (e: IllegalStateException) {
            WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
            WorkManager.getInstance(context)
        }
    }
}
