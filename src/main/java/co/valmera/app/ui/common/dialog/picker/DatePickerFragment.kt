package co.valmera.app.ui.common.dialog.picker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import javax.inject.Inject

/** Picks a date, from the initial date on, not before the minimum; tells the listener (year, month, day). */
class DatePickerFragment @Inject constructor() : DialogFragment() {
    private var title: String? = null
    private val initial = Calendar.getInstance()
    private var minDate: Long? = null
    private var maxDate: Long? = null
    private var listener: OnDateSetListener? = null

    /** The picked date (month from 0); a fun interface, so Java and Kotlin lambdas both serve. */
    fun interface OnDateSetListener {
        fun onDateSet(year: Int, month: Int, day: Int)
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setInitialDate(year: Int, month: Int, day: Int) {
        initial.set(year, month, day)
    }

    fun setMinDate(minDate: Long) {
        this.minDate = minDate
    }

    fun setMaxDate(maxDate: Long) {
        this.maxDate = maxDate
    }

    fun setOnDateSetListener(listener: OnDateSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day -> listener?.onDateSet(year, month, day) },
            initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH))
        minDate?.let { dialog.datePicker.minDate = it }
        maxDate?.let { dialog.datePicker.maxDate = it }
        title?.let { dialog.setTitle(it) }
        return dialog
    }

    companion object {
        const val TAG = "DatePickerFragment"
    }
}
