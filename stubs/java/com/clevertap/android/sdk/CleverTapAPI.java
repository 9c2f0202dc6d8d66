// Stand-in for the CleverTap SDK (not served here): keeps the account and the push listener, sends nothing.
package com.clevertap.android.sdk;

import android.content.Context;

public class CleverTapAPI {
    private static String accountId, accountToken;
    private static CleverTapAPI defaultInstance;
    private CTPushNotificationListener pushNotificationListener;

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
    public final java.util.List<String> events = new java.util.ArrayList<>();

    public void onUserLogin(java.util.Map<String, Object> profile) {
        this.profile = profile;
    }

    public void pushFcmRegistrationId(String token, boolean register) {
        this.fcmToken = token;
    }

    public void pushEvent(String name, java.util.Map<String, Object> properties) {
        events.add(name);
    }

    public void pushProfile(java.util.Map<String, Object> properties) {
        if (profile == null) profile = new java.util.HashMap<>();
        profile.putAll(properties);
    }
}
