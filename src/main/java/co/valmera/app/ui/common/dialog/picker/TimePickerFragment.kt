/*
 * Shows a platform time-picker dialog seeded with the values from setInitialTime, and forwards the
 * chosen hour and minute to a lambda.
 */
package co.valmera.app.ui.common.dialog.picker

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Picks a time of day, from the initial time; tells the listener (hour, minute). */
class TimePickerFragment : DialogFragment() {
    private var hour = 0
    private var minute = 0
    private var is24Hour = false
    private var listener: ((Int, Int) -> Unit)? = null

    /**
     * Call this before the dialog is shown; the values are read only in onCreateDialog, and
     * otherwise default to 00:00 in 12-hour mode.
     */
    fun setInitialTime(hour: Int, minute: Int, is24Hour: Boolean) {
        this.hour = hour
        this.minute = minute
        this.is24Hour = is24Hour
    }

    fun setOnTimeSetListener(listener: (Int, Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        TimePickerDialog(requireContext(), { _, h, m -> listener?.invoke(h, m) }, hour, minute, is24Hour)

    companion object {
        const val TAG = "TimePickerFragment"
    }
}
