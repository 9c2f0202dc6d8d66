/*
 * Binds the OTP layout's views: inflate() builds the view tree, then the private constructor looks
 * up each child by id once, so callers read the views as fields instead of searching the tree.
 * getRoot() returns the layout's top LinearLayout.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.ui.common.views.LoadingButton;
import co.valmera.kic.R;

/** The view binding of layout fragment_otp_generation. */
public final class FragmentOtpGenerationBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final TextView tvOtpInfo;
    public final EditText etOtp;
    public final LoadingButton llVerifyOtp;
    public final TextView tvResendTimer;
    public final TextView tvResendOtp;
    public final TextView tvCallOtp;
    public final View viewCallDivider;
    public final TextView tvErrorInfo;

    /**
     * findViewById returns null for an id the layout lacks, so a missing view shows up later as a
     * null field rather than failing here.
     */
    private FragmentOtpGenerationBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvOtpInfo = rootView.findViewById(R.id.tv_otp_info);
        etOtp = rootView.findViewById(R.id.et_otp);
        llVerifyOtp = rootView.findViewById(R.id.ll_verify_otp);
        tvResendTimer = rootView.findViewById(R.id.tv_resend_timer);
        tvResendOtp = rootView.findViewById(R.id.tv_resend_otp);
        tvCallOtp = rootView.findViewById(R.id.tv_call_otp);
        viewCallDivider = rootView.findViewById(R.id.view_call_divider);
        tvErrorInfo = rootView.findViewById(R.id.tv_error_info);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentOtpGenerationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root, not parent, which the
        // cast below needs; the view is added to parent by hand only when asked.
        View root = inflater.inflate(R.layout.fragment_otp_generation, parent, false);
        // With attachToParent true, parent must be non-null, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        return new FragmentOtpGenerationBinding((LinearLayout) root);
    }
}
