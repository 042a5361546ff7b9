/*
 * Drives the auto download end to end under Robolectric. The settings screen switches it on. The
 * test then starts the pending DownloadJobService job, and afterwards the SystemJobService job
 * that WorkManager schedules for the worker. It judges the worker by its log lines and its
 * WorkManager state. ServerRule gives each test a fresh server, dependency graph and WorkManager.
 * The test turns verbose logging on before counting log lines, and tearDown resets that static
 * flag so it does not reach later tests.
 */
package com.velrotor.reader.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.testutil.ServerRule;
import com.velrotor.reader.ui.ScreenTestSupport;
import com.velrotor.reader.ui.SettingsActivity;
import com.velrotor.reader.ui.fragment.SettingsFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.UUID;

/**
 * The auto download: switched on, the hourly job asks the server stand-in for the newest issue and
 * queues AutoDownloadWorker for it. Nothing here runs a scheduled job by itself: the test runs
 * each one as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    @After
    public void tearDown() {
        L.isVerboseLogging = false;
    }

    /**
     * Scans every job pending in JobScheduler and returns the first whose service class name
     * matches. It returns null when none is pending, which lets callers poll for a job to appear.
     */
    private static JobInfo pendingJobOf(Class<? extends JobService> service) {
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(service.getName())) {
                return job;
            }
        }
        return null;
    }

    /** Starts the job's service with the job's extras, as JobScheduler does. */
    private static void run(Class<? extends JobService> service) {
        // A job for the service must already be pending; otherwise job is null and reading its id
        // throws.
        JobInfo job = pendingJobOf(service);
        // The service is created directly and onStartJob is called with parameters carrying the
        // job's id, extras and transient extras. Every other argument is null, zero or false.
        Robolectric.buildService(service).create().get().onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                job.getTransientExtras(), null, 0, false, false, false, null, null, null));
    }

    @Test
    public void theSwitchedOnJobHandsTheNewestIssueToTheWorkerWhichMeetsTheRefusedCheck() throws Exception {
        L.isVerboseLogging = true;
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the preference is stored before the settings screen
        // opens.
        context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("download_on_mobile_network", true).commit();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        // Clicking the auto-download preference is what leaves a DownloadJobService job pending
        // for run() to find.
        fragment.findPreference("com.velrotor.reader.use_auto_download").performClick(fragment.getPreferenceScreen());

        run(DownloadJobService.class);
        // The DownloadJobService run enqueues work, which reaches the system scheduler as a
        // SystemJobService job. The wait lasts until that job is pending.
        ScreenTestSupport.await(() -> pendingJobOf(SystemJobService.class) != null);
        run(SystemJobService.class);

        // The job library marks the work finished only after the worker has returned.
        ScreenTestSupport.await(() -> refusals() > 0 && autoDownloadState(context).isFinished());
        // The work ends SUCCEEDED even though catalog 1004 never reaches the database: the worker
        // logged a refusal and still returned success.
        assertEquals(WorkInfo.State.SUCCEEDED, autoDownloadState(context));
        assertNull(DatabaseHelper.getDatabaseHelper().getCatalog("velrotor", 1004));

        // The worker returns only once the check is made.
        long refusals = refusals();
        // A second worker, built with a random id, empty input and null collaborators, is run
        // directly on this thread. Its doWork() must add exactly one refusal line.
        new AutoDownloadWorker(context, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                null, 0, null, null, null, null, null)).doWork();
        assertEquals(refusals + 1, refusals());
    }

    /**
     * Reads the state of the first work under the unique name "auto_download". get() blocks on the
     * future, and any failure, an empty list included, is rethrown as an AssertionError.
     */
    private static WorkInfo.State autoDownloadState(Context context) {
        try {
            return WorkManager.getInstance(context).getWorkInfosForUniqueWork("auto_download").get().get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static long refusals() {
        // Counts log lines under any tag that start with the refusal message. The count only grows
        // within a test, so callers compare values taken before and after.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("Auto download AuthenticationException")).count();
    }
}
