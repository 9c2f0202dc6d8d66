package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.UserBaseModel;

/**
 * What a verified OTP returns (the session's access token and the user), and what the server's
 * login details add: the tutor's premium state and the declaration the user must accept.
 */
public class UserLoginDetails {
    private String accessToken;
    private UserBaseModel user;
    private int tutorId;
    private String premiumType;
    private long premiumExpiry;
    private PermissionAcceptance permissionAcceptance;

    public String getAccessToken() {
        return accessToken;
    }

    public UserBaseModel getUser() {
        return user;
    }

    public int getTutorId() {
        return tutorId;
    }

    public String getPremiumType() {
        return premiumType;
    }

    public long getPremiumExpiry() {
        return premiumExpiry;
    }

    public PermissionAcceptance getPermissionAcceptance() {
        return permissionAcceptance;
    }

    public static class PermissionAcceptance {
        private String title;
        private String message;
        private String buttonText;
        private boolean forced;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getButtonText() {
            return buttonText;
        }

        public boolean isForced() {
            return forced;
        }
    }
}
