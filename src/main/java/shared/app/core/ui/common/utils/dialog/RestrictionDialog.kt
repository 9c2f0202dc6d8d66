package shared.app.core.ui.common.utils.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import shared.app.core.ui.common.utils.listener.RestrictionDialogListener

/** Asks to confirm a step that can't be undone: a title, a message, a cancel and a confirm button. */
class RestrictionDialog : DialogFragment() {
    private var listener: RestrictionDialogListener? = null

    companion object {
        const val TAG = "RestrictionDialog"

        @JvmStatic
        fun newInstance(negative: String, positive: String, title: String, message: String) = RestrictionDialog().apply {
            arguments = Bundle().apply {
                putString("negative", negative)
                putString("positive", positive)
                putString("title", title)
                putString("message", message)
            }
        }
    }

    fun setListener(listener: RestrictionDialogListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("message"))
            .setNegativeButton(args.getString("negative")) { _, _ -> listener?.onCancel() }
            .setPositiveButton(args.getString("positive")) { _, _ -> listener?.onConfirm() }
            .create()
    }
}
