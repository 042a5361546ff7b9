/*
 * Checks that the authentication manager rejects sign-in, catalog access and saved-credential
 * validation with an AuthenticationException and a specific message each. It also checks that a
 * refused sign-in stores no credentials and that sign-out clears them. The manager comes from the
 * generic component for the application while a ServerRule is active. User credentials are set
 * directly through User where a test needs them.
 */
package com.velrotor.reader.base.authenticate

import com.velrotor.reader.base.model.AuthenticateResponse
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.testutil.ServerRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthenticateManagerTest {
    @get:Rule
    val server = ServerRule()

    /**
     * Being lazy, the manager is fetched on first use inside a test body, after the server rule
     * has already run.
     */
    private val manager by lazy {
        GenericComponentWrapper.getGenericComponent(RuntimeEnvironment.getApplication()).authenticateManager()
    }

    @Test
    fun signInIsRefusedAndNothingIsSaved() {
        val error = assertThrows(AuthenticationException::class.java) {
            runBlocking { manager.login("reader@example.org", "secret") }
        }

        assertEquals("The sign-in service is not available.", error.message)
        // A refused sign-in must leave no credentials behind.
        assertFalse(User.hasCredentials())
    }

    @Test
    fun catalogAccessIsRefusedEvenWithSavedCredentials() {
        User.setCredentials("reader@example.org", "secret")

        val error = assertThrows(AuthenticationException::class.java) {
            manager.authenticateWithSavedCredentials("velrotor", 1004, "&forcenew=true")
        }

        assertEquals("You have no access to this publication.", error.message)
    }

    @Test
    fun validationIsRefusedWithoutMessageSoTheNoAccessScreenShows() {
        val error = assertThrows(AuthenticationException::class.java) {
            runBlocking { manager.validateUserWithSavedCredentials(ValidationSource.Rss.source) }
        }

        // The test name ties this empty message to showing the no-access screen.
        assertEquals("", error.message)
    }

    @Test
    fun anAnswerThatIsNoJsonIsNoSuccess() {
        // The constructor that takes a raw string is deprecated, hence the suppression; an HTML
        // body is not parsed as success.
        @Suppress("DEPRECATION")
        assertFalse(AuthenticateResponse("<html>Service unavailable</html>").isSuccessful)
    }

    @Test
    fun signOutForgetsTheUser() {
        User.setCredentials("reader@example.org", "secret")

        manager.signOut()

        assertFalse(User.hasCredentials())
    }
}
