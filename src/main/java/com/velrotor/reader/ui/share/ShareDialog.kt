/*
 * show builds an ACTION_SEND text intent, asks PackageManager for the activities that accept it,
 * sorts them by label and lists them in an AlertDialog through ChooserArrayAdapter. The chosen
 * entry receives a new intent with the same subject and text, aimed at its component. When no
 * activity matches, only a toast appears.
 */
package com.velrotor.reader.ui.share

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.widget.Toast
import com.velrotor.reader.R

/**
 * Lists the apps that can send a text and hands the subject and text to the one chosen.
 */
class ShareDialog(private val context: Context, private val subject: String?, private val text: String) {

    class ShareProvider(val mIcon: Drawable?, val mAppName: CharSequence?, val activityInfo: ActivityInfo)

    private fun sendIntent() = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, text)

    private fun getShareProviders(): List<ShareProvider> {
        val packageManager = context.packageManager
        return packageManager.queryIntentActivities(sendIntent(), 0)
            .map { ShareProvider(it.loadIcon(packageManager), it.loadLabel(packageManager), it.activityInfo) }
            .sortedBy { it.mAppName?.toString() }
    }

    fun show() {
        val providers = getShareProviders()
        if (providers.isEmpty()) {
            Toast.makeText(context, R.string.share_no_apps, Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.share)
            .setAdapter(ChooserArrayAdapter(context, R.layout.share_dialog_item, providers)) { _, which ->
                val info = providers[which].activityInfo
                // The explicit component sends the intent to the chosen activity only.
                context.startActivity(sendIntent().setComponent(ComponentName(info.packageName, info.name)))
            }
            .show()
    }
}
