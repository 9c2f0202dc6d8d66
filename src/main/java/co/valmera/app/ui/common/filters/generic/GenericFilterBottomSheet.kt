/*
 * Builds a scrollable sheet of filter controls in code from the items given to setFilters: a title
 * per filter, then two number fields for a range or a check box per option. Each control registers
 * a closure in apply that writes its value back into its FilterItem. The Apply button runs them
 * all, passes the list to the listener and dismisses the sheet.
 */
package co.valmera.app.ui.common.filters.generic

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A sheet of filters: a check box per option, two number fields per range. Apply stores the
 * choices in the filter items and hands them to the listener.
 */
class GenericFilterBottomSheet : BottomSheetDialogFragment() {
    interface FilterSelectionListener {
        fun onFiltersApplied(filters: ArrayList<FilterItem>)
    }

    private var filters = ArrayList<FilterItem>()
    private var listener: FilterSelectionListener? = null
    private val apply = ArrayList<() -> Unit>()

    fun setFilters(filters: ArrayList<FilterItem>) {
        // Only the list is copied; the FilterItem objects are the caller's, so Apply changes them
        // in place.
        this.filters = ArrayList(filters)
    }

    fun setFilterListener(listener: FilterSelectionListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        // The list is cleared before rebuilding so a recreated view leaves no closures reading
        // old, detached widgets.
        apply.clear()
        for (filter in filters) {
            column.addView(TextView(context).apply { text = filter.title })
            // Type is compared ignoring case; any other type, including null, is treated as a list
            // of options.
            if (filter.type.equals("range", true)) {
                val from = EditText(context).apply {
                    inputType = InputType.TYPE_CLASS_NUMBER; hint = filter.min.toString()
                    // Both fields are prefilled only when selectedMax is nonzero; otherwise they
                    // stay empty and show min and max as hints.
                    if (filter.selectedMax != 0) setText(filter.selectedMin.toString())
                }
                val to = EditText(context).apply {
                    inputType = InputType.TYPE_CLASS_NUMBER; hint = filter.max.toString()
                    if (filter.selectedMax != 0) setText(filter.selectedMax.toString())
                }
                column.addView(from)
                column.addView(to)
                apply.add {
                    // An empty or non-numeric field falls back to the filter's own bound. For
                    // example, with min 0 and max 100 and only the second field set to 40, the
                    // stored range is 0..40.
                    filter.selectedMin = from.text.toString().toIntOrNull() ?: filter.min
                    filter.selectedMax = to.text.toString().toIntOrNull() ?: filter.max
                }
            } else {
                // A null options list yields no check boxes.
                for (option in filter.options ?: arrayListOf()) {
                    val box = CheckBox(context).apply {
                        // selectedOptions is created on first read, so this lookup never meets a
                        // null map.
                        text = option.name; isChecked = filter.selectedOptions.containsKey(option.id)
                    }
                    column.addView(box)
                    apply.add {
                        // A checked box adds id to name and an unchecked one removes it, so
                        // applying twice gives the same map.
                        if (box.isChecked) filter.selectedOptions[option.id] = option.name
                        else filter.selectedOptions.remove(option.id)
                    }
                }
            }
        }
        column.addView(Button(context).apply {
            text = "Apply"
            setOnClickListener {
                apply.forEach { it() }
                // The listener gets a new list holding the same, now updated items.
                listener?.onFiltersApplied(ArrayList(this@GenericFilterBottomSheet.filters))
                dismiss()
            }
        })
        return ScrollView(context).apply { addView(column) }
    }
}
