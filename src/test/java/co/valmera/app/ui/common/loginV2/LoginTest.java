package co.valmera.app.ui.common.loginV2;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import app.core.main.data.DataManager;
import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.kic.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Logging in with an OTP: LoginLandingActivity, OtpFragment and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String TUTOR_MOBILE = "9876500001";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void otpLoginStoresTheSession() {
        try (ActivityScenario<LoginLandingActivity> scenario = ActivityScenario.launch(LoginLandingActivity.class)) {
            scenario.onActivity(activity -> {
                DataManager dataManager = ValmeraApplication.getInstance().userPrefs;
                ((EditText) activity.findViewById(R.id.et_number_or_email)).setText(TUTOR_MOBILE);
                activity.findViewById(R.id.b_continue).performClick();
                TestServer.waitFor(() -> TestServer.get().lastOtp(TUTOR_MOBILE) != null
                        && activity.findViewById(R.id.tv_resend_timer).getVisibility() == View.VISIBLE);
                OtpFragment fragment = (OtpFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_otp_container);
                assertNotNull(fragment);
                TextView error = activity.findViewById(R.id.tv_error_info);
                EditText otp = activity.findViewById(R.id.et_otp);
                View verify = activity.findViewById(R.id.ll_verify_otp);

                verify.performClick();
                assertEquals(View.VISIBLE, error.getVisibility());
                assertEquals(activity.getString(R.string.please_enter_valid_otp), error.getText().toString());

                otp.setText("12");
                verify.performClick();
                assertEquals(activity.getString(R.string.wrong_otp), error.getText().toString());

                String right = TestServer.get().lastOtp(TUTOR_MOBILE);
                otp.setText(right.equals("0000") ? "1111" : "0000");
                verify.performClick();
                TestServer.waitFor(() -> activity.getString(R.string.wrong_otp).equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(dataManager.isLoggedIn());

                otp.setText(right);
                verify.performClick();
                TestServer.waitFor(dataManager::isLoggedIn);
                assertEquals("Asha Rao", dataManager.getUserName());
                assertTrue(dataManager.getAccessToken().length() > 0);
            });
        }
    }
}
