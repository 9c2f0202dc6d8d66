/*
 * Robolectric tests of the OTP login flow on LoginLandingActivity against the shared TestServer.
 * The first test types a number and waits until the server has issued an OTP and the resend timer
 * is shown. It then walks OtpFragment's checks from an empty field, to a short code, to a wrong
 * full code, to the right one, and finally checks the stored session and the home screen that was
 * started. The second test seeds a session with HomeSession.as and builds the activity directly to
 * see which home it routes each user type to. The third checks that a number without an account
 * leaves Resend offered at once.
 */
package co.valmera.app.ui.common.loginV2;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import app.core.main.data.DataManager;
import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.ui.main.home.HomeSession;
import co.valmera.app.ui.tutor.home.HomeActivity;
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
import static org.robolectric.Shadows.shadowOf;

/** Logging in with an OTP: LoginLandingActivity, OtpFragment and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The number whose login is expected to end on the tutor HomeActivity with a premium account.
     */
    private static final String TUTOR_MOBILE = "9876500001";

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void otpLoginStoresTheSession() {
        try (ActivityScenario<LoginLandingActivity> scenario = ActivityScenario.launch(LoginLandingActivity.class)) {
            scenario.onActivity(activity -> {
                // The same DataManager is polled below, so login state and stored details are read
                // from where the activity writes them.
                DataManager dataManager = ValmeraApplication.getInstance().userPrefs;
                ((EditText) activity.findViewById(R.id.et_number_or_email)).setText(TUTOR_MOBILE);
                activity.findViewById(R.id.b_continue).performClick();
                // Both conditions are needed: the server must have issued an OTP to read back, and
                // the timer must be visible, which shows the OTP fragment is in place.
                TestServer.waitFor(() -> TestServer.get().lastOtp(TUTOR_MOBILE) != null
                        && activity.findViewById(R.id.tv_resend_timer).getVisibility() == View.VISIBLE);
                OtpFragment fragment = (OtpFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_otp_container);
                assertNotNull(fragment);
                TextView error = activity.findViewById(R.id.tv_error_info);
                EditText otp = activity.findViewById(R.id.et_otp);
                View verify = activity.findViewById(R.id.ll_verify_otp);

                // An empty field is rejected inline, with please_enter_valid_otp shown in
                // tv_error_info.
                verify.performClick();
                assertEquals(View.VISIBLE, error.getVisibility());
                assertEquals(activity.getString(R.string.please_enter_valid_otp), error.getText().toString());

                // A two-digit code is also rejected inline, this time with wrong_otp.
                otp.setText("12");
                verify.performClick();
                assertEquals(activity.getString(R.string.wrong_otp), error.getText().toString());

                String right = TestServer.get().lastOtp(TUTOR_MOBILE);
                // A wrong code of full length is chosen so that it differs from the real one, 0000
                // unless the real OTP is 0000, in which case 1111. The server rejects it by toast,
                // and no session is stored.
                otp.setText(right.equals("0000") ? "1111" : "0000");
                verify.performClick();
                TestServer.waitFor(() -> activity.getString(R.string.wrong_otp).equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(dataManager.isLoggedIn());

                // The code the server actually issued logs in; the name and a non-empty access
                // token must then be stored.
                otp.setText(right);
                verify.performClick();
                TestServer.waitFor(dataManager::isLoggedIn);
                assertEquals("Asha Rao", dataManager.getUserName());
                assertTrue(dataManager.getAccessToken().length() > 0);

                // The tutor's home opens, once the login details are stored.
                TestServer.waitFor(activity::isFinishing);
                // getNextStartedActivity returns the first started intent not yet read, which here
                // must be the tutor home.
                assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                assertEquals("premium", dataManager.getLoginDetails(UserLoginDetails.class).getPremiumType());
            });
        }
    }

    @Test
    public void storedSessionOpensTheHomeOfTheUsersType() {
        // Pairs of a seeded number and the fully qualified home activity class expected for that
        // user.
        String[][] homes = {{"9876500002", "co.valmera.app.ui.student.home.StudentHomeActivity"},
                {"9876500003", "co.valmera.app.ui.parent.home.ParentHomeActivity"}};
        for (String[] home : homes) {
            // A session for the number is stored before the activity is built, so onCreate sees a
            // logged-in user and routes away at once.
            HomeSession.as(home[0]);
            // The launcher finishes in onCreate: built directly, as ActivityScenario can't hold it.
            LoginLandingActivity activity = org.robolectric.Robolectric.buildActivity(LoginLandingActivity.class).create().get();
            assertTrue(activity.isFinishing());
            assertEquals(home[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A number with no account gets no OTP: Resend is offered at once. */
    @Test
    public void failedOtpRequestOffersResend() {
        try (ActivityScenario<LoginLandingActivity> scenario = ActivityScenario.launch(LoginLandingActivity.class)) {
            scenario.onActivity(activity -> {
                ((EditText) activity.findViewById(R.id.et_number_or_email)).setText("9876500099");
                activity.findViewById(R.id.b_continue).performClick();
                // findViewById gives null until a view with that id is in the hierarchy, so the
                // null check comes before the visibility check.
                TestServer.waitFor(() -> activity.findViewById(R.id.tv_resend_otp) != null
                        && activity.findViewById(R.id.tv_resend_otp).getVisibility() == View.VISIBLE);
                // With no OTP sent there is no countdown, so the timer stays gone.
                assertEquals(View.GONE, activity.findViewById(R.id.tv_resend_timer).getVisibility());
            });
        }
    }
}
