/*
 * Reports to a listener whenever a scroll change leaves the view at the end of its child.
 */
package co.valmera.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells when it has been scrolled to its end. */
public class CustomScrollView extends ScrollView {
    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    private OnBottomReachedListener listener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The end counts as reached when the offset plus the view's height covers the child's
        // bottom plus the padding. For example, 1200 + 800 >= 1980 + 20. This can fire on every
        // scroll change made while at the end.
        if (listener != null && getChildCount() > 0 && t + getHeight() >= getChildAt(0).getBottom() + getPaddingBottom()) {
            listener.onBottomReached();
        }
    }
}
