package co.valmera.app.ui.tutor.batchdetails.resources.playvideo

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ui.base.BaseActivity

/** Plays a study-material video (PARAM_VIDEO_ID). Shortest form: the players are another area's. */
class PlayVideoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("PARAM_VIDEO_ID") })
    }
}
