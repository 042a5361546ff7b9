/*
 * Robolectric test that moveFilesBetweenStorageLocation moves two files into a folder that does
 * not exist yet. It must keep their relative paths and contents, empty the source, and send one
 * ACTION_FILE_MOVED local broadcast per file with moved and total counts.
 */
package com.velrotor.reader.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RenameAndMoveFilesTest {
    @Test
    fun movesEveryFileKeepingItsPathAndReportsProgress() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val from = File(context.filesDir, "reader").apply { File(this, "catalogs/velrotor/1").mkdirs() }
        File(from, "catalogs/velrotor/1/page_1.jpg").writeText("page")
        File(from, "images/a.png").apply { parentFile!!.mkdirs() }.writeText("image")
        // The test does not create this folder, so the move is expected to create it.
        val to = File(context.cacheDir, "sd/reader")
        val moved = mutableListOf<String>()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                moved += "${intent.getLongExtra("com.velrotor.areader.moved_files", 0)}/${intent.getLongExtra("com.velrotor.areader.total_files", 0)}"
            }
        }, IntentFilter(RenameAndMoveFiles.ACTION_FILE_MOVED))

        RenameAndMoveFiles().moveFilesBetweenStorageLocation(from, to)
        // Local broadcasts sent with sendBroadcast are delivered from a main-looper handler, so
        // idling delivers any that are still queued before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("page", File(to, "catalogs/velrotor/1/page_1.jpg").readText())
        assertEquals("image", File(to, "images/a.png").readText())
        // The test does not require the source root itself to disappear.
        assertFalse(File(from, "catalogs").exists())
        // Two files give a total of 2, so folders are not counted, and the sequence shows one
        // broadcast per file in order.
        assertEquals(listOf("1/2", "2/2"), moved)
    }
}
