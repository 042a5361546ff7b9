/*
 * Shows a date picker limited to the range from setDates and opened at the latest date of that
 * range, read in Copenhagen time. setDates has to run before the dialog is first created, because
 * both bounds are dereferenced there. After a recreation, the bounds come back from the saved
 * state. A chosen date reaches the target KioskGridFragment only when a target of that type is set
 * and its archive is enabled.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Date picker for the archive, bounded by the dates given with setDates. The chosen day goes to
 * the target KioskGridFragment, which jumps to the issue of that day or the next one.
 */
class DatePickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var minDate: Date? = null
    private var maxDate: Date? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Non-null only after a recreation, when the fields start empty and the bounds written in
        // onSaveInstanceState are read back.
        if (savedInstanceState != null) {
            minDate = savedInstanceState.getSerializable(RESTORE_MIN_DATE) as Date
            maxDate = savedInstanceState.getSerializable(RESTORE_MAX_DATE) as Date
        }
        val calendar = copenhagenCalendar().apply { time = maxDate!! }
        return DatePickerDialog(requireContext(), this, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).apply {
            datePicker.minDate = minDate!!.time
            datePicker.maxDate = maxDate!!.time
        }
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val fragment = targetFragment as? KioskGridFragment ?: return
        if (fragment.mArchiveEnable) {
            // The month is zero-based, as the picker delivers it.
            fragment.mCalender[year, month] = dayOfMonth
            fragment.findProvisionalOnTheSelectedDate(copenhagenCalendar().apply { set(year, month, dayOfMonth) }, true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(RESTORE_MIN_DATE, minDate)
        outState.putSerializable(RESTORE_MAX_DATE, maxDate)
    }

    fun setDates(minDate: Date, maxDate: Date) {
        this.minDate = minDate
        this.maxDate = maxDate
    }

    /**
     * clear() drops the current time of day, so a calendar set to year, month and day stands at
     * midnight of that day.
     */
    private fun copenhagenCalendar(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen")).apply { clear() }

    private companion object {
        const val RESTORE_MIN_DATE = "restore_min_date"
        const val RESTORE_MAX_DATE = "restore_max_date"
    }
}
