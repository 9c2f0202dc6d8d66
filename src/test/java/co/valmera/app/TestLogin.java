package co.valmera.app;

import app.core.main.data.DataManager;
import co.valmera.app.data.model.login_signup_otp.GenerateOtp;

/** Logs a seed user in through DataManager, as the OTP screen does. */
public final class TestLogin {
    public static DataManager as(String mobile) {
        DataManager dataManager = ValmeraApplication.getInstance().userPrefs;
        long session = dataManager.generateOtp(new GenerateOtp(mobile, "+91", 1, 0, false)).blockingGet().getSessionId();
        dataManager.saveLoginSession(dataManager.verifyOtp(mobile, TestServer.get().lastOtp(mobile), session).blockingGet());
        return dataManager;
    }
}
