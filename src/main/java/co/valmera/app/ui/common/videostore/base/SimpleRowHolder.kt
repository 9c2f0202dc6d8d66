/*
 * A RecyclerView holder for rows built without a layout file. create makes a padded, full-width
 * TextView, or a CheckBox when checkable is set.
 */
package co.valmera.app.ui.common.videostore.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list row of one TextView (or CheckBox), made in code, for the store's small lists. */
class SimpleRowHolder(val text: TextView) : RecyclerView.ViewHolder(text) {
    companion object {
        fun create(context: Context, checkable: Boolean = false): SimpleRowHolder {
            val view = if (checkable) CheckBox(context) else TextView(context)
            // Converts 12 dp to pixels; for example, density 3 gives 36 px on each side.
            val pad = (12 * context.resources.displayMetrics.density).toInt()
            view.setPadding(pad, pad, pad, pad)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return SimpleRowHolder(view)
        }
    }

    /**
     * Valid only for holders created with checkable true; for a plain TextView this cast throws
     * ClassCastException.
     */
    val check: CheckBox get() = text as CheckBox

    fun onClick(action: (View) -> Unit) = itemView.setOnClickListener(action)
}
