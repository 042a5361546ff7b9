/*
 * Drawer item that opens another app by applicationId and then records a screen view; without an
 * applicationId a click does nothing.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.utilities.ApplicationUtility

open class NavDrawerItemAppLink(context: Context, attrs: AttributeSet) : NavDrawerItemLayout(context, attrs) {

    var applicationId: String? = null
    var tracking: String? = null

    public override fun startActivity() {
        if (applicationId != null) {
            ApplicationUtility.openExternalApplication(mActivity, applicationId!!)
            trackScreen()
        }
    }

    /**
     * The screen name is tracking if set, else mTitle; nothing is recorded when both are null or
     * the title is empty.
     */
    fun trackScreen() {
        if (tracking != null) {
            TrackingUtilities.trackScreenOpening(tracking)
        } else if (mTitle != null && mTitle.isNotEmpty()) {
            TrackingUtilities.trackScreenOpening(mTitle)
        }
    }
}
