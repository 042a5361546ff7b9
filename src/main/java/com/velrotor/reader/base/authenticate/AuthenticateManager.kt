package com.velrotor.reader.base.authenticate

import android.net.Uri
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.User
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Asks the sign-in service about the user saved in [UserPreferences]. Every refusal throws an
 * [AuthenticationException] with the server's message; a network failure throws IOException.
 */
@Singleton
class AuthenticateManager @Inject constructor(
    private val authenticateApi: AuthenticateApi,
    private val kioskRepository: KioskRepository,
    private val navigator: Navigator,
    private val userPreferences: UserPreferences,
    private val appResources: AppResources
) {
    /**
     * Whether the saved user may download the catalog. [force] is appended to the request
     * ("&forcenew=true" asks for a fresh check); [retry] signs in again with the saved name and
     * password first. Blocking: call it off the main thread.
     */
    @JvmOverloads
    fun authenticateWithSavedCredentials(customer: String, catalog: Int, force: String = "", retry: Boolean = false) {
        val username = userPreferences.email
        val password = userPreferences.password
        if (retry && !username.isNullOrEmpty() && !password.isNullOrEmpty()) {
            signIn(username, password)
        }
        post(url(R.string.url_authenticate_catalog)
            .replace("CUSTOMER", Uri.encode(customer))
            .replace("CATALOG", catalog)
            .replace("FORCE", force), savedCredentials())
    }

    /** Whether the saved user may use what [source] names (a ValidationSource), e.g. the RSS items. */
    suspend fun validateUserWithSavedCredentials(source: String?) {
        withContext(Dispatchers.IO) {
            post(url(R.string.url_validate_user), savedCredentials() + ("source" to source.orEmpty()))
        }
    }

    /** Signs in with a user name (e-mail) and password and saves them with the user's id. */
    suspend fun login(username: String, password: String) {
        withContext(Dispatchers.IO) { signIn(username, password) }
    }

    /** Forgets the saved user. */
    fun signOut() {
        with(userPreferences) {
            email = null
            password = null
            subscriptionNumber = null
            voucher = null
            userId = null
            userIdType = null
            userIdData = null
            userData = null
            displayName = null
            credentialsFromSmartLock = false
        }
    }

    private fun signIn(username: String, password: String) {
        val answer = post(url(R.string.url_login), mapOf("username" to username, "password" to password))
        userPreferences.email = username
        userPreferences.password = password
        userPreferences.userId = answer.optString("user_id")
        userPreferences.userIdType = answer.optString("user_id_type", User.CLIENT_TYPE)
        userPreferences.displayName = answer.optString("display_name").ifEmpty { null }
        userPreferences.userData = answer.optJSONObject("user_data")?.toString()
    }

    private fun savedCredentials(): Map<String, String> = listOf(
        "username" to userPreferences.email,
        "password" to userPreferences.password,
        "subscription" to userPreferences.subscriptionNumber,
        "voucher" to userPreferences.voucher,
        "user_id" to userPreferences.userId
    ).filter { !it.second.isNullOrEmpty() }.associate { it.first to it.second!! }

    /** The answer when the server accepted; anything else (an error, no JSON) is a refusal. */
    private fun post(url: Replace, fields: Map<String, String>): JSONObject {
        val response = authenticateApi.post(url.format().toString(), fields).execute()
        val text = (if (response.isSuccessful) response.body() else response.errorBody())?.use { it.string() }.orEmpty()
        val answer = try {
            JSONObject(text)
        } catch (e: JSONException) {
            throw AuthenticationException("")
        }
        if (!response.isSuccessful || answer.has("error")) {
            throw AuthenticationException(if (answer.isNull("message")) "" else answer.optString("message"))
        }
        return answer
    }

    private fun url(template: Int): Replace = URLHelper.enrichUrl(Replace.`in`(appResources.getString(template)))
}
