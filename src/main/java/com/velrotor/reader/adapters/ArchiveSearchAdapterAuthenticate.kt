/*
 * Authenticates the user for a catalog item on a background coroutine, then either opens the item
 * in the search activity or sends the user to the login screen. On success the item opens at the
 * given page with its search results. On an authentication error the login activity starts for a
 * result with the same item, page and results. Every caught exception turns the spinner off on the
 * main thread.
 */
package com.velrotor.reader.adapters

import android.content.Intent
import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.model.content.search.SearchResultSet
import com.velrotor.reader.ui.LoginBuyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArchiveSearchAdapterAuthenticate {
    companion object {
        fun authenticateOrOpenLogin(
            activity: ArchiveSearchActivity,
            customer: String,
            catalogNumber: Int,
            provisional: ProvisionalItem,
            page: Int,
            searchResultSet: SearchResultSet
        ) {
            // GlobalScope ties this coroutine to no lifecycle, so it keeps running even if the
            // activity finishes meanwhile.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // If the manager is null, the !! throws a NullPointerException that the catch
                    // treats as a non-authentication failure: no login screen, only the spinner
                    // reset.
                    val authenticate = activity.authenticateManager!!
                    authenticate.authenticateWithSavedCredentials(customer, catalogNumber)
                    // This line is reached only when authentication did not throw, and this path
                    // leaves the spinner unchanged.
                    activity.open(provisional, null, page, searchResultSet)
                } catch (e: Exception) {
                    if (e is AuthenticationException) {
                        // Let the user log in; the login screen reopens the item with these extras
                        val loginbuyActivity = Intent(activity, LoginBuyActivity::class.java)
                        loginbuyActivity.putExtra(LoginBuyActivity.EXTRA_PROVISIONAL, provisional)
                        loginbuyActivity.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page)
                        loginbuyActivity.putExtra("com.velrotor.reader.search_result_set", searchResultSet)
                        loginbuyActivity.putExtra("error_login_key", e.message)
                        // The login result comes back to the activity under RC_LOGIN_BUY.
                        activity.startActivityForResult(loginbuyActivity, BaseActivity.RC_LOGIN_BUY)
                    }
                    // This runs for every caught exception and switches to the main dispatcher so
                    // the spinner update happens on the main thread.
                    withContext(Dispatchers.Main) {
                        activity.setSpinnerState(false)
                    }
                }
            }
        }
    }
}
