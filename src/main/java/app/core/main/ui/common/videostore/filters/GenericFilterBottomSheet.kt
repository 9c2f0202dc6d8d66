package app.core.main.ui.common.videostore.filters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A sheet of filters, each a set of check boxes; Apply hands the picks to the listener. */
class GenericFilterBottomSheet : BottomSheetDialogFragment() {
    private var listener: FilterSelectionListener? = null
    private var filters: ArrayList<FilterItem> = arrayListOf()

    interface FilterSelectionListener {
        fun onFiltersSelected(selectedItems: ArrayList<FilterItem>)
    }

    fun setListener(listener: FilterSelectionListener) {
        this.listener = listener
    }

    fun setFilters(filters: ArrayList<FilterItem>) {
        this.filters = filters
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val picks = filters.map { LinkedHashMap(it.selectedValues) }
        filters.forEachIndexed { i, filter ->
            root.addView(TextView(context).apply { text = filter.name ?: filter.key })
            filter.values.forEach { (key, label) ->
                root.addView(CheckBox(context).apply {
                    text = label
                    isChecked = picks[i].containsKey(key)
                    setOnCheckedChangeListener { _, checked -> if (checked) picks[i][key] = label else picks[i].remove(key) }
                })
            }
        }
        root.addView(Button(context).apply {
            text = "Apply"
            setOnClickListener {
                this@GenericFilterBottomSheet.filters.forEachIndexed { i, filter -> filter.selectedValues = picks[i] }
                listener?.onFiltersSelected(ArrayList(this@GenericFilterBottomSheet.filters))
                dismiss()
            }
        })
        return root
    }
}
