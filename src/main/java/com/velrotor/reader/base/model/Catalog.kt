package com.velrotor.reader.base.model

import com.velrotor.reader.base.utils.storage.Storage
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A downloaded (or downloading) issue as the database keeps it. Its files live in Storage under
 * [getDirectory]: page images "page_N.jpg", thumbnails "thumb_N.jpg", the catalog XML and the article data "articles.json".
 */
class Catalog(
    customer: String = "",
    catalog: Int = 0,
    var databaseID: Long = 0,
    var folderId: String = "",
    var title: String = "",
    var nameOfCatalog: String = "",
    /** yyyy-MM-dd */
    var published: String = "",
    var pages: Int = 0,
    var width: Int = 0,
    var height: Int = 0,
    var spreadVersion: Int = 0,
    var autoDeletePrevention: Boolean = false,
    var bookmarkPage: Int = 0,
    partialContent: PartialContent = PartialContent.None
) : AbstractCatalogData(customer, catalog, partialContent) {

    enum class Bookmark { Page }

    fun getBookmark(bookmark: Bookmark): Int = when (bookmark) {
        Bookmark.Page -> bookmarkPage
    }

    val formattedTitle: String
        get() = try {
            nameOfCatalog + " " + DateFormat.getDateInstance(DateFormat.LONG).format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(published)!!)
        } catch (e: Exception) {
            "$nameOfCatalog $published".trim()
        }

    fun getDirectory(): String = "catalogs/$customer/$catalog/"

    fun getPageFile(page: Int): String = getDirectory() + "page_$page.jpg"

    fun getThumbnailForPage(page: Int): String = getDirectory() + "thumb_$page.jpg"

    fun getXmlFile(): String = getDirectory() + "catalog.xml"

    fun getArticlesFile(): String = getDirectory() + "articles.json"

    /** Page numbers (from 1) whose page image is not stored yet. */
    fun getUndownloadedPages(): Collection<Int> = (1..pages).filter { !Storage.getInstance().getFile(getPageFile(it)).exists() }

    fun checkAllFilesExist(): Boolean = pages > 0 && getUndownloadedPages().isEmpty()

    /** Ready to open, at the article [refId] when given: every page stored, and the article data too for an article. */
    fun isCatalogReady(refId: String?): Boolean =
        checkAllFilesExist() && (refId.isNullOrEmpty() || Storage.getInstance().getFile(getArticlesFile()).exists())

    /** Deletes stored page images that are empty (a blank page left by a broken download); true when any was deleted. */
    fun deletePotentialBlankPages(): Boolean {
        var deleted = false
        for (page in 1..pages) {
            val file = Storage.getInstance().getFile(getPageFile(page))
            if (file.exists() && file.length() == 0L && file.delete()) deleted = true
        }
        return deleted
    }
}
