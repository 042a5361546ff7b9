/*
 * Drawer item that shows the consent dialog on click and subscribes to the shared consent view
 * model, whose events NavDrawerConsentEventConsumer handles. The dialog class is named by a
 * resource string and created through its static newInstance, so that class must be a
 * GDPR3ConsentDialog with such a method.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class NavDrawerItemConsentDialog(context: Context, attrs: AttributeSet) : NavDrawerItemLayout(context, attrs) {

    /**
     * Kept so later clicks can tell whether a subscription is still live.
     */
    private var consentEvents: Disposable? = null

    override fun handleNavDrawerClick(activity: BaseActivity?) {
        activity?.let { activity ->
            activity.supportFragmentManager.let {
                // A dialog already present under this tag is not shown again, though the
                // subscription below still runs.
                if (it.findFragmentByTag("GDPR3ConsentDialog") == null) {
                    try {
                        // The dialog class is resolved by name from resources
                        val clazz = activity.classLoader.loadClass(activity.appResources.getString(R.string.consent_dialog_class))
                        // invoke with a null receiver works only for a static method, such as a
                        // companion member marked @JvmStatic.
                        val instance = clazz.getMethod("newInstance").invoke(null)
                        (instance as GDPR3ConsentDialog).show(it, "GDPR3ConsentDialog")
                        // The flag is set only after show returns; the consumer clears it when the
                        // flow finishes.
                        ConsentPreferences.instance().setFromNavdrawer(true)
                    } catch (e: Exception) {
                        // Any failure in loading, invoking or casting is printed, and the dialog
                        // is not shown.
                        e.printStackTrace()
                    }
                }
            }
            // Subscribes only while no earlier click's subscription lives, so each event is
            // handled once; events arrive 100 ms late and stop with the activity lifecycle.
            if (consentEvents?.isDisposed != false) {
                consentEvents = activity.getViewModel(Consent3SharedViewModel::class.java).eventStream
                    .compose(activity.bindToLifecycle())
                    .delay(100, TimeUnit.MILLISECONDS)
                    .subscribe(NavDrawerConsentEventConsumer(activity))
            }
        }
    }
}
