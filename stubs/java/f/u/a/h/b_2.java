// Stand-in for the SurveyMonkey SDK's survey URL builder (scrambled name, SDK not served here).
package f.u.a.h;

import org.json.JSONObject;

public class b_2 {
    public static String b(String surveyHash, JSONObject customVariables) {
        return "https://www.surveymonkey.com/r/" + surveyHash + "?" + customVariables;
    }
}
