/*
 * Keeps the chosen year and one-based month in fields, seeded with today and overwritten by
 * setListener. onCreateDialog reads those fields only when the dialog is built, so setListener has
 * to run before then. On OK the two pickers are read back and reported, and Cancel reports
 * nothing.
 */
package cyvirel.executive.fragments.views.MonthYearPicker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cyvirel.executive.R
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Picks a month and a year. The month is one-based both ways (1 = January); the result goes to
 * the listener's onDateSet with no view and day 0.
 */
class MonthYearPickerDialog : DialogFragment() {

    private var listener: DatePickerDialog.OnDateSetListener? = null
    private var year: Int = Calendar.getInstance()[Calendar.YEAR]
    /**
     * Calendar months count from 0, so one is added to match the picker's 1 to 12 range; in March
     * this holds 3.
     */
    private var month: Int = Calendar.getInstance()[Calendar.MONTH] + 1

    /**
     * A month of 0 stands for December, as in RaiseReconManagement's getUpdatedMonth.
     */
    fun setListener(listener: DatePickerDialog.OnDateSetListener, year: Int, month: Int) {
        this.listener = listener
        this.year = year
        // Any other value is stored as given, so callers pass 1 to 12 for the months themselves.
        this.month = if (month == 0) 12 else month
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.month_year_picker_dialog, null)
        val monthPicker = view.findViewById<NumberPicker>(R.id.pickerMonth)
        val yearPicker = view.findViewById<NumberPicker>(R.id.pickerYear)

        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        // shortMonths is indexed from 0, so January's label sits at index 0 and is shown for
        // picker value 1. Only the first 12 entries are kept.
        monthPicker.displayedValues = DateFormatSymbols().shortMonths.copyOfRange(0, 12)
        monthPicker.value = month

        // No later year than the current one can be chosen.
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        // With a current year of Y, the years Y-10 through Y are offered, eleven in all.
        yearPicker.minValue = currentYear - 10
        yearPicker.maxValue = currentYear
        yearPicker.value = year

        return AlertDialog.Builder(requireContext())
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                listener?.onDateSet(null, yearPicker.value, monthPicker.value, 0)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                dialog?.cancel()
            }
            .create()
    }
}
