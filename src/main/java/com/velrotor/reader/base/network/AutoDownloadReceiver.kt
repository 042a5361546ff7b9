package com.velrotor.reader.base.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities

/** Scheduled jobs do not survive a reboot: schedules the auto download again when it is switched on. */
class AutoDownloadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED &&
            ReaderPreferenceUtilities.getPreferenceBoolean("com.velrotor.reader.use_auto_download")) {
            DownloadJobService.scheduleAutoDownloadJob(context)
        }
    }
}
