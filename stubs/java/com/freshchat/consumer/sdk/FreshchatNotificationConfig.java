// Stand-in for the Freshchat SDK (not served here): keeps its settings.
package com.freshchat.consumer.sdk;

public class FreshchatNotificationConfig {
    public boolean soundEnabled;
    public int smallIcon, largeIcon, priority;

    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int icon) {
        smallIcon = icon;
        return this;
    }

    public FreshchatNotificationConfig setLargeIcon(int icon) {
        largeIcon = icon;
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
