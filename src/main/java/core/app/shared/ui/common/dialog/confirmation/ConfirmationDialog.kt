package core.app.shared.ui.common.dialog.confirmation

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A confirmation: an icon, a title, a message and a positive button (and a negative one where
 * asked for); the listener hears which, with the dialog's type.
 */
class ConfirmationDialog @JvmOverloads constructor(
    private val context: Context,
    private val type: Int,
    private val icon: Int,
    private val title: String,
    private val message: String,
    private val positiveText: String,
    private val listener: ConfirmDialogListener?,
    private val cancelable: Boolean,
    private val negativeText: String = "",
    private val showNegative: Boolean = false
) {
    interface ConfirmDialogListener {
        fun onPositiveClick(type: Int)
        fun onNegativeClick(type: Int)
    }

    var dialog: AlertDialog? = null
        private set

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setIcon(icon)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positiveText) { _, _ -> listener?.onPositiveClick(type) }
        if (showNegative) {
            builder.setNegativeButton(negativeText.ifEmpty { "Cancel" }) { _, _ -> listener?.onNegativeClick(type) }
        }
        return builder.show().also { dialog = it }
    }
}
