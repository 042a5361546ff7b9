/*
 * Checks the user's saved credentials when a nav drawer item is clicked, and opens that item's
 * activity only if the check succeeds. The work runs as a coroutine in the activity's lifecycle
 * scope. A failure is logged and passed to the error handler, which shows a toast or takes the
 * item's no-access path. The spinner is switched off after either outcome.
 */
package com.velrotor.reader.layout

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.ValidationSource
import com.velrotor.reader.base.utils.Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NavDrawerValidateUserTask {
    companion object {

        @JvmOverloads
        fun validateUser(
            authenticateManager: AuthenticateManager,
            activity: BaseActivity,
            navDrawerItem: NavDrawerItemLayout,
            validateSource: ValidationSource? = null
        ) {
            // The block waits until the activity is at least in the created state, and the
            // activity's lifecycle scope cancels it when the activity is destroyed.
            activity.lifecycleScope.launchWhenCreated {
                try {
                    // A null validateSource passes a null source, and startActivity runs only if
                    // this call returns without throwing.
                    authenticateManager.validateUserWithSavedCredentials(validateSource?.source)
                    navDrawerItem.startActivity()
                } catch (error: Exception) {
                    Logging.error(this, "Validate user failed on navDrawer click", error)
                    handleValidateUserError(error, activity, navDrawerItem)
                } finally {
                    // Because this is in finally, the spinner is cleared after success and after
                    // failure alike.
                    withContext(Dispatchers.Main) {
                        activity.setSpinnerState(false)
                    }
                }
            }
        }

        internal suspend fun handleValidateUserError(
            error: Exception,
            activity: BaseActivity,
            navDrawerItem: NavDrawerItemLayout
        ) {
            // Switch to the main thread to show the toast
            withContext(Dispatchers.Main) {
                // Only an AuthenticationException with a null or empty message goes to
                // handleValidationNoAccess, and every other exception shows a toast even when its
                // message is null.
                if (error is AuthenticationException) {
                    if (error.message?.isNotEmpty() == true) {
                        Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                    }
                    else {
                        navDrawerItem.handleValidationNoAccess()
                    }
                }
                else {
                    Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
