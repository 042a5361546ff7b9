/*
 * Stores four full one-page issues, locks issue 2 against auto delete and writes a page file for
 * each. It sets the auto_delete preference to "1" and runs AutoDelete once. Then it checks which
 * catalogs remain and that a deleted issue's directory is gone.
 */
package com.velrotor.reader.base.utils

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData.PartialContent
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.storage.Storage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AutoDeleteTest {
    @Test
    fun keepsTheNewestIssuesAndTheLockedOne() {
        val db = DatabaseHelper.getDatabaseHelper()
        // Each pair is an issue number and whether that issue is locked against auto delete.
        for ((number, locked) in listOf(1 to false, 2 to true, 3 to false, 4 to false)) {
            // The single-digit number goes into the date, giving 2024-05-01 to 2024-05-04, so
            // issue 4 is the newest.
            val catalog = Catalog("velrotor", number, published = "2024-05-0$number", pages = 1, partialContent = PartialContent.Full)
            db.saveCatalog(catalog)
            // The lock is stored after saveCatalog, once the row exists.
            catalog.autoDeletePrevention = locked
            db.updateCatalogPreventAutoDeleteState(catalog)
            Storage.getInstance().getFile(catalog.getPageFile(1)).apply { parentFile!!.mkdirs() }.writeText("page")
        }
        ReaderPreferenceUtilities.setPreferenceValue("auto_delete", "1")

        AutoDelete().run()

        // What remains is the newest issue, 4, plus the locked 2; issues 1 and 3 are deleted.
        assertEquals(listOf(4, 2), db.getCatalogs(null, "published DESC", null).map { it.catalog })
        assertFalse(Storage.getInstance().getFile(Catalog("velrotor", 1).getDirectory()).exists())
    }
}
