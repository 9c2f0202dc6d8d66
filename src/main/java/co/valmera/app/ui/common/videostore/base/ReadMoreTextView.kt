/*
 * Keeps the full text in original and renders it through show, which cuts it to trimLength
 * characters plus "..." while trimmed is set. toggle flips between the cut and the full text.
 */
package co.valmera.app.ui.common.videostore.base

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A text that shows its first trimLength characters and "..." until toggled open (and back). */
class ReadMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    /**
     * Changing this value does not redraw the text until the next setText or toggle.
     */
    var trimLength = 150
    private var original: CharSequence? = null
    private var trimmed = true

    init {
        show()
    }

    val originalLength: Int get() = original?.length ?: 0

    /**
     * True only when the text is actually cut. For example, 200 characters with trimLength 150
     * show 150 characters plus "...", while a 100-character text is never cut.
     */
    fun isTrimmed() = trimmed && originalLength > trimLength

    fun toggle() {
        trimmed = !trimmed
        show()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        original = text
        // Every new text starts collapsed, whatever state the previous text was in.
        trimmed = true
        show(type)
    }

    private fun show(type: BufferType? = BufferType.NORMAL) {
        val text = original ?: ""
        super.setText(if (trimmed && text.length > trimLength) text.subSequence(0, trimLength).toString() + "..." else text, type)
    }
}
