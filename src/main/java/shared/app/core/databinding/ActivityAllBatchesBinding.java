/*
 * Holds typed references to the all-batches screen's views. inflate builds the layout, and the
 * constructor looks up the toolbar, the swipe refresh layout and the included batch section, which
 * gets its own binding.
 */
package shared.app.core.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.valmera.kic.R;

/** The view binding of layout activity_all_batches. */
public final class ActivityAllBatchesBinding {
    public final View root;
    public final Toolbar toolbar;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final ActivityLayoutBatchBinding layoutBatch;

    private ActivityAllBatchesBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        // The included section is wrapped by ActivityLayoutBatchBinding.bind, so its views are
        // reached through layoutBatch.
        layoutBatch = ActivityLayoutBatchBinding.bind(root.findViewById(R.id.layoutBatch));
    }

    public View getRoot() {
        return root;
    }

    public static ActivityAllBatchesBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent, so its root is not attached; the caller passes
        // getRoot to its content view.
        return new ActivityAllBatchesBinding(inflater.inflate(R.layout.activity_all_batches, null, false));
    }
}
