// Stand-in for play-services-auth-api-phone (not served here): the device's SMS retriever. Starting it
// succeeds at once; no SMS ever arrives, so the OTP is typed in.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SmsRetriever {
    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }

    public static class SmsRetrieverClient {
        public Task<Void> startSmsRetriever() {
            return Tasks.forResult(null);
        }
    }
}
