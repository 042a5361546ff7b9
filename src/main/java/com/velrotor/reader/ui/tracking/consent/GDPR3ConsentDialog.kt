/*
 * Builds a non-cancelable alert dialog with one checkbox per consent group from the view model,
 * each preset from isChecked. Its three buttons pass a set of group keys to finishFlow: an empty
 * set, the keys of the ticked boxes, or every key.
 */
package com.velrotor.reader.ui.tracking.consent

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.R
import com.velrotor.reader.base.BaseKtActivity

/**
 * Asks which consent groups the user accepts: only the necessary one, the ones ticked, or all.
 * The choice goes to the activity's Consent3SharedViewModel.
 */
open class GDPR3ConsentDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside taps do not close the dialog, so it ends only through one of
        // the three buttons.
        isCancelable = false
        val activity = requireActivity() as BaseKtActivity
        val viewModel = activity.getViewModel(Consent3SharedViewModel::class.java)
        val view = activity.layoutInflater.inflate(R.layout.dialog_gdpr3_consent, null)
        view.findViewById<TextView>(R.id.consent_text)!!.setText(R.string.consent_main_text)
        val groupLayout = view.findViewById<LinearLayout>(R.id.consent_groups)!!
        // associate keeps the order of the groups, so boxes are added to the layout and keyed in
        // that order.
        val boxes = viewModel.groups.associate { group ->
            val box = CheckBox(activity)
            box.text = "${group.name}\n${group.description}"
            box.isChecked = viewModel.isChecked(group.key)
            // The necessary box shows as ticked but cannot be changed, so the neutral button
            // always passes its key too.
            box.isEnabled = group.key != Consent3SharedViewModel.NECESSARY
            groupLayout.addView(box)
            group.key to box
        }
        return AlertDialog.Builder(activity)
            .setTitle(R.string.consent_headline)
            .setView(view)
            .setNegativeButton(R.string.consent_necessary) { _, _ -> viewModel.finishFlow(emptySet()) }
            .setNeutralButton(R.string.consent_selected) { _, _ ->
                viewModel.finishFlow(boxes.filterValues { it.isChecked }.keys)
            }
            .setPositiveButton(R.string.consent_all) { _, _ -> viewModel.finishFlow(boxes.keys) }
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(): GDPR3ConsentDialog = GDPR3ConsentDialog()
    }
}
