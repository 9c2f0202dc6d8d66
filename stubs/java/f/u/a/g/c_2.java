// Stand-in for the SurveyMonkey SDK's survey fetch task (scrambled name, SDK not served here): with
// no network to SurveyMonkey, every fetch ends with no survey.
package f.u.a.g;

import org.json.JSONObject;

public class c_2 {
    public void execute(String surveyUrl) {
        onPostExecute(null);
    }

    public void onPostExecute(JSONObject result) {
    }
}
