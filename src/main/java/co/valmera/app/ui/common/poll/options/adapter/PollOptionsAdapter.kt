/*
 * Binds each poll option's name, text, share and picked state, and reports taps through
 * onOptionSelected. Items are matched by getIndex. Because contents never compare equal, every
 * submitted list rebinds each matching row, picking up new shares and selection.
 */
package co.valmera.app.ui.common.poll.options.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.core.main.databinding.ItemPollOptionBinding
import co.valmera.app.data.model.openvidu.OptionData
import co.valmera.kic.R

/** A live poll's options: a tap picks one while enabled; with results, each shows its share. */
class PollOptionsAdapter(private val onOptionSelected: (OptionData) -> Unit) :
    ListAdapter<OptionData, PollOptionsAdapter.OptionViewHolder>(DIFF) {
    private var optionsEnabled = true

    fun setOptionsEnabled(enabled: Boolean) {
        // This does not notify. Rows already shown keep their old enabled look until rebound, but
        // taps read the flag at click time, so they stop at once.
        optionsEnabled = enabled
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder =
        OptionViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_poll_option, parent, false))

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = getItem(position)
        val binding = holder.binding
        binding.tvOptionName.text = option.getName()
        binding.tvOptionText.text = option.getText()
        // Shares are truncated, so 66.7 gives 66%; a null share leaves the field empty.
        binding.tvOptionPercent.text = option.getPercent()?.let { "${it.toInt()}%" } ?: ""
        binding.root.isSelected = option.isSelected()
        binding.root.isEnabled = optionsEnabled
        binding.root.setOnClickListener { if (optionsEnabled) onOptionSelected(option) }
    }

    class OptionViewHolder(val binding: ItemPollOptionBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<OptionData>() {
            override fun areItemsTheSame(oldItem: OptionData, newItem: OptionData) = oldItem.getIndex() == newItem.getIndex()
            override fun areContentsTheSame(oldItem: OptionData, newItem: OptionData) = false
        }
    }
}
