/*
 * Binds the drawer's views from a layout into DrawerBaseActivity's fields, wires three clickable
 * rows to its handler methods, and undoes all of it in unbind. The constructor looks up each id in
 * source and fails when a required view is absent. It keeps the three click-wired views in its own
 * fields so unbind can detach their listeners. Unbind clears the target reference, so a second
 * call throws.
 */
package co.valmera.app.ui.common.drawer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.kic.R;

import com.github.siyamed.shapeimageview.CircularImageView;

/** DrawerBaseActivity's view binding (what butterknife-compiler generates for its @BindView and @OnClick). */
public class DrawerBaseActivity_ViewBinding implements Unbinder {
    private DrawerBaseActivity target;
    /**
     * These are the views that carry a click listener, held so unbind can remove the listeners.
     * upgradePro has no field on the target, so this is the only reference to it.
     */
    private View changeStudent, upgradePro, shareOnFbHyperlink;

    public DrawerBaseActivity_ViewBinding(final DrawerBaseActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing from source or the view is not of the
        // given class. The description string names the field in that error.
        target.civ_dp = Utils.findRequiredViewAsType(source, R.id.civ_dp, "field 'civ_dp'", CircularImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.rv_drawer_options = Utils.findRequiredViewAsType(source, R.id.rv_drawer_options, "field 'rv_drawer_options'", RecyclerView.class);
        // The row is found as a plain View first, so one instance serves both the cast field and
        // the click listener.
        changeStudent = Utils.findRequiredView(source, R.id.ll_change_student, "field 'll_change_student' and method 'onChangeChildClicked'");
        target.ll_change_student = Utils.castView(changeStudent, R.id.ll_change_student, "field 'll_change_student'", LinearLayout.class);
        // DebouncingOnClickListener suppresses rapid repeat taps, so a double tap does not run
        // onChangeChildClicked twice.
        changeStudent.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeChildClicked();
            }
        });
        target.civ_student_dp = Utils.findRequiredViewAsType(source, R.id.civ_student_dp, "field 'civ_student_dp'", CircularImageView.class);
        target.tv_about_user = Utils.findRequiredViewAsType(source, R.id.tv_about_user, "field 'tv_about_user'", TextView.class);
        target.ll_tutor_pro_info = Utils.findRequiredViewAsType(source, R.id.ll_tutor_pro_info, "field 'll_tutor_pro_info'", LinearLayout.class);
        target.rl_purchase_premium = Utils.findRequiredViewAsType(source, R.id.rl_purchase_premium, "field 'rl_purchase_premium'", RelativeLayout.class);
        target.tv_renew_date = Utils.findRequiredViewAsType(source, R.id.tv_renew_date, "field 'tv_renew_date'", TextView.class);
        target.rl_share_on_fb = Utils.findRequiredViewAsType(source, R.id.rl_share_on_fb, "field 'rl_share_on_fb'", RelativeLayout.class);
        shareOnFbHyperlink = Utils.findRequiredView(source, R.id.ll_share_on_fb_hyperlink, "field 'll_share_on_fb_hyperlink' and method 'onShareToFbClicked'");
        target.ll_share_on_fb_hyperlink = Utils.castView(shareOnFbHyperlink, R.id.ll_share_on_fb_hyperlink, "field 'll_share_on_fb_hyperlink'", LinearLayout.class);
        shareOnFbHyperlink.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareToFbClicked();
            }
        });
        // btSignUp and ll_guest_login are only bound; no listener is attached to them here.
        target.btSignUp = Utils.findRequiredViewAsType(source, R.id.bt_sign_up, "field 'btSignUp'", Button.class);
        target.ll_guest_login = Utils.findRequiredViewAsType(source, R.id.ll_guest_login, "field 'll_guest_login'", LinearLayout.class);
        // This row gets only a click handler; the activity has no field for it.
        upgradePro = Utils.findRequiredView(source, R.id.ll_upgrade_pro, "method 'onUpgradeProClicked'");
        upgradePro.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUpgradeProClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // The field is copied to a local first so the null check and the later clearing work on
        // one value.
        DrawerBaseActivity target = this.target;
        // A second unbind finds target already null and throws instead of silently repeating the
        // work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling each field releases the activity's references to the bound views.
        target.civ_dp = null;
        target.tv_name = null;
        target.rv_drawer_options = null;
        target.ll_change_student = null;
        target.civ_student_dp = null;
        target.tv_about_user = null;
        target.ll_tutor_pro_info = null;
        target.rl_purchase_premium = null;
        target.tv_renew_date = null;
        target.rl_share_on_fb = null;
        target.ll_share_on_fb_hyperlink = null;
        target.btSignUp = null;
        target.ll_guest_login = null;
        // Removing the listeners stops taps on these views from reaching the activity after
        // unbinding.
        changeStudent.setOnClickListener(null);
        upgradePro.setOnClickListener(null);
        shareOnFbHyperlink.setOnClickListener(null);
        // Clearing the held views drops this binding's last references to them.
        changeStudent = upgradePro = shareOnFbHyperlink = null;
    }
}
