/*
 * Keeps its own copy of the share links, filled by updateLinks, and binds each one as a tappable
 * row whose tap hands that link to the listener.
 */
package core.app.shared.ui.common.videostore.batchdetail.overview.share

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.Links
import co.valmera.app.ui.common.videostore.base.SimpleRowHolder
import com.google.android.flexbox.FlexboxLayoutManager

/** The apps a course can be shared to, then "more apps"; a tap shares to that app. */
class ShareCourseAdapter(private val listener: Listener) : RecyclerView.Adapter<SimpleRowHolder>() {
    interface Listener {
        fun shareToApp(linkModel: Links)
    }

    private val links = ArrayList<Links>()

    /**
     * Replaces the whole list. A MOREAPPS entry carrying moreAppsText is added at the end only
     * when the given links lack one and the text is not null, so calling again does not add a
     * second entry.
     */
    fun updateLinks(links: List<Links>, moreAppsText: String?) {
        this.links.clear()
        this.links.addAll(links)
        if (links.none { it.type == "MOREAPPS" } && moreAppsText != null) {
            this.links.add(Links("MOREAPPS", "More apps", null, moreAppsText))
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleRowHolder.create(parent.context).also {
        // Rows take their content size so that a FlexboxLayoutManager can wrap them.
        it.itemView.layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onBindViewHolder(holder: SimpleRowHolder, position: Int) {
        val link = links[position]
        holder.text.text = link.appName
        holder.onClick { listener.shareToApp(link) }
    }

    override fun getItemCount() = links.size
}
