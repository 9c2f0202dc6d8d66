/*
 * Shows a student's answer files using the shared attachment row, with its remove cross hidden,
 * collapsed to the first COLLAPSED_COUNT rows until setExpanded(true). A tap only shows a toast
 * until setPermissionGranted(true). After that, a tap sends an analytics event carrying batchId
 * and the ids from setIds, tries to open the file's url in a viewer, and tells the listener.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.kic.R
import shared.app.core.data.analytics.EventTracker

/**
 * A student's answer files on a homework: the first two, or all once expanded. A tap opens the file
 * (storage access first) and tells the listener.
 */
class AttachmentsAdapter(
    private val context: Context,
    private val answers: ArrayList<Attachment>,
    private val batchId: String,
    private val listener: AnswerActionListener
) : RecyclerView.Adapter<AttachmentsAdapter.Holder>() {

    interface AnswerActionListener {
        fun onAttachmentClicked(attachment: Attachment)
    }

    private var hwId = ""
    private var studentHwId = ""
    private var expanded = false
    private var permissionGranted = false

    fun setIds(hwId: String, studentHwId: String) {
        this.hwId = hwId
        this.studentHwId = studentHwId
    }

    /**
     * Refills the list given to the constructor in place, so the caller's list changes too.
     */
    fun setAnswers(answers: ArrayList<Attachment>) {
        this.answers.clear()
        this.answers.addAll(answers)
        notifyDataSetChanged()
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        notifyDataSetChanged()
    }

    fun setPermissionGranted(granted: Boolean) {
        permissionGranted = granted
    }

    /**
     * Collapsed, five answers show as two rows and one answer as one; expanded, all five show.
     * Rows are taken from the front, so position indexes answers directly.
     */
    override fun getItemCount() = if (expanded) answers.size else minOf(answers.size, COLLAPSED_COUNT)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_hw_attachment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val answer = answers[position]
        holder.name.text = answer.fileName
        // The shared row layout carries a remove cross; answers cannot be removed here, so it is
        // hidden on every bind.
        holder.itemView.findViewById<View>(R.id.iv_remove_attachment).visibility = View.GONE
        holder.itemView.setOnClickListener {
            if (!permissionGranted) {
                Toast.makeText(context, "Allow storage access to open the answers", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The event is sent before the open is tried, so it is recorded even when no app can
            // open the file.
            EventTracker.INSTANCE.trackEvent(hashMapOf<String, Any>("ACTION" to "Assignment answer opened", "batchId" to batchId,
                "assignmentId" to hwId, "studentAssignmentId" to studentHwId), context)
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(answer.url)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No app can open this file", Toast.LENGTH_SHORT).show()
            }
            // The listener hears of the click whether or not a viewer started.
            listener.onAttachmentClicked(answer)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_attachment)
    }

    companion object {
        private const val COLLAPSED_COUNT = 2
    }
}
