/*
 * Binds attachment rows and passes row actions to an AttachmentActionListener set after
 * construction. The cross reports a removal, and a tap either asks for storage permission or opens
 * the file with an ACTION_VIEW intent. The items list belongs to the caller, and updateItem
 * replaces entries in it directly. Taps stay blocked until setPermissionGranted(true) is called.
 */
package co.valmera.app.ui.tutor.batchdetails.homework

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.app.core.ui.tutor.batch.homework.studenthw.StudentHwPresenter
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.kic.R
import java.io.File

/**
 * The files attached to a homework or a remark, one row each: a tap opens the file (storage access
 * first), the cross removes it where the list is editable.
 */
class HomeworkAttachmentAdapter(
    private val context: Context,
    private val items: ArrayList<Attachment>,
    private val presenter: StudentHwPresenter<*>,
    private val readOnly: Boolean,
    private val removable: Boolean
) : RecyclerView.Adapter<HomeworkAttachmentAdapter.Holder>() {

    interface AttachmentActionListener {
        fun onAttachmentRemoved(attachment: Attachment?)

        fun onPermissionRequired()
    }

    private var listener: AttachmentActionListener? = null
    /**
     * Starts false, so every tap calls onPermissionRequired until setPermissionGranted(true).
     */
    private var permissionGranted = false

    fun setListener(listener: AttachmentActionListener) {
        this.listener = listener
    }

    fun setPermissionGranted(granted: Boolean) {
        permissionGranted = granted
    }

    /** The row's file came back from the upload (with its address); a picked file keeps its URI. */
    fun updateItem(position: Int, attachment: Attachment) {
        attachment.pathUri = attachment.pathUri ?: items[position].pathUri
        items[position] = attachment
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_hw_attachment, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val attachment = items[position]
        holder.name.text = attachment.fileName
        // The cross shows only when removable is true and readOnly is false.
        holder.remove.visibility = if (removable && !readOnly) View.VISIBLE else View.GONE
        // With no listener set, the cross and the permission request do nothing.
        holder.remove.setOnClickListener { listener?.onAttachmentRemoved(attachment) }
        holder.itemView.setOnClickListener {
            if (!permissionGranted) {
                listener?.onPermissionRequired()
            } else {
                // A non-blank url wins over localPath; a url of only spaces falls back to
                // localPath.
                val path = attachment.url?.takeIf { it.isNotBlank() } ?: attachment.localPath
                // A path starting with http (https included) opens as a web URI. Otherwise the
                // picked content URI is preferred, and a file URI built from the path is the
                // fallback.
                val uri = if (path.startsWith("http")) Uri.parse(path) else attachment.pathUri ?: Uri.fromFile(File(path))
                try {
                    // The read-grant flag lets the viewer app read a content URI this app holds.
                    // The MIME type comes from the presenter, worked out from the same path.
                    context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, presenter.getMimeType(path))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                } catch (e: ActivityNotFoundException) {
                    android.widget.Toast.makeText(context, "No app can open this file", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_attachment)
        val remove: View = view.findViewById(R.id.iv_remove_attachment)
    }
}
