/*
 * Builds its filter sections in code inside ll_filters and rebuilds them whenever a show-all
 * result changes a map. The maps arrive by reference and each tick writes straight into them, so
 * closing the sheet without Apply still leaves the caller's maps changed. Show-all screens are
 * started from the host activity, and their results come back through onActivityResult, which
 * updates the maps in place.
 */
package app.core.shared.ui.common.chat.filters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.filters.AppDownloads
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.ui.common.chat.chatwindow.FilterCheckboxAdapter
import co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity
import co.valmera.kic.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The recipient filters: user types, batches, courses and app downloads, ticked into the picker's
 * own maps. Batches and courses show their first few here and all of them in ShowAllFiltersActivity.
 * Apply hands the filters back to the picker, which reloads its users.
 */
class FilterBottomSheet(
    private val recipientTypes: ArrayList<UserType>,
    private val batchTypes: ArrayList<UserType>,
    private val courseTypes: ArrayList<UserType>,
    private val appDownloads: AppDownloads?,
    private val recipientsMap: HashMap<Int, UserType>,
    private val batchesMap: HashMap<Int, UserType>,
    private val coursesMap: HashMap<Int, UserType>,
    private val appDownloadsMap: HashMap<Int, UserType>
) : BottomSheetDialogFragment() {
    /** The system's restore makes the sheet this way, without the picker's lists and maps; it closes then. */
    constructor() : this(ArrayList(), ArrayList(), ArrayList(), null, HashMap(), HashMap(), HashMap(), HashMap())

    /**
     * The two keys are the extras exchanged with ShowAllFiltersActivity. The request codes tell
     * batch results from course results. SHOWN is how many rows appear before "Show all".
     */
    companion object {
        const val PARAM_FILTER_TYPE = "PARAM_FILTER_TYPE"
        const val PARAM_SELECTED_FILTERS = "PARAM_SELECTED_FILTERS"
        const val REQUEST_ALL_BATCHES = 301
        const val REQUEST_ALL_COURSES = 302
        const val SHOWN = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The restored instance holds only empty lists and maps, so it is closed rather than
        // shown.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_filter_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // render looks up ll_filters through the fragment's view, which is already set by this
        // point.
        render()
        // If the host is not SelectRecipientActivity, the filters are not handed on, yet the sheet
        // still closes. A missing app-downloads block is sent as an empty list.
        view.findViewById<View>(R.id.btn_apply_filters)!!.setOnClickListener {
            (activity as? SelectRecipientActivity)?.restoreFilterData(recipientTypes, batchTypes, courseTypes,
                appDownloads?.options ?: ArrayList(), recipientsMap, batchesMap, coursesMap, appDownloadsMap)
            dismiss()
        }
    }

    private fun render() {
        val root = view?.findViewById<LinearLayout>(R.id.ll_filters) ?: return
        // Clearing first lets render run again without doubling the sections.
        root.removeAllViews()
        // A limit of 0 shows every row and never a "Show all" link; filter type 0 marks a section
        // without one.
        section(root, "User type", recipientTypes, recipientsMap, 0, 0)
        section(root, "Batches", batchTypes, batchesMap, SHOWN, 1)
        section(root, "Courses", courseTypes, coursesMap, SHOWN, 2)
        appDownloads?.let { section(root, it.title ?: "App downloads", it.options, appDownloadsMap, 0, 0) }
    }

    /** A titled list of checkboxes over the map; limit > 0 shows that many and a "Show all" link. */
    private fun section(root: LinearLayout, title: String, items: ArrayList<UserType>, map: HashMap<Int, UserType>,
                        limit: Int, filterType: Int) {
        // An empty section adds nothing, not even its title.
        if (items.isEmpty()) return
        root.addView(TextView(requireContext()).apply { text = title })
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        val adapter = FilterCheckboxAdapter(requireContext(), items, limit, true, object : FilterCheckboxAdapter.Listener {
            override fun onItemChecked(position: Int, itemId: Int, checked: Boolean) {
                // Ticks and unticks edit the section's own map by item id.
                if (checked) map[itemId] = items[position] else map.remove(itemId)
            }
        }, { true })
        // Pre-ticks whatever the map already holds.
        adapter.setSelectedItems(map)
        list.adapter = adapter
        root.addView(list)
        // With SHOWN at 3, five batches give three rows and a link; exactly three give no link.
        if (limit > 0 && items.size > limit) {
            root.addView(TextView(requireContext()).apply {
                text = "Show all"
                id = if (filterType == 1) R.id.tv_show_all_batches else R.id.tv_show_all_courses
                setOnClickListener {
                    // The current map travels as the selected-filters extra, so the full list
                    // opens with the same ticks.
                    requireActivity().startActivityForResult(Intent(requireContext(), ShowAllFiltersActivity::class.java)
                        .putExtra(PARAM_FILTER_TYPE, filterType)
                        .putExtra(PARAM_SELECTED_FILTERS, if (filterType == 1) batchesMap else coursesMap),
                        if (filterType == 1) REQUEST_ALL_BATCHES else REQUEST_ALL_COURSES)
                }
            })
        }
    }

    /** The picker hands on every result; the show-all screens' selections replace the maps' contents. */
    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || data == null) return
        // Results for any other request code are left alone.
        val map = when (requestCode) {
            REQUEST_ALL_BATCHES -> batchesMap
            REQUEST_ALL_COURSES -> coursesMap
            else -> return
        }
        val chosen = data.getSerializableExtra(PARAM_SELECTED_FILTERS) as? HashMap<Int, UserType> ?: return
        // Cleared and refilled rather than replaced, so the map the caller holds sees the new
        // choice.
        map.clear()
        map.putAll(chosen)
        // Rebuilds the sections so their boxes match the new map.
        render()
    }
}
