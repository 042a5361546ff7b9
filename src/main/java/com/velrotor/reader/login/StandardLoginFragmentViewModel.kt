package com.velrotor.reader.login

import androidx.lifecycle.MutableLiveData
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.rxCompletable
import kotlinx.coroutines.withContext

/**
 * The sign-in of the login/buy screen, shared by its pages: a login with name and password, a
 * subscription number or a voucher, each asked of the sign-in service. [signedIn] turns true once
 * it accepted; a refusal puts its message in [error] and keeps nothing of what was tried.
 */
class StandardLoginFragmentViewModel @Inject constructor(
    val authenticateManager: AuthenticateManager,
    val appResources: AppResources,
    val userPreferences: UserPreferences
) : BaseViewModel<Any>() {

    val busy = MutableLiveData(false)
    val error = MutableLiveData<String?>()
    val signedIn = MutableLiveData(false)

    /** The issue the user wanted to open; its access is what a subscription number or voucher is checked for. */
    var provisional: ProvisionalItem? = null

    fun login(username: String, password: String) {
        if (username.isBlank() || password.isEmpty()) {
            error.value = appResources.getString(R.string.loginbuy_missing_input)
            return
        }
        check({}) { authenticateManager.login(username.trim(), password) }
    }

    fun useSubscriptionNumber(number: String) =
        useSaved(number, userPreferences.subscriptionNumber) { userPreferences.subscriptionNumber = it }

    fun useVoucher(code: String) = useSaved(code, userPreferences.voucher) { userPreferences.voucher = it }

    private fun useSaved(value: String, before: String?, save: (String?) -> Unit) {
        if (value.isBlank()) {
            error.value = appResources.getString(R.string.loginbuy_missing_input)
            return
        }
        save(value.trim())
        check({ save(before) }) {
            val item = provisional
            if (item != null) {
                withContext(Dispatchers.IO) { authenticateManager.authenticateWithSavedCredentials(item.customer, item.catalog) }
            } else {
                authenticateManager.validateUserWithSavedCredentials(null)
            }
        }
    }

    private fun check(undo: () -> Unit, ask: suspend () -> Unit) {
        busy.value = true
        error.value = null
        disposeOnDestroy(rxCompletable { ask() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                busy.value = false
                signedIn.value = true
            }, { e ->
                undo()
                busy.value = false
                error.value = when {
                    e !is AuthenticationException -> appResources.getString(R.string.no_network)
                    e.message.isNullOrEmpty() -> appResources.getString(R.string.loginbuy_refused)
                    else -> e.message
                }
            }))
    }
}
