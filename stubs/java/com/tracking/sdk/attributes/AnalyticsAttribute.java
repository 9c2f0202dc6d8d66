// Stand-in for an unidentified tracking SDK (com.tracking.sdk): a named user attribute.
package com.tracking.sdk.attributes;

public class AnalyticsAttribute {
    public final String name, value;

    public AnalyticsAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static class UserIdAttribute extends AnalyticsAttribute {
        public UserIdAttribute(String userId) {
            super("user_id", userId);
        }
    }
}
