/*
 * Holds typed references to the live-session screen's views, each looked up once by id on the
 * inflated root when the binding is built. The poll area gets its own LivePollingLayoutBinding
 * over the included view, so callers reach the poll's question and option list through
 * includePollLayout.
 */
package app.core.main.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;

import co.valmera.kic.R;

/** The data binding of layout activity_live_session. */
public class ActivityLiveSessionBinding extends ViewDataBinding {
    public final PlayerView playerView;
    public final LivePollingLayoutBinding includePollLayout;
    public final TextView tvVideoMuted;
    public final LinearLayout llControls;
    public final ImageView ivLeave;
    public final ProgressBar pbLoading;

    public ActivityLiveSessionBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        playerView = root.findViewById(R.id.playerView);
        // The included view is passed as the nested binding's root, so its lookups search only
        // that view and its descendants.
        includePollLayout = new LivePollingLayoutBinding(component, root.findViewById(R.id.includePollLayout));
        tvVideoMuted = root.findViewById(R.id.tvVideoMuted);
        llControls = root.findViewById(R.id.llControls);
        ivLeave = root.findViewById(R.id.ivLeave);
        pbLoading = root.findViewById(R.id.pbLoading);
    }
}
