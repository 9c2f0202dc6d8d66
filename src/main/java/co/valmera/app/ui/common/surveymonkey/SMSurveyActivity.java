/*
 * Hosts the survey fragment held in ValmeraApplication.feedbackFragment inside a frame built in
 * code, and closes at once when that field is null.
 */
package co.valmera.app.ui.common.surveymonkey;

import android.os.Bundle;
import android.widget.FrameLayout;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.base.BaseActivity;

/** Shows the survey the home fetched (ValmeraApplication.feedbackFragment). */
public class SMSurveyActivity extends BaseActivity {
    private static final String STATE_CONTAINER_ID = "container_id";
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id is saved and reused after recreation because restored fragments are put back into
        // the container with the same id. A freshly generated id would leave them with no
        // container.
        containerId = savedInstanceState != null && savedInstanceState.containsKey(STATE_CONTAINER_ID)
                ? savedInstanceState.getInt(STATE_CONTAINER_ID)
                : android.view.View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        if (ValmeraApplication.feedbackFragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(container.getId(), ValmeraApplication.feedbackFragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }
}
