/*
 * Shows Selectable items from its arguments as a single-choice list, remembers the last tapped
 * item, and calls the selection listener when Next is tapped. The host reads the choice with
 * getSelectedItem. A selection set before the view exists is stored and marked once onCreateView
 * has built the list.
 */
package co.valmera.app.ui.common.utils.singleitemselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.fragment.app.Fragment
import co.valmera.app.ui.base.Selectable
import co.valmera.kic.R

/** A list to pick one item from (a subject); Next tells the selection listener. */
class SelectSingleItemFragment : Fragment() {
    companion object {
        const val TAG = "SelectSingleItemFragment"

        fun newInstance(items: ArrayList<out Selectable>, searchable: Boolean, showNext: Boolean) = SelectSingleItemFragment().apply {
            arguments = Bundle().apply {
                // The copy gives the exact ArrayList<Selectable> type the bundle call takes, since
                // the argument is typed as an ArrayList of a subtype.
                putParcelableArrayList("items", ArrayList<Selectable>(items))
                putBoolean("searchable", searchable)
                putBoolean("showNext", showNext)
            }
        }
    }

    /**
     * Empty until onCreateView reads the arguments, so setSelectedItem called earlier finds no
     * index and only stores the item.
     */
    private var items: List<Selectable> = emptyList()
    private var selectedItem: Selectable? = null
    private var selectionListener: (() -> Unit)? = null
    private var list: ListView? = null

    fun setSelectionListener(listener: () -> Unit) {
        selectionListener = listener
    }

    fun getSelectedItem(): Selectable? = selectedItem

    fun setSelectedItem(item: Selectable) {
        selectedItem = item
        // Matched by item id rather than by object identity, so an equal item from another list
        // still checks the right row. With no match, only selectedItem changes.
        val index = items.indexOfFirst { it.getItemId() == item.getItemId() }
        if (index >= 0) list?.setItemChecked(index, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_select_list, container, false)
        items = requireArguments().getParcelableArrayList<Selectable>("items") ?: arrayListOf()
        // The search field is only shown or hidden; nothing here filters the list by its text.
        view.findViewById<View>(R.id.et_search)!!.visibility = if (requireArguments().getBoolean("searchable")) View.VISIBLE else View.GONE
        val listView = view.findViewById<ListView>(R.id.lv_items)!!
        list = listView
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, items.map { it.getItemName() })
        // A tap stores the item but does not call the listener; only Next does.
        listView.setOnItemClickListener { _, _, position, _ -> selectedItem = items[position] }
        // Re-applies a selection made before the view existed, now that both items and the list
        // are set.
        selectedItem?.let { setSelectedItem(it) }
        val next = view.findViewById<Button>(R.id.btn_next)!!
        next.visibility = if (requireArguments().getBoolean("showNext")) View.VISIBLE else View.GONE
        // Next calls the listener even when nothing has been picked, so the host may then get null
        // from getSelectedItem.
        next.setOnClickListener { selectionListener?.invoke() }
        return view
    }
}
