// Stand-in for the Freshchat chat-support SDK (not served here): keeps what it is given, sends nothing.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.HashMap;
import java.util.Map;

public class Freshchat {
    private static Freshchat instance;
    public FreshchatConfig config;
    public FreshchatNotificationConfig notificationConfig;
    public FreshchatUser user = new FreshchatUser();
    public final Map<String, String> userProperties = new HashMap<>();
    public String pushToken;

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    /**
     * Never throws here, though the real SDK can.
     */
    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user;
    }

    /**
     * Merges into the kept map and sends nothing.
     */
    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        userProperties.putAll(properties);
    }

    public void setNotificationConfig(FreshchatNotificationConfig config) {
        this.notificationConfig = config;
    }

    public void setPushRegistrationToken(String token) {
        this.pushToken = token;
    }
}
