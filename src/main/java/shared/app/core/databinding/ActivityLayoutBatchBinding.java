/*
 * Holds references to the batch section's views: the sort row, batch list, search, empty state and
 * archived count. Each is looked up by id once, from a root view that the caller passes to bind.
 */
package shared.app.core.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.kic.R;

/** The view binding of layout activity_layout_batch. */
public final class ActivityLayoutBatchBinding {
    /**
     * The view the lookups ran on; an id not found under it leaves its field null.
     */
    public final View root;
    public final LinearLayout llSort;
    public final TextView tvSortBy;
    public final RecyclerView rvBatches;
    public final SearchView searchView;
    /**
     * These are typed only as View, so a caller needing a specific widget type must cast.
     */
    public final View searchButton;
    public final TextView tvNoBatches;
    public final View noBatchesAction;
    public final TextView searchLabel;
    public final View llBatches;
    public final View batchesContainer;
    public final TextView tvArchivedCount;

    private ActivityLayoutBatchBinding(View root) {
        this.root = root;
        llSort = root.findViewById(R.id.ll_sort);
        tvSortBy = root.findViewById(R.id.tv_sort_by);
        rvBatches = root.findViewById(R.id.rv_batches);
        searchView = root.findViewById(R.id.search_view);
        searchButton = root.findViewById(R.id.search_button);
        tvNoBatches = root.findViewById(R.id.tv_no_batches);
        noBatchesAction = root.findViewById(R.id.no_batches_action);
        searchLabel = root.findViewById(R.id.search_label);
        llBatches = root.findViewById(R.id.ll_batches);
        batchesContainer = root.findViewById(R.id.batches_container);
        tvArchivedCount = root.findViewById(R.id.tv_archived_count);
    }

    public View getRoot() {
        return root;
    }

    /**
     * Only wraps a view that is already inflated; it inflates nothing.
     */
    public static ActivityLayoutBatchBinding bind(View root) {
        return new ActivityLayoutBatchBinding(root);
    }
}
