// Stand-in for an unidentified tracking SDK (com.tracking.sdk): keeps attributes and events, sends nothing.
package com.tracking.sdk;

import com.tracking.sdk.attributes.AnalyticsAttribute;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
    public static final List<AnalyticsAttribute> userAttributes = new ArrayList<>();
    public static final List<String> events = new ArrayList<>();

    public static void setUserAttributes(List<AnalyticsAttribute> attributes) {
        userAttributes.clear();
        userAttributes.addAll(attributes);
    }

    public static void trackEvent(String name) {
        events.add(name);
    }
}
