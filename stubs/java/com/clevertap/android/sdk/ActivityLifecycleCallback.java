// Stand-in for the CleverTap SDK (not served here): registration does nothing.
package com.clevertap.android.sdk;

import android.app.Application;

public class ActivityLifecycleCallback {
    public static synchronized void register(Application application) {
    }
}
