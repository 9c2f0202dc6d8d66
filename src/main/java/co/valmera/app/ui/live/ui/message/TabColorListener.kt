/*
 * Tints tab icons with an SRC_IN color filter as tabs are selected and unselected. Each icon keeps
 * its shape but takes one flat color. Reselection changes nothing, and tabs without an icon are
 * skipped.
 */
package co.valmera.app.ui.live.ui.message

import android.content.Context
import android.graphics.PorterDuff
import com.google.android.material.tabs.TabLayout

/** Tints the selected tab's icon with selectedColor and the others with defaultColor. */
class TabColorListener(
    private val defaultColor: Int,
    private val selectedColor: Int,
    private val context: Context
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        tab.icon?.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        tab.icon?.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN)
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
