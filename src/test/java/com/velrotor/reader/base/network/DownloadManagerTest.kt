package com.velrotor.reader.base.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.testutil.ServerRule
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    @get:Rule
    val server = ServerRule()

    /**
     * Only customer, catalog and title are given; every other field keeps its default.
     */
    private val issue = ProvisionalItem(customer = "velrotor", catalog = 2002, title = "Velrotor Weekend")
    private val manager = DownloadManager()

    /** Runs the waiting download on this thread, as the service or the auto download worker would. */
    private fun runDownload(): DownloadInfo =
        manager.getDownloadInfo("velrotor", 2002)!!.also { it.startDownloadIfReady(Executor { job -> job.run() }, null) }

    /**
     * startDownload stores the catalog row; !! fails the test at once if it is missing.
     */
    private fun catalog() = DatabaseHelper.getDatabaseHelper().getCatalog("velrotor", 2002)!!

    @Test
    fun downloadsAnIssueUntilItIsReady() {
        val progress = mutableListOf<Int>()
        LocalBroadcastManager.getInstance(ApplicationProvider.getApplicationContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Each broadcast is packed into one number, downloaded pages times ten plus total
                // pages. For example, page 3 of 4 gives 34. A missing extra shows up as -1.
                progress += intent.getIntExtra("pages_downloaded", -1) * 10 + intent.getIntExtra("pages_total", -1)
            }
        }, IntentFilter(DownloadManager.ACTION_PAGE_DOWNLOADED))

        assertTrue(manager.startDownload(issue, true, true))
        // The download is queued but has not run yet, so the catalog is not ready.
        assertFalse(catalog().isCatalogReady(null))
        assertEquals(DownloadInfo.STATUS_SUCCESS, runDownload().mStatus)
        // Idling the main looper delivers the broadcasts LocalBroadcastManager posted there during
        // the download.
        shadowOf(Looper.getMainLooper()).idle()

        val catalog = catalog()
        assertEquals(4, catalog.pages)
        assertTrue(catalog.isCatalogReady("2002-2"))
        // There is one broadcast per page of the four, in page order.
        assertEquals(listOf(14, 24, 34, 44), progress)
        assertTrue(Storage.getInstance().getFile(catalog.getThumbnailForPage(2)).exists())
        val image = DatabaseHelper.getDatabaseHelper().getArticles(catalog)[0].images[0]
        assertTrue(Storage.getInstance().getFile(image.getImageLocation(image.getImageURL(false))).exists())
        // Catalog 2002 is the only one listed with partialcontent Full, so the finished download
        // marked it Full.
        assertEquals(listOf(2002), DatabaseHelper.getDatabaseHelper().getCatalogs(null, "published DESC", "partialcontent = 'Full'").map { it.catalog })
        assertFalse(manager.isDownloadsRunningOrPending())
    }

    @Test
    fun aPausedAndInterruptedDownloadResumesWhereItStopped() {
        assertTrue(manager.startDownload(issue, true, true))
        // Pausing empties the waiting list, and resuming puts back exactly one download.
        manager.pauseDownload(catalog())
        assertTrue(manager.getWaitingDownloads().isEmpty())
        assertTrue(manager.resumeDownload(issue))
        assertEquals(1, manager.getWaitingDownloads().size)

        // Page 2 cannot be written: the run stops after page 1, as a lost connection would stop it.
        val blocker = Storage.getInstance().getFile(catalog().getPageFile(2) + ".part").apply { mkdirs() }
        assertEquals(DownloadInfo.STATUS_FAILED, runDownload().mStatus)
        val page1 = Storage.getInstance().getFile(catalog().getPageFile(1))
        // Page 1's file is given a modification time of 1000 ms, so the last check can tell
        // whether the resumed run wrote it again.
        assertTrue(page1.exists() && page1.setLastModified(1000))
        assertFalse(catalog().isCatalogReady(null))

        // With the directory gone, page 2 can be written.
        blocker.delete()
        assertTrue(manager.resumeDownload(issue))
        assertEquals(DownloadInfo.STATUS_SUCCESS, runDownload().mStatus)
        assertTrue(catalog().isCatalogReady(null))
        // The time is still 1000, so the resumed run did not write page 1 again.
        assertEquals(1000, page1.lastModified())
    }
}
