/*
 * Keeps a list of batches and a set of ticked batch ids, shows each batch as a CheckBox row, and
 * reports selection changes to an optional SelectionListener. The bulk calls (setSelectedBatchIds,
 * clearSelection, selectAll, deselectAll) go through changed(), which rebinds every row and fires
 * both callbacks. A tap on a row edits the set directly and fires the callbacks without a rebind.
 * toggleExpanded flips the expanded flag, and the row count depends on that flag.
 */
package core.app.shared.ui.tutor.fees;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.batch.list.BatchList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The batches to filter fees by, ticked or not; five show until expanded. */
public class BatchFilterAdapter extends RecyclerView.Adapter<BatchFilterAdapter.Holder> {
    public interface SelectionListener {
        void onAllSelectedChanged(boolean showDeselectAllText);

        void onSelectedCountChanged(int selected);
    }

    private static final int COLLAPSED_COUNT = 5;

    private final List<BatchList> batches = new ArrayList<>();
    /**
     * Holds ids rather than positions, so ticks survive setBatches and the collapsed/expanded
     * switch. getSelectedBatchIds hands out a new HashSet, so callers cannot change this one
     * through it.
     */
    private final HashSet<Integer> selected = new HashSet<>();
    private SelectionListener selectionListener;
    private boolean expanded = false;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setBatches(List<BatchList> list) {
        batches.clear();
        batches.addAll(list);
        notifyDataSetChanged();
    }

    public Set<Integer> getSelectedBatchIds() {
        return new HashSet<>(selected);
    }

    public void setSelectedBatchIds(Set<Integer> ids) {
        selected.clear();
        selected.addAll(ids);
        changed();
    }

    public void clearSelection() {
        selected.clear();
        changed();
    }

    public void selectAll() {
        for (BatchList b : batches) {
            selected.add(b.getBatchId());
        }
        changed();
    }

    public void deselectAll() {
        clearSelection();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        expanded = !expanded;
        notifyDataSetChanged();
    }

    private void changed() {
        notifyDataSetChanged();
        if (selectionListener != null) {
            // True only when at least one batch exists and every one is ticked. For example, 3
            // batches with 3 ticked ids gives true, and an empty list gives false.
            selectionListener.onAllSelectedChanged(!batches.isEmpty() && selected.size() == batches.size());
            selectionListener.onSelectedCountChanged(selected.size());
        }
    }

    @Override
    public int getItemCount() {
        // With 8 batches the list shows 5 rows collapsed and 8 expanded; with 3 batches it shows 3
        // either way.
        return expanded ? batches.size() : Math.min(COLLAPSED_COUNT, batches.size());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new CheckBox(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BatchList batch = batches.get(position);
        // The old listener has to be detached first. A recycled CheckBox still carries the
        // previous row's listener, so setChecked below would fire it and tick or untick that other
        // batch.
        holder.box.setOnCheckedChangeListener(null);
        holder.box.setText(batch.getName());
        holder.box.setChecked(selected.contains(batch.getBatchId()));
        holder.box.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selected.add(batch.getBatchId());
            } else {
                selected.remove(batch.getBatchId());
            }
            if (selectionListener != null) {
                selectionListener.onAllSelectedChanged(selected.size() == batches.size());
                selectionListener.onSelectedCountChanged(selected.size());
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox box;

        Holder(CheckBox box) {
            super(box);
            this.box = box;
        }
    }
}
