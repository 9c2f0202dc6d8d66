// Stand-in for the Intercom SDK (not served here): keeps the push token.
package io.intercom.android.sdk.push;

import android.app.Application;

public class IntercomPushClient {
    public static String token;

    public void sendTokenToIntercom(Application application, String token) {
        IntercomPushClient.token = token;
    }
}
