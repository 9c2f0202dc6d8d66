// Stand-in for the Intercom chat-support SDK (not served here): keeps the keys, opens nothing.
package io.intercom.android.sdk;

import android.app.Application;

public class Intercom {
    private static Intercom client;
    private final String apiKey, appId;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(apiKey, appId);
    }

    public static Intercom client() {
        return client;
    }

    public String registeredUserId, composerText;
    public UserAttributes userAttributes;
    public int messengerOpened;

    public void registerIdentifiedUser(io.intercom.android.sdk.identity.Registration registration) {
        registeredUserId = registration.userId;
    }

    public void updateUser(UserAttributes attributes) {
        userAttributes = attributes;
    }

    public void displayMessenger() {
        // Opens nothing and only counts the calls, unlike Intercom, which shows its messenger.
        messengerOpened++;
    }

    public void displayMessageComposer(String text) {
        composerText = text;
    }
}
