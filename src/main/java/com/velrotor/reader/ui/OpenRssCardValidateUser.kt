/*
 * Checks the user's saved credentials before an RSS item opens from a card click, and reports
 * failures and turns off the spinner afterwards. validateUserRssCard starts a coroutine on the
 * activity's lifecycle scope and calls openRssItem on the listener only if validation returns
 * without throwing. Any exception is logged, then passed to showErrorToast. Last,
 * setSpinnerCoroutine runs on the main dispatcher.
 */
package com.velrotor.reader.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.ValidationSource
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenRssCardValidateUser {

    companion object {

        fun validateUserRssCard(authenticateManager: AuthenticateManager, click: View.OnClickListener, activity: BaseActivity) {
            // Callers must pass an RssClickListener: any other listener makes this cast throw
            // before the coroutine is launched.
            val newClick = click as RssCardHelper<RssCardViewHolder>.RssClickListener

            // launchWhenCreated holds the block until the activity is at least in the CREATED
            // state.
            activity.lifecycleScope.launchWhenCreated {
                try {
                    authenticateManager.validateUserWithSavedCredentials(
                        ValidationSource.Rss.source
                    )
                    newClick.openRssItem()
                } catch (error: Exception) {
                    Logging.error(this, "Validate user failed on rssCardHelper click", error)
                    showErrorToast(error, activity, newClick)
                } finally {
                    // Runs after success and after failure alike, so the spinner is switched off
                    // either way.
                    setSpinnerCoroutine(activity)
                }
            }
        }

        private suspend fun setSpinnerCoroutine(activity: BaseActivity) {
            withContext(Dispatchers.Main) {
                activity.setSpinnerState(false)
            }
        }

        private suspend fun showErrorToast(
            error: Exception,
            activity: BaseActivity,
            newClick: RssCardHelper<RssCardViewHolder>.RssClickListener
        ) {
            withContext(Dispatchers.Main) {
                if (error is AuthenticationException) {
                    // An AuthenticationException with a non-empty message shows that message, and
                    // one with a null or empty message goes to handleValidationNoAccess instead.
                    // Other exceptions always toast, even when their message is null.
                    if (!error.message.isNullOrEmpty() && error.message!!.isNotEmpty()) {
                        Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                    } else {
                        newClick.handleValidationNoAccess()
                    }
                } else {
                    Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

}
