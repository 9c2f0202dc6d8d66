package co.valmera.app.ui.base.common.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import co.valmera.kic.R

/**
 * A dialog with an icon, a title, a message and a confirm button; with showCancel a cancel button
 * (cancelText, or "Cancel") too. The callbacks get the dialog's type back.
 */
class ConfirmationDialog(
    context: Context,
    private val type: Int,
    icon: Int,
    title: String?,
    message: String?,
    confirmText: String?,
    private val callback: Callback,
    showCancel: Boolean,
    cancelText: String?
) : Dialog(context) {
    interface Callback {
        fun onConfirm(type: Int)
        fun onCancel(type: Int)
    }

    init {
        setContentView(R.layout.dialog_confirmation)
        findViewById<ImageView>(R.id.iv_confirmation_icon)!!.setImageResource(icon)
        findViewById<TextView>(R.id.tv_confirmation_title)!!.text = title
        findViewById<TextView>(R.id.tv_confirmation_message)!!.text = message
        findViewById<Button>(R.id.b_confirm)!!.apply {
            text = confirmText
            setOnClickListener {
                dismiss()
                callback.onConfirm(type)
            }
        }
        findViewById<Button>(R.id.b_cancel)!!.apply {
            visibility = if (showCancel) View.VISIBLE else View.GONE
            text = if (cancelText.isNullOrEmpty()) "Cancel" else cancelText
            setOnClickListener {
                dismiss()
                callback.onCancel(type)
            }
        }
    }
}
