// Stand-in for Firebase Crashlytics (not served here): writes to the log, sends nothing.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Unlike real Crashlytics, the log calls only write to Logcat and upload nothing.
 */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }

    public void recordException(Throwable throwable) {
        // Only logs to Logcat; real Crashlytics records a non-fatal report for upload.
        Log.w("Crashlytics", throwable);
    }

    public String userId;
    public final java.util.Map<String, String> keys = new java.util.HashMap<>();

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }
}
