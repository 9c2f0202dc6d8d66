// Stand-in for the CleverTap SDK (not served here): keeps the account and the push listener, sends nothing.
package com.clevertap.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {
    private static String accountId, accountToken;
    private static CleverTapAPI defaultInstance;
    private CTPushNotificationListener pushNotificationListener;
    private final List<Object[]> events = new ArrayList<>();

    public static void changeCredentials(String accountId, String token) {
        CleverTapAPI.accountId = accountId;
        CleverTapAPI.accountToken = token;
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) defaultInstance = new CleverTapAPI();
        return defaultInstance;
    }

    public void setCTPushNotificationListener(CTPushNotificationListener listener) {
        this.pushNotificationListener = listener;
    }

    public CTPushNotificationListener getCTPushNotificationListener() {
        return pushNotificationListener;
    }

    public java.util.Map<String, Object> profile;
    public String fcmToken;

    /**
     * Replaces the kept profile, where the real SDK also switches to or creates a user identity.
     */
    public void onUserLogin(java.util.Map<String, Object> profile) {
        this.profile = profile;
    }

    public void pushFcmRegistrationId(String token, boolean register) {
        this.fcmToken = token;
    }

    public void pushProfile(java.util.Map<String, Object> properties) {
        if (profile == null) profile = new java.util.HashMap<>();
        profile.putAll(properties);
    }

    /**
     * Only records the event in memory for getPushedEvents, where the real SDK queues it for
     * upload.
     */
    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        events.add(new Object[]{eventName, eventActions});
    }

    /** The names of the events pushed so far, oldest first. */
    public synchronized List<String> getPushedEvents() {
        List<String> names = new ArrayList<>();
        for (Object[] event : events) {
            names.add((String) event[0]);
        }
        return names;
    }
}
