package co.valmera.app.ui.common.surveymonkey

import android.os.Bundle
import android.widget.FrameLayout
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity

/** Shows the survey fragment the opener fetched (ValmeraApplication.feedbackFragment); none: closes. */
class SMSurveyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val survey = ValmeraApplication.feedbackFragment ?: return finish()
        val container = FrameLayout(this).apply { id = android.R.id.custom }
        setContentView(container)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(container.id, survey).commit()
    }
}
