package base.app.shared.utils

import android.content.Context
import android.net.Uri

/** Files picked for attachments. */
object AttachmentFileUtils {
    /** The file path a picked file's URI stands for (a file: URI or a plain path). */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: String): String? {
        val parsed = Uri.parse(uri)
        return if (parsed.scheme == null || parsed.scheme == "file") parsed.path else uri
    }
}
