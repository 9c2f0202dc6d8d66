/*
 * Kotlin wrapper over DateUtils2.isTextNotEmpty; @JvmStatic lets Java call it statically.
 */
package core.app.shared.utils

object TextHelper {
    @JvmStatic
    fun isTextNotEmpty(text: String?) = co.valmera.app.utils.DateUtils2.isTextNotEmpty(text)
}
