/*
 * Renders the current level from two pieces of state, the last response and the ticked set. render
 * redraws both whenever either of them or the progress flag changes. showCategories takes a new
 * level and clears the ticks. The buttons and check boxes report to Listener with copies of the
 * ticked set. Calls made before the view exists only store state, and the render in onViewCreated
 * shows it.
 */
package shared.app.main.ui.common.chatv2.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.kic.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Shows one level of categories. On a single-choice level a tap goes on at once
 * (onSelectionChanged); on a multiple-choice level the ticks go on with Next, or with Submit on
 * the last level. Back goes back.
 */
class OptionsBottomSheet(private val listener: Listener?) : BottomSheetDialogFragment() {
    /** The system's restore makes the sheet this way, without the screen's listener; it closes then. */
    constructor() : this(null)

    interface Listener {
        fun onBackClicked()
        fun onNextClicked(selectedItems: HashSet<Category>)
        fun onSubmitClicked(selectedItems: HashSet<Category>)
        fun onSelectionChanged(selectedItems: HashSet<Category>)
    }

    private var response: CategoryResponseModel.CategoryResponse? = null
    private val selected = HashSet<Category>()
    private var progressShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_options_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_back)!!.setOnClickListener { listener?.onBackClicked() }
        view.findViewById<View>(R.id.btn_next)!!.setOnClickListener {
            // Copies are passed, so the listener's set is not altered by later ticks or by the
            // clear in showCategories.
            if (response?.isLast == true) listener?.onSubmitClicked(HashSet(selected))
            else listener?.onNextClicked(HashSet(selected))
        }
        render()
    }

    fun showCategories(response: CategoryResponseModel.CategoryResponse) {
        this.response = response
        selected.clear()
        render()
    }

    fun showProgress() {
        progressShown = true
        render()
    }

    fun hideProgress() {
        progressShown = false
        render()
    }

    private fun render() {
        val root = view ?: return
        // Progress is updated before the response check, so it shows even before any level has
        // arrived.
        root.findViewById<ProgressBar>(R.id.pb_options)!!.visibility = if (progressShown) View.VISIBLE else View.GONE
        val data = response ?: return
        root.findViewById<TextView>(R.id.tv_options_title)!!.text = data.title
        val next = root.findViewById<Button>(R.id.btn_next)!!
        next.text = if (data.isLast) "Submit" else getString(R.string.label_next)
        // On a single-choice level that is not the last, Next is hidden, since a tick itself moves
        // on.
        next.visibility = if (data.isMultiSelect || data.isLast) View.VISIBLE else View.GONE
        val list = root.findViewById<LinearLayout>(R.id.ll_options)!!
        // The boxes are rebuilt on each render, taking their checked state from selected, so
        // redraws never duplicate rows or lose ticks.
        list.removeAllViews()
        for (category in data.categories) {
            val box = CheckBox(requireContext())
            box.text = category.name
            // The checked state is set before the listener is attached, so restoring ticks fires
            // no callback.
            box.isChecked = selected.contains(category)
            box.setOnCheckedChangeListener { _, checked ->
                if (checked) selected.add(category) else selected.remove(category)
                // Only a tick, not an untick, on a single-choice level that is not the last moves
                // on, passing just that category. On the last level, single-choice ticks stay in
                // selected until Submit.
                if (!data.isMultiSelect && !data.isLast && checked) listener?.onSelectionChanged(hashSetOf(category))
            }
            list.addView(box)
        }
    }
}
