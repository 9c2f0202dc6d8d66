package co.valmera.app.ui.common.utils

import android.view.View

/** VISIBLE when true, else GONE. */
fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

/** A server flag: 1 is true. */
fun asBoolean(value: Int?): Boolean = value == 1

/** Not null and not empty. */
fun String?.hasText(): Boolean = !this.isNullOrEmpty()

/** A server id: positive. */
fun Int?.isValidId(): Boolean = this != null && this > 0

/** ms as m:ss, or h:mm:ss from an hour on; negative values show as 0:00. */
fun Long.toTimeString(): String {
    val seconds = coerceAtLeast(0L) / 1000
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%d:%02d", m, s)
}
