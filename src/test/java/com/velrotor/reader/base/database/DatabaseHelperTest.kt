/*
 * Saves a catalog and two articles through the database helper and checks its local search.
 * Matching ignores case, a quoted phrase can be combined with a word found in the title, and text
 * that appears only inside HTML attributes does not match.
 */
package com.velrotor.reader.base.database

import com.velrotor.reader.base.model.AbstractCatalogData.PartialContent
import com.velrotor.reader.base.model.Catalog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    /**
     * Builds one article object with a fixed priority of 1 for saveArticles.
     */
    private fun article(ref: String, title: String, content: String) =
        JSONObject().put("refID", ref).put("title", title).put("rawContent", content).put("priority", 1)

    @Test
    fun localSearchFindsAWordInOneArticleAndNotTheOther() {
        val db = DatabaseHelper.getDatabaseHelper()
        val catalog = Catalog("velrotor", 2002, published = "2024-05-01", pages = 2, partialContent = PartialContent.Full)
        db.saveCatalog(catalog)
        db.saveArticles(catalog, JSONArray()
            .put(article("2002-1", "Bread baking at home", "<p class=\"lead\">A simple sourdough needs flour.</p>"))
            .put(article("2002-2", "Hiking the coastal path", "<p>Walk it in three days.</p>")), 1)

        // The content has lowercase "sourdough", so the capitalised query shows that matching
        // ignores case.
        assertEquals(listOf("2002-1"), db.search("Sourdough", catalog).map { it.refID })
        // "hiking" occurs only in the title and "three days" only in the content, so both fields
        // are searched.
        assertEquals(listOf("2002-2"), db.search("\"three days\" hiking", catalog).map { it.refID })
        // "lead" appears only in the class attribute of the first article, so the empty result
        // shows that markup is not searched.
        assertEquals(emptyList<String>(), db.search("lead", catalog).map { it.refID })
    }
}
