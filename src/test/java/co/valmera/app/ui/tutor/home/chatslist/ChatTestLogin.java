package co.valmera.app.ui.tutor.home.chatslist;

import app.core.main.data.DataManager;
import co.valmera.app.TestServer;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.login_signup_otp.GenerateOtp;

/** Logs a seed user in through DataManager's OTP calls, as the login screens do. */
public final class ChatTestLogin {
    private ChatTestLogin() {
    }

    public static DataManager login(String mobile) {
        DataManager dataManager = ValmeraApplication.getInstance().userPrefs;
        long session = dataManager.generateOtp(new GenerateOtp(mobile, "+91", 1, 0, false)).blockingGet().getSessionId();
        dataManager.saveLoginSession(dataManager.verifyOtp(mobile, TestServer.get().lastOtp(mobile), session).blockingGet());
        return dataManager;
    }
}
