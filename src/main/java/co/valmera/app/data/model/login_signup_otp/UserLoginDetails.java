package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.UserBaseModel;

/** What a verified OTP returns: the session's access token and the user. */
public class UserLoginDetails {
    private String accessToken;
    private UserBaseModel user;

    public String getAccessToken() {
        return accessToken;
    }

    public UserBaseModel getUser() {
        return user;
    }
}
