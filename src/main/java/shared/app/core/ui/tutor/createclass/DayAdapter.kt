/*
 * Shows the caller's list of days. setDays replaces it with the days sorted by dayNumber. Each row
 * shows the first timing's start and end. A tap on the name asks the listener to toggle the day,
 * and a tap on a time asks for a picker with the row's current position. updateDay then writes the
 * result back into that position.
 */
package shared.app.core.ui.tutor.createclass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.days.DayV2
import co.valmera.kic.R

/** The chosen days of a class, Sunday first, each with its start and end time to pick. */
class DayAdapter(private val days: ArrayList<DayV2>, private val listener: DayAdapterListener) :
        RecyclerView.Adapter<DayAdapter.Holder>() {

    interface DayAdapterListener {
        fun onDayToggled(dayNumber: Int, dayString: String?)
        fun showTimePicker(day: DayV2, timeIndex: Int, adapterPosition: Int, isStartTime: Boolean)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_day_name)!!
        val start: TextView = view.findViewById(R.id.tv_start_time)!!
        val end: TextView = view.findViewById(R.id.tv_end_time)!!
    }

    fun getDays(): ArrayList<DayV2> = days

    fun setDays(newDays: Collection<DayV2>) {
        days.clear()
        // Ascending, with a null dayNumber counted as 0, so 3, 1, null becomes null, 1, 3.
        days.addAll(newDays.sortedBy { it.dayNumber ?: 0 })
        notifyDataSetChanged()
    }

    /**
     * The position must be valid; the object at that position is replaced.
     */
    fun updateDay(day: DayV2, position: Int) {
        days[position] = day
        notifyItemChanged(position)
    }

    override fun getItemCount() = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_class_day, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val day = days[position]
        holder.name.text = day.name
        // Every day needs at least one timing, or this throws; only index 0 is shown and edited.
        holder.start.text = day.timingList[0].dayStartTime
        holder.end.text = day.timingList[0].dayEndTime
        // A missing dayNumber is passed as -1.
        holder.name.setOnClickListener { listener.onDayToggled(day.dayNumber ?: -1, day.name) }
        // adapterPosition is read at tap time, so it reflects any moves since binding.
        holder.start.setOnClickListener { listener.showTimePicker(day, 0, holder.adapterPosition, true) }
        holder.end.setOnClickListener { listener.showTimePicker(day, 0, holder.adapterPosition, false) }
    }
}
