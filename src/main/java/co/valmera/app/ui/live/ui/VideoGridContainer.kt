/*
 * Keeps the video SurfaceViews keyed by uid and rebuilds the whole layout on each add or remove.
 * addUserVideoSurface and removeUserVideo change the ordered map and tell the optional
 * StatsManager. Then relayout detaches every child and places the views again in map order. The
 * tutor flag and the current width decide the column count, and they take effect only at the next
 * relayout.
 */
package co.valmera.app.ui.live.ui

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import co.valmera.app.ui.liveclass.stats.StatsManager

/**
 * The video views of a live class, one per uid, laid out in a grid: the local view first, then
 * the remote ones in the order they came. The tutor's layout gives each view the whole width.
 */
open class VideoGridContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {
    /**
     * Insertion order is grid order, and a local view is moved to the front.
     */
    private val views = LinkedHashMap<Int, SurfaceView>()
    private var statsManager: StatsManager? = null
    private var isTutorLayout = false

    fun setIsTutorLayout(isTutorLayout: Boolean) {
        this.isTutorLayout = isTutorLayout
    }

    fun isTutorLayout(): Boolean = isTutorLayout

    fun setStatsManager(statsManager: StatsManager?) {
        this.statsManager = statsManager
    }

    fun getUids(): List<Int> = views.keys.toList()

    fun addUserVideoSurface(uid: Int, surface: SurfaceView, isLocal: Boolean) {
        // A uid that is already present is ignored: its surface is not replaced and no stats are
        // added.
        if (views.containsKey(uid)) {
            return
        }
        if (isLocal) {
            // Rebuilds the map so the local uid comes first. For example, {5, 7} plus local 3
            // gives {3, 5, 7}.
            val rest = LinkedHashMap(views)
            views.clear()
            views[uid] = surface
            views.putAll(rest)
        } else {
            views[uid] = surface
        }
        statsManager?.addUserStats(uid, isLocal)
        relayout()
    }

    fun removeUserVideo(uid: Int, isLocal: Boolean) {
        if (views.remove(uid) != null) {
            statsManager?.removeUserStats(uid)
            relayout()
        }
    }

    private fun relayout() {
        removeAllViews()
        // Example: a width of 1080 with three views gives two columns of 540. Index 1 sits at left
        // 540, and index 2 sits at left 0 below index 0. Before the container is measured, a width
        // of 0 gives one MATCH_PARENT column.
        val columns = if (isTutorLayout || views.size < 2 || getWidth() == 0) 1 else 2
        val width = if (getWidth() > 0) getWidth() / columns else ViewGroup.LayoutParams.MATCH_PARENT
        views.values.forEachIndexed { index, view ->
            (view.parent as? ViewGroup)?.removeView(view)
            val params = LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.leftMargin = if (columns > 1 && width > 0) (index % columns) * width else 0
            // The BELOW rule needs an id on the view above, so views without one get a generated
            // id.
            if (view.id == View.NO_ID) {
                view.id = View.generateViewId()
            }
            if (index >= columns) {
                params.addRule(RelativeLayout.BELOW, views.values.elementAt(index - columns).id)
            }
            addView(view, params)
        }
    }
}
