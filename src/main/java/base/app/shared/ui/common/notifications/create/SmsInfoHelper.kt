/*
 * Keeps the notes passed to newInstance in the fragment's arguments under "messages".
 * onCreateDialog reads them back and shows them joined by newlines, under a fixed title, with a
 * single OK button.
 */
package base.app.shared.ui.common.notifications.create

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Explains how a text is counted in SMS units: the server's notes, one per line. */
class SmsInfoHelper : DialogFragment() {
    companion object {
        fun newInstance(messages: ArrayList<String>?) = SmsInfoHelper().apply {
            // A null list is stored as an empty one, so the dialog then shows an empty message.
            arguments = Bundle().apply { putStringArrayList("messages", messages ?: ArrayList()) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("SMS units")
            .setMessage(requireArguments().getStringArrayList("messages")?.joinToString("\n"))
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
