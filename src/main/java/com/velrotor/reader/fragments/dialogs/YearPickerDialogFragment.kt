/*
 * Shows a number picker of whole years bounded by two dates and, on OK, hands a Calendar for the
 * chosen year to a KioskGridFragment target; onDateSet takes an exact day the same way. setDates
 * must be called before the dialog is created, because onCreateDialog force-unwraps both dates.
 * The dates are saved into the instance state and read back when the dialog is recreated. One
 * Calendar, set to the Europe/Copenhagen time zone in onCreateDialog, is shared by both callbacks
 * and is passed to the target itself.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.R
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Yearpicker dialog for finding specific years in archive
 */
class YearPickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Bundle keys under which the two bounding dates survive recreation.
     */
    private val RESTORE_MIN_DATE = "restore_min_date"
    private val RESTORE_MAX_DATE = "restore_max_date"
    var mMinDate: Date? = null
    var mMaxDate: Date? = null
    var yearPickerDialog: AlertDialog? = null
    /**
     * Reused by every step; once onCreateDialog returns it holds the minimum date, which the OK
     * handler relies on.
     */
    private var calendar: Calendar = Calendar.getInstance()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dateView = inflater.inflate(R.layout.archive_year_picker, null)
        val yearPickerView: NumberPicker = dateView as NumberPicker

        // On recreation the saved dates replace whatever setDates supplied.
        if (savedInstanceState != null) {
            mMinDate = savedInstanceState.getSerializable(RESTORE_MIN_DATE) as Date
            mMaxDate = savedInstanceState.getSerializable(RESTORE_MAX_DATE) as Date
        }

        calendar.timeZone = TimeZone.getTimeZone("Europe/Copenhagen")
        // The max date is read first so the picker opens on the newest year, and the calendar is
        // left on the min date: a range from March 2015 to June 2023 gives years 2015 to 2023,
        // starts on 2023, and leaves the calendar in March 2015.
        calendar.time = mMaxDate!!
        yearPickerView.maxValue = calendar[Calendar.YEAR]
        yearPickerView.value = calendar[Calendar.YEAR]
        calendar.time = mMinDate!!
        yearPickerView.minValue = calendar[Calendar.YEAR]

        yearPickerDialog = AlertDialog.Builder(activity)
                .setTitle(R.string.choose_a_year)
                .setView(yearPickerView)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    if (yearPickerView.value == calendar[Calendar.YEAR]) {
                        // Picking the earliest year keeps the exact minimum date rather than 1
                        // January, so the result stays inside the range, e.g. a 10 March minimum
                        // stays 10 March.
                        calendar.time = mMinDate
                    } else {
                        // Any other year goes to 1 January at 00:00:00.
                        calendar[yearPickerView.value, Calendar.JANUARY, 1, 0, 0] = 0
                    }
                    // Nothing happens unless the target is a KioskGridFragment with its archive
                    // enabled.
                    if (targetFragment is KioskGridFragment) {
                        val fragment = targetFragment as KioskGridFragment?
                        if (fragment!!.mArchiveEnable) {
                            // The target's own calendar names the picked day in its messages.
                            fragment.mCalender.time = calendar.time
                            // Passes the shared calendar itself with false, whereas onDateSet
                            // passes true.
                            fragment.findProvisionalOnTheSelectedDate(calendar, false)
                        }
                    }
                }.setNegativeButton(R.string.cancel) { dialog, which -> }.create()
        return yearPickerDialog as AlertDialog
    }

    /**
     * Sets the shared calendar to the given day, keeping its current time of day (month is
     * zero-based, as in Calendar), and forwards it only when it lies between the min and max dates
     * inclusive, compared in milliseconds; otherwise a toast is shown.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        calendar[year, month] = dayOfMonth
        if (mMaxDate!!.time >= calendar.time.time && mMinDate!!.time <= calendar.time.time) {
            if (targetFragment is KioskGridFragment) {
                val fragment = targetFragment as KioskGridFragment?
                if (null != fragment && fragment.mArchiveEnable) {
                    fragment.findProvisionalOnTheSelectedDate(calendar, true)
                    // Here the target's calendar is updated after the lookup, while the OK path
                    // updates it before.
                    fragment.mCalender[year, month] = dayOfMonth
                }
            }
        } else {
            Toast.makeText(context, R.string.unable_to_pick_date, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Both bounds are stored so a recreated dialog can rebuild the picker range.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(RESTORE_MIN_DATE, mMinDate)
        outState.putSerializable(RESTORE_MAX_DATE, mMaxDate)
    }

    /**
     * Must be called before the dialog is created, with minDate in the same year as maxDate or an
     * earlier one.
     */
    fun setDates(minDate: Date, maxDate: Date) {
        mMinDate = minDate
        mMaxDate = maxDate
    }
}
