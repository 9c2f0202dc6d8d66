// Stand-in for Firebase Analytics (not served here): keeps the events it is given, sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(name);
    }

    /** The names of the events logged so far. */
    public List<String> getLoggedEvents() {
        return events;
    }

    public final java.util.Map<String, String> userProperties = new java.util.HashMap<>();

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
