// Stand-in for the Intercom SDK (not served here): an identified user's registration.
package io.intercom.android.sdk.identity;

public class Registration {
    public String userId;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
