package co.valmera.app;

import app.core.main.data.DataManager;
import co.valmera.app.data.model.login_signup_otp.GenerateOtp;

/** Logs a seed user in through the app's own OTP calls, as OtpFragment does, and stores the session. */
public final class SeedLogin {
    public static final String TUTOR = "9876500001";
    public static final String STUDENT = "9876500002";
    public static final String PARENT = "9876500003";

    public static DataManager as(String mobile) {
        TestServer.get();
        DataManager dataManager = ValmeraApplication.getInstance().userPrefs;
        long session = dataManager.generateOtp(new GenerateOtp(mobile, "91", 1, 0, false)).blockingGet().getSessionId();
        dataManager.saveLoginSession(dataManager.verifyOtp(mobile, TestServer.get().lastOtp(mobile), session).blockingGet());
        return dataManager;
    }
}
