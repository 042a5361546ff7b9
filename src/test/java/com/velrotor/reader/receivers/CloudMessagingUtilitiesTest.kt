package com.velrotor.reader.receivers

import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.testutil.ServerRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudMessagingUtilitiesTest {
    @get:Rule
    val server = ServerRule()

    @Test
    fun registersThePushTitlesTheServerKnows() {
        ReaderPreferenceUtilities.setPreferenceValue("push_titles", "velrotor/1,velrotor/2,nobody/1")

        assertTrue(CloudMessagingUtilities.sendRegisterNotification("device-1"))

        // use closes the response once the body has been read into a JSONObject.
        val answer = URLHelper.getHttpResponse(server.url + "/api/push/titles?token=device-1").use { JSONObject(it.body!!.string()) }
        val titles = answer.getJSONArray("titles")
        // Copies the JSON array into a list so it can be compared with listOf.
        assertEquals(listOf("velrotor/1", "velrotor/2"), List(titles.length()) { titles.getString(it) })
    }
}
