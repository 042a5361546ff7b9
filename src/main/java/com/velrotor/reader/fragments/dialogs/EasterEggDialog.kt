/*
 * Builds a dialog whose only content is an animated logo image, with a single OK button that just
 * dismisses it.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.velrotor.reader.R
import com.velrotor.reader.base.utils.UIHelper

/**
 * Easter egg dialog showing the animated logo
 */
class EasterEggDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val velrotorImage = ImageView(activity)
        val drawable = AnimatedVectorDrawableCompat.create(activity, R.drawable.velrotor_animation)
        if (drawable != null) {
            velrotorImage.setImageDrawable(drawable)
            // If the drawable cannot be created the image stays empty; otherwise the animation
            // starts 400 ms after setup, and only when UIHelper.animationEnabled allows it for
            // this activity's content resolver.
            if (UIHelper.animationEnabled(activity.contentResolver)) {
                velrotorImage.postDelayed({ drawable.start() }, 400)
            }
        }
        return AlertDialog.Builder(activity)
            .setView(velrotorImage)
            .setPositiveButton(R.string.ok, null)
            .create()
    }
}
