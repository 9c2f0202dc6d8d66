package app.shared.core.utils

import android.content.Context
import android.content.Intent

/** Sharing a link through the system's share sheet, and the labels of course validity types. */
class ShareHelper2 private constructor() {
    companion object {
        private val INSTANCE = ShareHelper2()

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    /** A course's expiryDateType to its label. */
    fun getExpiryTypes(): Map<Int, String> = mapOf(1 to "Days", 2 to "Months", 3 to "Years")

    /** Shares the link, with the text before it when there is one. */
    fun shareLink(context: Context, link: String, text: String?) {
        val body = if (text.isNullOrEmpty()) link else "$text\n$link"
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, body)
        context.startActivity(Intent.createChooser(send, "Share via"))
    }
}
