// Stand-in for the SurveyMonkey SDK's URL helper (the SDK is not served here): builds the survey
// page's address from the collector hash and the respondent's custom variables; nothing is sent.
package com.surveymonkey.surveymonkeyandroidsdk.utils;

import android.net.Uri;

import org.json.JSONObject;

public final class SMNetworkUtils {
    private SMNetworkUtils() {
    }

    public static String buildURL(String collectorHash, JSONObject customVariables) {
        Uri.Builder url = Uri.parse("https://www.surveymonkey.com/r/").buildUpon().appendPath(collectorHash);
        if (customVariables != null) {
            java.util.Iterator<String> keys = customVariables.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                url.appendQueryParameter(key, customVariables.optString(key));
            }
        }
        return url.build().toString();
    }
}
