package co.valmera.app.ui.common.surveymonkey;

import android.os.Bundle;
import android.widget.FrameLayout;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.base.BaseActivity;

/** Shows the survey the home fetched (ValmeraApplication.feedbackFragment). */
public class SMSurveyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.view.View.generateViewId());
        setContentView(container);
        if (ValmeraApplication.feedbackFragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(container.getId(), ValmeraApplication.feedbackFragment).commit();
    }
}
