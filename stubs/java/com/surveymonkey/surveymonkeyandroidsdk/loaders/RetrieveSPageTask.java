// Stand-in for the SurveyMonkey SDK's survey page fetch (the SDK is not served here): it fetches
// nothing and answers no page (null) on the main thread.
package com.surveymonkey.surveymonkeyandroidsdk.loaders;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class RetrieveSPageTask {
    public void execute(String... urls) {
        new Handler(Looper.getMainLooper()).post(() -> onPostExecute(null));
    }

    protected void onPostExecute(JSONObject page) {
    }
}
