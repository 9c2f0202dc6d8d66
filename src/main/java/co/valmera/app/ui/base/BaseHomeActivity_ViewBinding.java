/*
 * Binds BaseHomeActivity's views: the constructor lets the drawer's binding bind its views first,
 * then finds each required view in source and stores it in the activity's field, throwing if an id
 * is missing or has the wrong type. The floating button also gets a click listener that calls
 * onFabClicked. unbind() undoes this, clearing these fields and the listener before the drawer's
 * unbind, and works only once per binding.
 */
package co.valmera.app.ui.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.ui.common.drawer.DrawerBaseActivity_ViewBinding;
import co.valmera.kic.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/** BaseHomeActivity's view binding (what butterknife-compiler generates), with the drawer's. */
public class BaseHomeActivity_ViewBinding extends DrawerBaseActivity_ViewBinding {
    private BaseHomeActivity target;
    /**
     * Kept so unbind() can remove the click listener set on this view.
     */
    private View fabHome;

    public BaseHomeActivity_ViewBinding(final BaseHomeActivity target, View source) {
        super(target, source);
        this.target = target;
        // The quoted text names the field in the exception raised when the view is absent or not
        // of the given class.
        target.dynamicIcon = Utils.findRequiredViewAsType(source, R.id.dynamic_icon, "field 'dynamicIcon'", LinearLayout.class);
        target.iv_notification_panel = Utils.findRequiredViewAsType(source, R.id.iv_notification_panel, "field 'iv_notification_panel'", ImageView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.drawer_layout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer_layout'", DrawerLayout.class);
        target.ll_common_drawer = Utils.findRequiredViewAsType(source, R.id.ll_common_drawer, "field 'll_common_drawer'", LinearLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomNavigationView, "field 'bottomNavigationView'", BottomNavigationView.class);
        // Looked up once as a plain View so the same instance serves both the typed field, through
        // the cast below, and the click listener.
        fabHome = Utils.findRequiredView(source, R.id.fabHome, "field 'fab_home' and method 'onFabClicked'");
        target.fab_home = Utils.castView(fabHome, R.id.fabHome, "field 'fab_home'", FloatingActionButton.class);
        // The debouncing listener ignores taps that arrive before it re-enables itself after a
        // handled click, so a double tap calls onFabClicked once.
        fabHome.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFabClicked();
            }
        });
        target.tv_search_home = Utils.findRequiredViewAsType(source, R.id.tvSearch, "field 'tv_search_home'", TextView.class);
        target.iv_search_home = Utils.findRequiredViewAsType(source, R.id.ivSearch, "field 'iv_search_home'", ImageView.class);
        // Bound as a plain View, so no type check is made for ll_new.
        target.ll_new = Utils.findRequiredView(source, R.id.new_offering, "field 'll_new'");
    }

    @Override
    public void unbind() {
        BaseHomeActivity target = this.target;
        // A second unbind() throws instead of clearing a target this binding no longer holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.dynamicIcon = null;
        target.iv_notification_panel = null;
        target.searchView = null;
        target.toolbar = null;
        target.drawer_layout = null;
        target.ll_common_drawer = null;
        target.viewPager = null;
        target.tabLayout = null;
        target.bottomNavigationView = null;
        target.fab_home = null;
        target.tv_search_home = null;
        target.iv_search_home = null;
        target.ll_new = null;
        // The listener captures target, so removing it stops the button from keeping the activity
        // reachable.
        fabHome.setOnClickListener(null);
        fabHome = null;
        // The drawer's fields are cleared last, after this class's own.
        super.unbind();
    }
}
