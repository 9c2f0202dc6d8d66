/*
 * Login details for a guest: the shared login fields plus the guest's id.
 */
package co.valmera.app.data.model.login_signup_otp;

/** A guest's login details. */
public class GuestLoginDetails extends UserLoginDetails {
    private int guestId;

    public int getGuestId() {
        return guestId;
    }
}
