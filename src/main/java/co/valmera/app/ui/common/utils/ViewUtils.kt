package co.valmera.app.ui.common.utils

import android.util.Patterns
import android.view.View
import android.view.animation.TranslateAnimation
import android.view.animation.CycleInterpolator

object ViewUtils {
    /** Text that is there and not blank. */
    @JvmStatic
    fun isValid(text: String?): Boolean = !text.isNullOrBlank()

    /** A ten-digit Indian mobile number: it starts with 6, 7, 8 or 9. */
    @JvmStatic
    fun isMobileNumber(text: String?): Boolean = text != null && text.matches(Regex("[6-9][0-9]{9}"))

    @JvmStatic
    fun isEmail(text: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(text).matches()

    @JvmStatic
    fun enableButton(button: View, enabled: Boolean) {
        button.isEnabled = enabled
        button.alpha = if (enabled) 1f else 0.5f
    }

    /** VISIBLE when shown, else GONE. */
    @JvmStatic
    fun toVisibility(show: Boolean): Int = if (show) View.VISIBLE else View.GONE

    @JvmStatic
    fun isEqual(a: Any?, b: Any?): Boolean = a == b

    /** A count or a flag (1/0) as a boolean: true when above zero. */
    @JvmStatic
    fun toBoolean(value: Int?): Boolean = value != null && value > 0

    /** Draws attention to a view: it blinks a few times. */
    @JvmStatic
    fun highlightView(view: View) {
        val blink = android.view.animation.AlphaAnimation(1f, 0.2f)
        blink.duration = 150
        blink.repeatMode = android.view.animation.Animation.REVERSE
        blink.repeatCount = 3
        view.startAnimation(blink)
    }

    @JvmStatic
    fun shake(view: View) {
        val shake = TranslateAnimation(0f, 10f, 0f, 0f)
        shake.duration = 500
        shake.interpolator = CycleInterpolator(4f)
        view.startAnimation(shake)
    }

    /** An index found in a list (not -1). */
    @JvmStatic
    fun isValidIndex(index: Int): Boolean = index >= 0

    // Batch details
    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    /** A YouTube resource type (YOUTUBE, YOUTUBE_HTML, YOUTUBE_LIVE). */
    @JvmStatic
    fun isYoutubeVideo(type: String?): Boolean = type != null && type.startsWith("YOUTUBE")

    /** The video id of a YouTube address or key (v=..., youtu.be/..., embed/, live/, shorts/, or the id itself). */
    @JvmStatic
    fun getVideoId(key: String?): String? {
        if (key == null) return null
        Regex("(?:v=|youtu\\.be/|embed/|live/|shorts/)([A-Za-z0-9_-]{6,})").find(key)?.let { return it.groupValues[1] }
        return key
    }
}
