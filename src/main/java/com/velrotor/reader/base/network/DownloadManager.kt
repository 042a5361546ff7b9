package com.velrotor.reader.base.network

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData.PartialContent
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.utils.AutoDelete
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.notification.NotificationHelper
import com.velrotor.reader.base.utils.storage.Storage
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import org.w3c.dom.Element

/**
 * Downloads issues from the content server into Storage: the catalog file and articles file
 * first ([downloadXml]), then page images, thumbnails and article images, one issue at a time on
 * [DownloadService.DOWNLOADS_THREAD_EXECUTOR]. Progress goes out as local broadcasts
 * [ACTION_PAGE_DOWNLOADED] and [ACTION_DOWNLOAD_STATUS]. Access is checked by the callers, before.
 */
class DownloadManager {
    private val db: DatabaseHelper
        get() = DatabaseHelper.getDatabaseHelper()

    /** Starts the service that runs the pending downloads. */
    fun startService() {
        val context = ContextHolder.getInstance().context
        try {
            context.startService(Intent(context, DownloadService::class.java))
        } catch (e: IllegalStateException) {
            Logging.debug(this, "Download service not started in the background: " + e.message)
        }
    }

    /**
     * Fetches the catalog and articles and queues the download of its files; [autoDownload]
     * leaves the run to the caller (DownloadInfo.startDownloadIfReady), [restart] drops an earlier copy first.
     */
    @JvmOverloads
    fun startDownload(provisional: ProvisionalItem, autoDownload: Boolean, downloadAllSpreadFiles: Boolean, restart: Boolean = false): Boolean =
        start(db.getCatalog(provisional.customer, provisional.catalog) ?: Catalog(provisional.customer, provisional.catalog,
            folderId = provisional.folderId.toString(), title = provisional.title, published = provisional.publicationDate,
            spreadVersion = provisional.spreadVersion), autoDownload, downloadAllSpreadFiles, restart)

    fun startDownload(catalog: Catalog, autoDownload: Boolean, downloadAllSpreadFiles: Boolean): Boolean =
        start(catalog, autoDownload, downloadAllSpreadFiles, false)

    private fun start(catalog: Catalog, autoDownload: Boolean, allSpreadFiles: Boolean, restart: Boolean): Boolean {
        if (restart) deleteDownload(catalog)
        val status = getDownloadInfo(catalog.customer, catalog.catalog)?.mStatus
        if (status == DownloadInfo.STATUS_RUNNING || status == DownloadInfo.STATUS_PENDING) return true
        try {
            if (allSpreadFiles) catalog.partialContent = PartialContent.Full
            else if (catalog.partialContent != PartialContent.Full) catalog.partialContent = PartialContent.Partial
            downloadXml(catalog)
        } catch (e: Exception) {
            Logging.debug(this, "Download of ${catalog.customer}/${catalog.catalog} not started: $e")
            return false
        }
        synchronized(downloads) {
            db.updateDownload(catalog, DownloadInfo.STATUS_PENDING, allSpreadFiles)
            downloads[key(catalog.customer, catalog.catalog)] = newInfo(catalog.customer, catalog.catalog, DownloadInfo.STATUS_PENDING)
        }
        if (!autoDownload) startService()
        return true
    }

    /** Stores the catalog file and articles file and their data in the database. */
    @Throws(IOException::class)
    fun downloadXml(catalog: Catalog) {
        val storage = Storage.getInstance()
        val xmlFile = storage.getFile(catalog.getXmlFile())
        fetch(url(R.string.url_catalog_xml, catalog), xmlFile, null, null)
        val root = parse(xmlFile)
        catalog.folderId = root.getAttribute("folderid")
        catalog.nameOfCatalog = root.getAttribute("title")
        if (catalog.title.isEmpty()) catalog.title = catalog.nameOfCatalog
        catalog.published = root.getAttribute("published")
        catalog.pages = root.getAttribute("pages").toInt()
        catalog.width = root.getAttribute("width").toInt()
        catalog.height = root.getAttribute("height").toInt()
        catalog.spreadVersion = root.getAttribute("spreadversion").toIntOrNull() ?: 0
        db.saveCatalog(catalog)
        val articlesFile = storage.getFile(catalog.getArticlesFile())
        fetch(url(R.string.url_catalog_articles, catalog), articlesFile, null, null)
        db.saveArticles(catalog, JSONObject(articlesFile.readText()).getJSONArray("articles"),
            root.getAttribute("contentversion").toIntOrNull() ?: 0)
    }

    fun resumeDownload(catalog: Catalog): Boolean = resume(catalog.customer, catalog.catalog)

    fun resumeDownload(provisional: ProvisionalItem): Boolean = resume(provisional.customer, provisional.catalog)

    private fun resume(customer: String, catalogNumber: Int): Boolean {
        val info = getDownloadInfo(customer, catalogNumber) ?: return false
        val catalog = db.getCatalog(customer, catalogNumber) ?: return false
        synchronized(info) {
            if (info.mStatus != DownloadInfo.STATUS_RUNNING) setStatus(catalog, info, DownloadInfo.STATUS_PENDING)
        }
        startService()
        return true
    }

    /** The running download stops after the file it is on. */
    fun pauseDownload(catalog: Catalog) {
        val info = getDownloadInfo(catalog.customer, catalog.catalog) ?: return
        synchronized(info) {
            if (info.mStatus == DownloadInfo.STATUS_RUNNING || info.mStatus == DownloadInfo.STATUS_PENDING) {
                setStatus(catalog, info, DownloadInfo.STATUS_PAUSED)
            }
        }
    }

    /** Stops its download and removes the issue: files, article images and database rows. */
    fun deleteDownload(catalog: Catalog): Boolean {
        synchronized(downloads) { downloads.remove(key(catalog.customer, catalog.catalog))?.mStatus = DownloadInfo.STATUS_FAILED }
        val storage = Storage.getInstance()
        for (article in db.getArticles(catalog)) {
            for (image in article.images) image.getImageURL(false)?.let { storage.getFile(image.getImageLocation(it)).delete() }
        }
        val filesDeleted = storage.getFile(catalog.getDirectory()).deleteRecursively()
        NotificationHelper.removeNotification(catalog.customer, catalog.catalog)
        return db.deleteCatalog(catalog) && filesDeleted
    }

    /** The download, or null when none was started; one per issue while the process lives. */
    fun getDownloadInfo(customer: String, catalog: Int): DownloadInfo? = synchronized(downloads) {
        downloads[key(customer, catalog)] ?: db.getDownloadStatus(customer, catalog).takeIf { it != 0 }?.let {
            // Running in the database but unknown here: its process died, so it waits again.
            newInfo(customer, catalog, if (it == DownloadInfo.STATUS_RUNNING) DownloadInfo.STATUS_PENDING else it)
                .also { info -> downloads[key(customer, catalog)] = info }
        }
    }

    fun isDownloadsRunningOrPending(): Boolean =
        db.getDownloads(DownloadInfo.STATUS_PENDING, DownloadInfo.STATUS_RUNNING).isNotEmpty()

    /** Downloads that wait for a run (pending, or running when a process died). */
    fun getWaitingDownloads(): List<DownloadInfo> =
        db.getDownloads(DownloadInfo.STATUS_PENDING, DownloadInfo.STATUS_RUNNING).mapNotNull { getDownloadInfo(it.first, it.second) }

    private fun newInfo(customer: String, catalog: Int, status: Int) =
        DownloadInfo(customer, catalog, status) { info, authenticateManager -> download(info, authenticateManager) }

    private fun download(info: DownloadInfo, authenticateManager: AuthenticateManager?) {
        val catalog = db.getCatalog(info.mCustomer, info.mCatalog) ?: return run { info.mStatus = DownloadInfo.STATUS_FAILED }
        val allSpreadFiles = db.isDownloadAllSpreadFiles(catalog.customer, catalog.catalog)
        val storage = Storage.getInstance()
        synchronized(info) {
            // Paused or deleted while it waited in the queue.
            if (info.mStatus != DownloadInfo.STATUS_RUNNING) return
            setStatus(catalog, info, DownloadInfo.STATUS_RUNNING)
        }
        try {
            val pages = parse(storage.getFile(catalog.getXmlFile())).getElementsByTagName("page")
            for (i in 0 until pages.length) {
                if (info.mStatus != DownloadInfo.STATUS_RUNNING) return
                val page = pages.item(i) as Element
                val number = page.getAttribute("number").toInt()
                if (allSpreadFiles) fetchMissing(page.getAttribute("url"), storage.getFile(catalog.getPageFile(number)), catalog, authenticateManager)
                fetchMissing(page.getAttribute("thumb"), storage.getFile(catalog.getThumbnailForPage(number)), catalog, authenticateManager)
                LocalBroadcastManager.getInstance(ContextHolder.getInstance().context).sendBroadcast(Intent(ACTION_PAGE_DOWNLOADED)
                    .putExtra("customer", catalog.customer).putExtra("catalog", catalog.catalog)
                    .putExtra("pages_downloaded", i + 1).putExtra("pages_total", pages.length).putExtra("success", true))
                NotificationHelper.showDownloadNotification(catalog.customer, catalog.catalog, catalog.formattedTitle, i + 1, pages.length)
            }
            for (image in db.getArticles(catalog).flatMap { it.images }) {
                if (info.mStatus != DownloadInfo.STATUS_RUNNING) return
                image.getImageURL(false)?.let { fetchMissing(it, storage.getFile(image.getImageLocation(it)), catalog, authenticateManager) }
            }
            setStatus(catalog, info, DownloadInfo.STATUS_SUCCESS)
            if (ContextHolder.getInstance().context.resources.getBoolean(R.bool.auto_delete_enable)) AutoDelete(catalog).run()
        } catch (e: Exception) {
            Logging.debug(this, "Download of ${catalog.customer}/${catalog.catalog} failed: $e")
            setStatus(catalog, info, DownloadInfo.STATUS_FAILED)
        }
    }

    private fun setStatus(catalog: Catalog, info: DownloadInfo, status: Int) {
        info.mStatus = status
        db.updateDownload(catalog, status)
        // A pause or resume is a tap on the library card, whose button shows it itself
        // (LibraryItemPauseResumeHandler); the broadcast tells what the download reaches.
        if (status != DownloadInfo.STATUS_PAUSED && status != DownloadInfo.STATUS_PENDING) {
            LocalBroadcastManager.getInstance(ContextHolder.getInstance().context).sendBroadcast(Intent(ACTION_DOWNLOAD_STATUS)
                .putExtra("customer", catalog.customer).putExtra("catalog", catalog.catalog)
                .putExtra("download_running", status == DownloadInfo.STATUS_RUNNING)
                .putExtra("download_complete", status == DownloadInfo.STATUS_SUCCESS))
        }
        when (status) {
            DownloadInfo.STATUS_SUCCESS ->
                NotificationHelper.showDownloadNotification(catalog.customer, catalog.catalog, catalog.formattedTitle, 0, 0)
            DownloadInfo.STATUS_PAUSED, DownloadInfo.STATUS_FAILED -> NotificationHelper.removeNotification(catalog.customer, catalog.catalog)
        }
    }

    private fun fetchMissing(url: String, file: File, catalog: Catalog, authenticateManager: AuthenticateManager?) {
        if (!file.exists()) fetch(url, file, catalog, authenticateManager)
    }

    private fun url(template: Int, catalog: Catalog): String =
        URLHelper.enrichUrl(Replace.`in`(ContextHolder.getInstance().context.getString(template)))
            .replace("CUSTOMER", catalog.customer).replace("CATALOG", catalog.catalog).format().toString()

    private fun parse(file: File): Element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).documentElement

    companion object {
        const val ACTION_PAGE_DOWNLOADED = "com.velrotor.reader.action.PAGE_DOWNLOADED"
        const val ACTION_DOWNLOAD_STATUS = "com.velrotor.reader.action.DOWNLOAD_STATUS"

        private val downloads = HashMap<String, DownloadInfo>()

        private fun key(customer: String, catalog: Int) = "$customer/$catalog"

        /**
         * Stores [url] in [file] (whole or not at all). A refusal (401/403) of an issue's file asks
         * the sign-in service again with the saved credentials and tries once more.
         */
        @Throws(IOException::class)
        internal fun fetch(url: String, file: File, catalog: Catalog?, authenticateManager: AuthenticateManager?) {
            var response = get(url)
            if ((response.code == HttpURLConnection.HTTP_UNAUTHORIZED || response.code == HttpURLConnection.HTTP_FORBIDDEN) && catalog != null && authenticateManager != null) {
                response.close()
                authenticateManager.authenticateWithSavedCredentials(catalog.customer, catalog.catalog)
                response = get(url)
            }
            response.use {
                if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $url")
                file.parentFile?.mkdirs()
                val part = File(file.path + ".part")
                part.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
                if (!part.renameTo(file)) throw IOException("Cannot store $file")
            }
        }

        private fun get(url: String): Response = OkHttpFactory.client.newCall(Request.Builder().url(url).build()).execute()
    }
}
