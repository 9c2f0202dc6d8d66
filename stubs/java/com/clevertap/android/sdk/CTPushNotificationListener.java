// Stand-in for the CleverTap SDK (not served here).
package com.clevertap.android.sdk;

import java.util.HashMap;

public interface CTPushNotificationListener {
    void onNotificationClickedPayloadReceived(HashMap<String, Object> payload);
}
