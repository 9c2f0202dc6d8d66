package co.valmera.app.ui.common.offline.speed

import android.view.View
import android.widget.PopupWindow

/**
 * The click listener of a popup menu whose item views have the ids idBase + index: a click
 * selects the element at that index and closes the popup.
 */
class SpeedMenuItemHandler<T>(
    private val indexToElement: (Int) -> T?,
    private val selectItem: (T?) -> Unit,
    private val idBase: Int,
    private val popup: PopupWindow?
) : View.OnClickListener {
    override fun onClick(v: View) {
        selectItem(indexToElement(v.id - idBase))
        popup?.dismiss()
    }
}
