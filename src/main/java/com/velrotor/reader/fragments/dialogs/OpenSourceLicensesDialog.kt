package com.velrotor.reader.fragments.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import com.velrotor.reader.R

/**
 * Lists the open-source libraries the app is built with, each with its licence.
 */
class OpenSourceLicensesDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.open_source_licenses)
            .setItems(R.array.open_source_licenses, null)
            .setPositiveButton(R.string.ok, null)
            .create()
}
