// Stand-in for the SurveyMonkey SDK (not served here).
package com.surveymonkey.surveymonkeyandroidsdk;

import androidx.fragment.app.Fragment;

public class SMFeedbackFragment extends Fragment {
    /** The survey page at the address, with its already fetched HTML. */
    public static SMFeedbackFragment newInstance(String url, String html, boolean hasLoaded) {
        SMFeedbackFragment fragment = new SMFeedbackFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("url", url);
        args.putString("html", html);
        args.putBoolean("hasLoaded", hasLoaded);
        fragment.setArguments(args);
        return fragment;
    }
}
