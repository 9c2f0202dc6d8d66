/*
 * Gives every item the same right and bottom inset, so neighbouring items are separated by these
 * gaps.
 */
package app.shared.core.ui.common.widgets.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Space after each item of a list: horizontal and vertical, in pixels. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public SpaceItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Left and top stay 0, so the first item sits flush and the last item still gets trailing
        // space. For example, 8 and 12 give each item 8 px on the right and 12 px below.
        outRect.set(0, 0, horizontal, vertical);
    }
}
