/*
 * Decides, for one publication item, whether to open its already stored catalog, resume or start
 * its download, offer an auto-download suggestion, or report an error, then acts on the calling
 * activity. The public entry launches a single lifecycle-bound coroutine that works on the IO
 * dispatcher, turns the database, download and authentication state into an integer status through
 * resumeDownload and startDownload, and branches on that status. Screen work switches to the Main
 * dispatcher, and most paths end by turning the activity's spinner off. The companion's job field
 * is shared by every call and stops a second task from starting while one is still active.
 */
package com.velrotor.reader

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.android.SystemUtil
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.io.IOException

class OpenOrStartDownloadTask {

    companion object {
        /**
         * Shared by all callers; it holds the most recently launched task so the guard at the
         * start of openOrStartDownloadTask can see whether that task is still running.
         */
        var job: Job? = null

        fun openOrStartDownloadTask(
            baseActivity: BaseActivity,
            provisional: ProvisionalItem,
            articleRef: String?,
            reorderArticleToFront: Boolean,
            startingPage: Int,
            retryAuthIfFailed: Boolean
        ) {

            // A call made while an earlier task is active is dropped, not queued; a null, finished
            // or cancelled job lets a new task start.
            if (job?.isActive == true) return

            // launchWhenStarted holds the block until the activity is at least STARTED, and
            // lifecycleScope cancels it when the activity is destroyed.
            job = baseActivity.lifecycleScope.launchWhenStarted {

                withContext(Dispatchers.IO) {

                    val databaseHelper = DatabaseHelper.getDatabaseHelper()
                    val catalog = databaseHelper.getCatalog(provisional.customer, provisional.catalog)

                    val authenticateManager = baseActivity.authenticateManager

                    // Status selection, for example: with no stored catalog and no suggestion
                    // wanted, startDownload runs with the activity's spread-file choice; with a
                    // stored but not ready catalog, resumeDownload decides. authenticateManager!!
                    // throws if the activity has none, and it is only evaluated on the two
                    // download paths.
                    val status: Int = if (catalog != null) {
                        if (catalog.isCatalogReady(articleRef)) {
                            CATALOG_READY
                        } else {
                            resumeDownload(provisional, retryAuthIfFailed, authenticateManager!!)
                        }
                    } else {
                        if (baseActivity.shouldShowAutoDownloadSuggestion()) {
                            SHOW_AUTO_DOWNLOAD_SUGGESTION
                        } else {
                            startDownload(
                                provisional, baseActivity.shouldDownloadSpreadFiles(provisional, articleRef), retryAuthIfFailed, authenticateManager!!
                            )
                        }
                    }

                    // Each status constant handled below is produced in the selection above or
                    // returned by resumeDownload or startDownload.
                    when (status) {
                        CATALOG_AUTH_FAILED -> {
                            handleAuthFail(
                                retryAuthIfFailed, baseActivity, provisional, startingPage, articleRef, reorderArticleToFront
                            )
                        }

                        // A download that has only started also opens the catalog, so reading can
                        // begin while the download goes on.
                        CATALOG_READY, CATALOG_DOWNLOADING -> {
                            openCatalog(databaseHelper, provisional, articleRef, baseActivity, reorderArticleToFront, startingPage)
                        }

                        CATALOG_NETWORK_ERROR -> {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(baseActivity, R.string.network_error, Toast.LENGTH_SHORT).show()
                                baseActivity.setSpinnerState(false)
                            }
                        }

                        SHOW_AUTO_DOWNLOAD_SUGGESTION -> {
                            withContext(Dispatchers.Main) {
                                baseActivity.showAutoDownloadSuggestion(
                                    provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed
                                )
                            }
                        }

                        else -> {//CATALOG_UNABLE_TO_DOWNLOAD
                            // Reached by CATALOG_UNABLE_TO_DOWNLOAD and by any status value not
                            // matched above.
                            withContext(Dispatchers.Main) {
                                Toast.makeText(
                                    baseActivity,
                                    ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading),
                                    Toast.LENGTH_SHORT
                                ).show()
                                baseActivity.setSpinnerState(false)
                            }
                        }
                    }
                }
            }
        }

        /**
         * With retry disabled the user goes straight to the login/buy screen with an empty
         * message. Otherwise saved credentials are tried again, and on success the whole flow
         * reruns through the activity with retry set to false, so a second authentication failure
         * leads to the login screen instead of another retry. Failures pass their message only
         * when they are an AuthenticationException.
         */
        private suspend fun handleAuthFail(
            retryAuthIfFailed: Boolean,
            baseActivity: BaseActivity,
            provisional: ProvisionalItem,
            startingPage: Int,
            articleRef: String?,
            reorderArticleToFront: Boolean
        ) {
            if (!retryAuthIfFailed) {
                baseActivity.startLoginBuyActivity(provisional, startingPage, articleRef, "")
                coroutineSetSpinner(baseActivity)
            } else {
                try {
                    // This branch runs only when retryAuthIfFailed is true, so the fourth argument
                    // is always true here.
                    baseActivity.authenticateManager
                        .authenticateWithSavedCredentials(provisional.customer, provisional.catalog, "", retryAuthIfFailed)
                } catch (e: Exception) {
                    baseActivity.startLoginBuyActivity(provisional, startingPage, articleRef, if (e is AuthenticationException) e.message else "")
                    coroutineSetSpinner(baseActivity)
                    // Returning keeps the rerun below from starting after the login screen has
                    // been opened.
                    return
                }
                try {//Saved credentials worked - do the download!
                    // The last argument false turns off retrying for the rerun.
                    baseActivity.openOrStartDownload(provisional, articleRef, reorderArticleToFront, startingPage, false)
                } catch (e: Exception) {
                    baseActivity.startLoginBuyActivity(provisional, startingPage, articleRef, if (e is AuthenticationException) e.message else "")
                    coroutineSetSpinner(baseActivity)
                }
            }
        }

        /**
         * The catalog is read again from the database. If it is missing, nothing opens but the
         * spinner is still cleared. A non-empty articleRef opens that article, an empty one opens
         * the article list, and a null one opens the spread view at startingPage.
         */
        private suspend fun openCatalog(
            databaseHelper: DatabaseHelper,
            provisional: ProvisionalItem,
            articleRef: String?,
            baseActivity: BaseActivity,
            reorderArticleToFront: Boolean,
            startingPage: Int
        ) {
            databaseHelper.getCatalog(provisional.customer, provisional.catalog)?.run {
                if (articleRef != null) {
                    if (articleRef.isNotEmpty()) {
                        Logging.debug(this@Companion, "Opening article from $this with ref $articleRef")
                        val intent = Intent(baseActivity, DynamicArticleActivity::class.java)
                        // Brings an existing article screen forward instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        intent.putExtra("extra_customer", customer)
                        intent.putExtra("extra_catalog_id", catalog)
                        intent.putExtra("extra_type", 1)
                        intent.putExtra("extra_article_ref", articleRef)
                        intent.putExtra("extra_reorder_article_to_front", reorderArticleToFront)
                        intent.putExtra("tagging_source", "Frontpage")
                        baseActivity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                    } else {
                        val intent = Intent(baseActivity, ArticlesActivity::class.java)
                        intent.putExtra("extra_customer", customer)
                        intent.putExtra("extra_catalog_id", catalog)
                        baseActivity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                    }
                } else {
                    SpreadActivity.startSpreadOnPage(baseActivity, this, provisional, startingPage, KioskActivity.RC_VIEW_SPREAD)
                    // On devices where SystemUtil reports a below-large heap, the calling activity
                    // is finished once the spread view has been launched.
                    if (SystemUtil.isBelowLargeHeap()) {
                        baseActivity.finish()
                    }
                }
            }
            coroutineSetSpinner(baseActivity)
        }

        /**
         * The spinner is a view change and must happen on the Main dispatcher; the caller suspends
         * until it is done.
         */
        private suspend fun coroutineSetSpinner(baseActivity: BaseActivity) {
            withContext(Dispatchers.Main) {
                baseActivity.setSpinnerState(false)
            }
        }

        /**
         * Returns CATALOG_DOWNLOADING or CATALOG_UNABLE_TO_DOWNLOAD, or CATALOG_AUTH_FAILED or
         * CATALOG_NETWORK_ERROR through startDownload.
         */
        private suspend fun resumeDownload(
            provisional: ProvisionalItem,
            retryAuthIfFailed: Boolean,
            authenticateManager: AuthenticateManager
        ): Int {
            // A missing download record, or one whose status is success, leaves nothing to resume,
            // so a fresh download with all spread files starts. Any other record is resumed, and a
            // false result maps to CATALOG_UNABLE_TO_DOWNLOAD.
            val downloadManager = DownloadManager()
            val downloadInfo = downloadManager.getDownloadInfo(provisional.customer, provisional.catalog)
            if (downloadInfo == null || downloadInfo.mStatus == DownloadInfo.STATUS_SUCCESS) {
                return startDownload(provisional, true, retryAuthIfFailed, authenticateManager)
            }
            return if (downloadManager.resumeDownload(provisional)) CATALOG_DOWNLOADING else CATALOG_UNABLE_TO_DOWNLOAD
        }

        /**
         * Authentication must succeed before the download starts; a network failure becomes
         * CATALOG_NETWORK_ERROR and any other exception CATALOG_AUTH_FAILED.
         */
        private suspend fun startDownload(
            provisional: ProvisionalItem, downloadAllSpreadFiles: Boolean, retryAuthIfFailed: Boolean, authenticateManager: AuthenticateManager
        ): Int {
            val downloadManager = DownloadManager()

            // For example, retryAuthIfFailed false passes "&forcenew=true" as the third
            // authentication argument, and true passes an empty string.
            val authenticationForce = if (retryAuthIfFailed) "" else "&forcenew=true"
            try {
                authenticateManager.authenticateWithSavedCredentials(provisional.customer, provisional.catalog, authenticationForce)
            } catch (e: IOException) {
                return CATALOG_NETWORK_ERROR
            } catch (e: Exception) {
                return CATALOG_AUTH_FAILED
            }

            // Runs only after authentication has returned without throwing; the second argument is
            // always false here.
            return if (downloadManager.startDownload(provisional, false, downloadAllSpreadFiles)) CATALOG_DOWNLOADING else CATALOG_UNABLE_TO_DOWNLOAD
        }

        /**
         * Negative values are failures, while 0 to 2 are outcomes that lead to opening the catalog
         * or showing the suggestion; the values are only compared with each other inside this
         * companion.
         */
        private const val CATALOG_NETWORK_ERROR = -2
        private const val CATALOG_UNABLE_TO_DOWNLOAD = -3
        private const val SHOW_AUTO_DOWNLOAD_SUGGESTION = 2
        private const val CATALOG_DOWNLOADING = 1
        private const val CATALOG_READY = 0
        private const val CATALOG_AUTH_FAILED = -1

    }

}
