/*
 * Keeps three maps of users by id. selected and checked get the same entries from every tick and
 * untick, and selected's size is what the listener hears as the count. unchecked lists the
 * exceptions once select-all is on. isTicked consults unchecked under select-all and selected
 * otherwise. selectAll acts on the users shown while search mode is on, and on the select-all flag
 * when it is off. In single-choice mode the boxes show no tick and a tap goes to the listener
 * instead.
 */
package app.core.shared.ui.common.chatv2.recipients

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.kic.R

/**
 * The users to pick from. With one choice a tap opens the user; with several, ticks build the
 * selection. Under select-all every user counts as ticked except those unticked since.
 */
class RecipientAdapter(private val context: Context, private val multiSelect: Boolean, private val type: String) :
    RecyclerView.Adapter<RecipientAdapter.Holder>() {

    interface ItemListener {
        fun onUserClicked(user: ChatUser)
        fun onSelectionCountChanged(number: Int)
        fun onAllSelectedChanged(isAllSelected: Boolean)
    }

    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    private val users = ArrayList<ChatUser>()
    /**
     * setSelectedUsers and setUncheckedUsers keep the caller's map itself, so later ticks change
     * that map; setCheckedUsers copies.
     */
    private var selected = HashMap<Int, ChatUser>()
    private var checked = HashMap<Int, ChatUser>()
    private var unchecked = HashMap<Int, ChatUser>()
    private var allSelected = false
    private var searchMode = false
    private var listener: ItemListener? = null

    fun setItemListener(listener: ItemListener) {
        this.listener = listener
    }

    /**
     * Neither redraws nor reports a count.
     */
    fun addPreselectedUsers(list: List<ChatUser>) {
        list.forEach { selected[it.userId] = it; checked[it.userId] = it }
    }

    fun getSelectedUsers() = selected
    fun setSelectedUsers(map: HashMap<Int, ChatUser>) { selected = map; countChanged() }
    fun getCheckedUsers() = checked
    fun setCheckedUsers(map: HashMap<Int, ChatUser>) { checked = HashMap(map) }
    fun getUncheckedUsers() = unchecked
    fun setUncheckedUsers(map: HashMap<Int, ChatUser>) { unchecked = map }

    fun setAllSelected(value: Boolean) {
        allSelected = value
    }

    fun isSearchMode() = searchMode
    fun setSearchMode(value: Boolean) {
        searchMode = value
    }

    /** In search mode ticks or unticks the users shown; otherwise turns select-all on or off. */
    fun selectAll(value: Boolean) {
        if (searchMode) {
            // Leaves the select-all flag alone; under select-all, an untick here is recorded in
            // unchecked.
            users.forEach { if (value) tick(it) else untick(it) }
        } else {
            allSelected = value
            // Exceptions are dropped both ways. Switching off also empties selected and checked.
            // Switching on leaves selected as it was, so the count reported below does not grow to
            // the whole list.
            unchecked.clear()
            if (!value) {
                selected.clear()
                checked.clear()
            }
        }
        notifyDataSetChanged()
        listener?.onAllSelectedChanged(value)
        countChanged()
    }

    fun addUsers(append: Boolean, list: List<ChatUser>) {
        if (!append) users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }

    fun onListRefreshed() {
        notifyDataSetChanged()
        countChanged()
    }

    fun clearSelection() {
        selected.clear()
        checked.clear()
        unchecked.clear()
        allSelected = false
        notifyDataSetChanged()
        countChanged()
    }

    /**
     * Under select-all with user 7 in unchecked, user 7 shows unticked and every other user
     * ticked, whatever selected holds.
     */
    private fun isTicked(user: ChatUser) =
        if (allSelected) !unchecked.containsKey(user.userId) else selected.containsKey(user.userId)

    private fun tick(user: ChatUser) {
        unchecked.remove(user.userId)
        selected[user.userId] = user
        checked[user.userId] = user
    }

    private fun untick(user: ChatUser) {
        if (allSelected) unchecked[user.userId] = user
        selected.remove(user.userId)
        checked.remove(user.userId)
    }

    private fun countChanged() = listener?.onSelectionCountChanged(selected.size)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_selectable, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        // Detached first, because setting isChecked on a recycled box would otherwise fire the old
        // listener, which ticks or unticks the previous user.
        holder.box.setOnCheckedChangeListener(null)
        holder.box.text = user.name
        holder.box.isClickable = multiSelect
        holder.box.isChecked = multiSelect && isTicked(user)
        if (multiSelect) {
            holder.box.setOnCheckedChangeListener { _, on ->
                if (on) tick(user) else untick(user)
                countChanged()
            }
        } else {
            holder.box.isClickable = true
            // Removes the box graphic so the row reads as a plain tappable name.
            holder.box.buttonDrawable = null
            holder.box.setOnClickListener { listener?.onUserClicked(user) }
        }
    }

    override fun getItemCount() = users.size
}
