package shared.app.core.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Date formatting helpers (and one text check the screens use alongside them). */
object DateUtils2 {
    /** Re-formats a date string from one pattern to another; null when it can't be read. */
    @JvmStatic
    fun convertDateFormat(date: String?, inputFormat: String, outputFormat: String): String? {
        if (date.isNullOrEmpty()) return null
        return try {
            val input = SimpleDateFormat(inputFormat, Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
            SimpleDateFormat(outputFormat, Locale.US).format(input.parse(date)!!)
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun isTextNotEmpty(text: String?): Boolean = text != null && text.trim().isNotEmpty()
}
