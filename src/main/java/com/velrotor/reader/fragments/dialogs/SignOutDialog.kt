package com.velrotor.reader.fragments.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities

/**
 * Asks before signing out. Signing out forgets the stored credentials, tells the trackers and the
 * drawer, and closes the screen with RESULT_OK so the screen below refreshes.
 */
class SignOutDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.sign_out)
            .setMessage(R.string.sign_out_question)
            .setPositiveButton(R.string.sign_out) { _, _ -> signOut(requireActivity() as BaseActivity) }
            .setNegativeButton(R.string.cancel, null)
            .create()

    private fun signOut(activity: BaseActivity) {
        UserPreferences().clearCredentials()
        TrackingUtilities.userLoginChanged()
        activity.updateNavDrawerOnUpdatedCredentials()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    companion object {
        const val TAG = "sign_out_dialog"
    }
}
