package base.app.shared.utils

import android.content.Context
import android.net.Uri
import co.valmera.app.data.model.notices.history.Attachment

/** Files picked for attachments. */
object AttachmentFileUtils {
    /** The file path a picked file's URI stands for (a file: URI or a plain path). */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: String): String? {
        val parsed = Uri.parse(uri)
        return if (parsed.scheme == null || parsed.scheme == "file") parsed.path else uri
    }

    /** The picker's URIs of the files picked on this device (those saved on the server have none). */
    @JvmStatic
    fun toUriList(attachments: List<Attachment>): ArrayList<Uri> = ArrayList(attachments.mapNotNull { it.pathUri })

    /** An attachment for a picked file, not yet uploaded. */
    @JvmStatic
    fun createAttachment(uri: String, context: Context): Attachment =
        Attachment(getPathFromUri(context, uri)).apply { pathUri = Uri.parse(uri) }

    @JvmStatic
    fun isImage(mimeType: String?): Boolean = mimeType?.startsWith("image/") == true

    @JvmStatic
    fun isAudio(mimeType: String?): Boolean = mimeType?.startsWith("audio/") == true

    /** PDFs, office documents and plain text. */
    @JvmStatic
    fun isDocument(mimeType: String?): Boolean = mimeType != null && (mimeType.startsWith("application/") || mimeType.startsWith("text/"))
}
