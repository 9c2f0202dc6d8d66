/*
 * A centred LinearLayout holding a spinner and a label. The spinner starts hidden and setLoading
 * switches it on and off.
 */
package co.valmera.app.ui.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A button that shows its label and icon, or a spinner with a message while work is under way. */
class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val progress = ProgressBar(context)
    val label = TextView(context)

    init {
        gravity = Gravity.CENTER
        progress.visibility = View.GONE
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * iconRes is drawn to the left of the label, and 0 removes the icon.
     */
    fun setButtonState(loading: Boolean, text: String, iconRes: Int) {
        setLoading(loading, text)
        label.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
    }

    fun setLoading(loading: Boolean, text: String) {
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        // The label stays visible next to the spinner, so while loading it shows the message
        // passed in.
        label.text = text
    }
}
