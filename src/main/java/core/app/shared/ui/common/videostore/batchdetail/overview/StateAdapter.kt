/*
 * Shows each state as a checkable row; the checked one is tracked in selected and compared by key.
 */
package core.app.shared.ui.common.videostore.batchdetail.overview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.States
import co.valmera.app.ui.common.videostore.base.SimpleRowHolder

/** The states a buyer can pay from; one is picked at a time. */
class StateAdapter(
    private val states: List<States>,
    private val allStates: List<States>,
    private var selected: States,
    private val listener: OnStateSelectedListener
) : RecyclerView.Adapter<SimpleRowHolder>() {
    interface OnStateSelectedListener {
        fun onStateSelected(countryResponse: States)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleRowHolder.create(parent.context, true)

    override fun onBindViewHolder(holder: SimpleRowHolder, position: Int) {
        val state = states[position]
        holder.check.text = state.name
        // Rows match by key, so a state with a null key is never shown as checked.
        holder.check.isChecked = state.key != null && state.key == selected.key
        holder.check.setOnClickListener {
            // The choice is stored and every row is rebound so the old check clears; then the
            // listener is told.
            selected = state
            notifyDataSetChanged()
            listener.onStateSelected(state)
        }
    }

    override fun getItemCount() = states.size
}
