/*
 * Decides, for an archive search hit, whether its catalog can be opened now or must first be
 * downloaded, then opens it or reacts to the failure. openOrStartDownloadArchiveSearch reads the
 * catalog on the IO dispatcher and maps the outcome to one of four status codes. A missing catalog
 * goes through startDownload, and an unready one goes through resumeDownload, which can fall back
 * to startDownload. The status then picks the login/buy screen, openCatalog, or an error toast,
 * and each of these turns the activity's spinner off on the main thread. One job held in the
 * companion keeps runs from overlapping, for every caller.
 */
package com.velrotor.reader

import android.content.Intent
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.model.content.search.SearchResultSet
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.utilities.android.ResourcesUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class OpenOrStartDownloadArchiveSearchTask {

    companion object {

        /**
         * Lives in the companion, so it is shared by all activities and calls, not kept per
         * instance.
         */
        private var job: Job? = null

        /**
         * Status codes returned by startDownload and resumeDownload and matched by the when below.
         * They are private, so only their distinctness matters.
         */
        private const val CATALOG_AUTH_FAILED = -1
        private const val CATALOG_READY = 0
        private const val CATALOG_DOWNLOADING = 1
        private const val CATALOG_UNABLE_TO_DOWNLOAD = -3

        /**
         * Opens the catalog of a search hit, downloading it first if needed.
         * Does nothing while a previous run is still active.
         */
        fun openOrStartDownloadArchiveSearch(activity: ArchiveSearchActivity, provisional: ProvisionalItem, articleRef: String?, startingPage: Int, searchResultSet: SearchResultSet?) {
            // With no job, or one that has finished or been cancelled, a new run starts. A call
            // made while a run is active is dropped, not queued.
            if (job?.isActive == true) {
                return
            }

            // launchWhenStarted holds the block back while the activity is below STARTED, and the
            // lifecycleScope cancels it when the activity is destroyed.
            job = activity.lifecycleScope.launchWhenStarted {
                withContext(Dispatchers.IO) {
                    val databaseHelper: DatabaseHelper = DatabaseHelper.getDatabaseHelper()
                    // The lookup key is the hit's customer and catalog id. The same pair is used
                    // again by the download helpers and by openCatalog.
                    val catalog: Catalog? = databaseHelper.getCatalog(provisional.customer, provisional.catalog)

                    val result: Int = if (catalog == null) { // hvis kataloget ikke eksisterer
                        // The activity must have an authenticateManager by now, because the !!
                        // throws if it is null.
                        startDownload(provisional, activity.authenticateManager!!)
                    } else if (catalog.isCatalogReady(articleRef)) {
                        CATALOG_READY
                    } else {
                        // The catalog row exists but is not ready for this article ref, which may
                        // be null, so an unfinished download is continued if one can be.
                        resumeDownload(provisional, activity.authenticateManager!!)
                    }

                    when (result) {
                        CATALOG_AUTH_FAILED -> {
                            val intent = Intent(activity, LoginBuyActivity::class.java)
                            // These extras repeat this request's item, page, search results and
                            // article ref. The result returns to the activity under request code
                            // RC_LOGIN_BUY.
                            intent.putExtra(LoginBuyActivity.EXTRA_PROVISIONAL, provisional)
                            intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", startingPage)
                            intent.putExtra("com.velrotor.reader.search_result_set", searchResultSet)
                            intent.putExtra("refid", articleRef)
                            activity.startActivityForResult(intent, BaseActivity.RC_LOGIN_BUY)

                            withContext(Dispatchers.Main) {
                                activity.setSpinnerState(false)
                            }
                        }
                        // CATALOG_DOWNLOADING opens straight away without waiting for the download
                        // to finish. CATALOG_UNABLE_TO_DOWNLOAD opens nothing and shows an error.
                        CATALOG_READY, CATALOG_DOWNLOADING -> { // hvis kataloget er klar
                            openCatalog(databaseHelper, provisional, articleRef, activity, startingPage, searchResultSet)
                        }

                        CATALOG_UNABLE_TO_DOWNLOAD -> {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(activity, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading), Toast.LENGTH_SHORT).show()
                                activity.setSpinnerState(false)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Authentication with saved credentials comes first. Any exception it throws becomes
         * CATALOG_AUTH_FAILED, and then no download is attempted. Otherwise the Boolean from
         * DownloadManager.startDownload picks between downloading and unable-to-download.
         */
        private suspend fun startDownload(item: ProvisionalItem, authenticateManager: AuthenticateManager): Int {
            val downloadManager = DownloadManager()
            try {
                authenticateManager.authenticateWithSavedCredentials(item.customer, item.catalog)
            } catch (e: Exception) {
                return CATALOG_AUTH_FAILED
            }
            val downloadStaredSuccessfully: Boolean = downloadManager.startDownload(item, false, true)
            return if (downloadStaredSuccessfully) CATALOG_DOWNLOADING else CATALOG_UNABLE_TO_DOWNLOAD
        }

        suspend fun resumeDownload(item: ProvisionalItem, authenticateManager: AuthenticateManager): Int {
            val downloadManager = DownloadManager()
            val downloadInfo: DownloadInfo? = downloadManager.getDownloadInfo(
                    item.customer, item.catalog)
            // If no download record is found, or its status is STATUS_SUCCESS, the code falls
            // through to startDownload. For example, a successful record for a catalog that is
            // still not ready leads to a fresh authenticated download.
            if (downloadInfo != null) { // whop nu er der faktisk noget at kigge på
                if (downloadInfo.mStatus != DownloadInfo.STATUS_SUCCESS) {
                    // Try to resume the unfinished download of the catalog
                    return if (downloadManager.resumeDownload(item)) CATALOG_DOWNLOADING else CATALOG_UNABLE_TO_DOWNLOAD
                }
            }
            // There was no download to resume or it had already finished
            return startDownload(item, authenticateManager)
        }

        /**
         * The catalog is read again because the download branch may have started moments earlier.
         * If the row is still null, nothing opens and only the spinner is turned off.
         */
        private suspend fun openCatalog(databaseHelper: DatabaseHelper,
                item: ProvisionalItem,
                refId: String?,
                activity: BaseActivity,
                pageToOpenOnStart: Int,
                searchResultSet: SearchResultSet?) {

            val catalog: Catalog? = databaseHelper.getCatalog(item.customer, item.catalog)
            if (catalog != null) {
                // An article ref opens that single article. Without one, the spread viewer opens
                // on the requested page and carries the search results.
                if (refId != null) {
                    val intent = Intent(activity, DynamicArticleActivity::class.java).apply {
                        putExtra("extra_customer", item.customer)
                        putExtra("extra_catalog_id", item.catalog)
                        putExtra("extra_type", 1)
                        putExtra("extra_article_ref", refId)
                        putExtra("tagging_source", "Archive search")
                    }
                    activity.startActivity(intent)
                } else {
                    SpreadActivity.startSpreadOnPage(activity, catalog, pageToOpenOnStart, searchResultSet)
                }

                withContext(Dispatchers.Main) {
                    activity.setSpinnerState(false)
                }
            }

            withContext(Dispatchers.Main) {
                activity.setSpinnerState(false)
            }
        }
    }
}
