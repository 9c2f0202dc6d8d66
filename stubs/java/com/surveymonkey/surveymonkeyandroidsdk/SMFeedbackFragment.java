// Stand-in for the SurveyMonkey SDK (not served here).
package com.surveymonkey.surveymonkeyandroidsdk;

import androidx.fragment.app.Fragment;

public class SMFeedbackFragment extends Fragment {
}
