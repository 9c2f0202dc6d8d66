// Stand-in for the SurveyMonkey SDK (not served here).
package com.surveymonkey.surveymonkeyandroidsdk;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class SMFeedbackFragment extends Fragment {
    /**
     * showLoading is ignored; the fragment shows no survey.
     */
    public static SMFeedbackFragment newInstance(String surveyUrl, String html, boolean showLoading) {
        SMFeedbackFragment fragment = new SMFeedbackFragment();
        Bundle args = new Bundle();
        args.putString("url", surveyUrl);
        args.putString("html", html);
        fragment.setArguments(args);
        return fragment;
    }
}
