package co.valmera.app.data.model.login_signup_otp;

/** A tutor's login details: the premium state. */
public class TutorLoginDetails extends UserLoginDetails {
    private int premiumStatus;

    public int getPremiumStatus() {
        return premiumStatus;
    }
}
