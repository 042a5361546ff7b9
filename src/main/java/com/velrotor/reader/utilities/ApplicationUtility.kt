package com.velrotor.reader.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object ApplicationUtility {

    /**
     * Opens the installed app, or its page in the app store when it is not installed.
     */
    @JvmStatic
    fun openExternalApplication(activity: Activity, applicationId: String) {
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(applicationId)
        try {
            activity.startActivity(launchIntent ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$applicationId")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$applicationId")))
        }
    }
}
