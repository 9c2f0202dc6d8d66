/*
 * Lists bottom-sheet options by title from a list that may be null. A tap passes that option's
 * deeplink, which may itself be null, to the listener.
 */
package shared.app.core.ui.screens.home.chats

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.BottomSheetOption
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.kic.R

/** The chats list's new-chat options; a tap hands on the option's deeplink. */
class BottomSheetOptionsAdapter(
    private val options: List<BottomSheetOption>?,
    private val listener: OptionClickListener
) : RecyclerView.Adapter<BottomSheetOptionsAdapter.Holder>() {

    interface OptionClickListener {
        fun onOptionClicked(deeplink: DeeplinkModel?)
    }

    /**
     * The row's root view is the TextView itself.
     */
    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    /**
     * The layout's root must be a TextView, or this cast throws ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bottom_sheet_option, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        /**
         * The !! leans on getItemCount: a null list gives zero items, so binding never reaches
         * this line.
         */
        val option = options!![position]
        holder.title.text = option.title
        holder.title.setOnClickListener { listener.onOptionClicked(option.deeplink) }
    }

    override fun getItemCount(): Int = options?.size ?: 0
}
