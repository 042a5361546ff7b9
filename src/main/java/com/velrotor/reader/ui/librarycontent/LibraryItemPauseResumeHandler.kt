/*
 * Pauses, resumes or starts a library item's download on a background IO coroutine, then reports
 * the result on the main thread. If the holder is marked as downloading, the download is paused.
 * Otherwise a download that exists and has not succeeded is resumed, and any other case
 * authenticates with saved credentials and starts a new download. A (downloading, errorMessage)
 * pair carries the outcome to the main-thread step, which either flips the holder's flag and
 * redraws its button, or shows a toast.
 */
package com.velrotor.reader.ui.librarycontent

import android.widget.Toast
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryItemPauseResumeHandler {
	companion object {
		fun toggleDownload(holder: LibraryViewHolder, catalog: Catalog, authenticateManager: AuthenticateManager) {
			GlobalScope.launch(Dispatchers.IO) {
				val downloadManager = DownloadManager()
				// The pause and resume branches always yield true with no message, so only the
				// start branch can end in false.
				val (downloading, errorMessage) = if (holder.mIsDownloading) {
					downloadManager.pauseDownload(catalog)
					true to null
				} else {
					val downloadInfo = downloadManager.getDownloadInfo(catalog.customer, catalog.catalog)
					// An existing download that has not finished is resumed instead of started again
					if (downloadInfo != null && downloadInfo.mStatus != DownloadInfo.STATUS_SUCCESS) {
						downloadManager.resumeDownload(catalog)
						true to null
					} else {
						try {
							authenticateManager.authenticateWithSavedCredentials(catalog.customer, catalog.catalog)
							// The Boolean returned by startDownload decides the outcome: false
							// leads to the default error toast.
							downloadManager.startDownload(catalog, false, true) to null
						} catch (e: Exception) {
							Logging.debug(this, e.message ?: "")
							// Only an AuthenticationException's message reaches the user; any
							// other exception gives null, so the default error string is used.
							false to (e as? AuthenticationException)?.message
						}
					}
				}
				withContext(Dispatchers.Main) {
					if (downloading) {
						// The flag is flipped rather than set: after a pause it becomes false, and
						// after a resume or start it becomes true.
						holder.mIsDownloading = !holder.mIsDownloading
						holder.setupDownloadButton()
					} else {
						Toast.makeText(holder.mToggleDownloadButton.context,
							errorMessage
								?.takeIf { it.isNotBlank() }
								?: ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.error_downloading),
							Toast.LENGTH_SHORT).show()
					}
				}
			}
		}
	}
}
