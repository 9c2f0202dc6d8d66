/*
 * Binds one text row per test section, adding its scored and maximum marks when showMarks is set;
 * in a dismissible list a tap on any row tells the listener the sections were dismissed.
 */
package common.app.core.ui.tests.sections

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.tests.student.StudentTestStats
import co.valmera.app.ui.common.videostore.base.SimpleRowHolder
import java.util.Locale

/** A test attempt's marks per section ("Physics: 12.00 / 20.00"). */
class SectionsAdapter(
    private val context: Context,
    private val sections: List<StudentTestStats.SectionStats>,
    private val dismissible: Boolean,
    private val showMarks: Boolean,
    private val listener: SectionClickListener
) : RecyclerView.Adapter<SimpleRowHolder>() {

    interface SectionClickListener {
        /**
         * Does nothing by default, so implementers override it only if they need it.
         */
        fun onSectionsDismissed() {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleRowHolder.create(context)

    override fun onBindViewHolder(holder: SimpleRowHolder, position: Int) {
        val section = sections[position]
        // A null scoredMarks shows Absent; otherwise 12.0 of 20.0 gives 12.00 / 20.00, with US
        // decimal points in any device locale.
        val marks = section.scoredMarks?.let { String.format(Locale.US, "%.2f / %.2f", it, section.maxMarks) } ?: "Absent"
        holder.text.text = if (showMarks) "${section.name}: $marks" else section.name
        if (dismissible) holder.onClick { listener.onSectionsDismissed() }
    }

    override fun getItemCount() = sections.size
}
