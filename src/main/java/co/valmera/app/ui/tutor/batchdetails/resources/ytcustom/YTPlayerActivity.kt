package co.valmera.app.ui.tutor.batchdetails.resources.ytcustom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.appSharability.data.AppSharingData

/** Plays a YouTube study-material video. Shortest form: the players are another area's. */
class YTPlayerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("PARAM_VIDEO_KEY") })
    }

    object Launcher {
        fun createIntent(context: Context, isHtml: Boolean, speedControl: Boolean, key: String?, sourceId: String?, source: String?,
                         resourceId: Int, sharingData: AppSharingData?): Intent =
            Intent(context, YTPlayerActivity::class.java).putExtra("PARAM_IS_HTML", isHtml).putExtra("PARAM_SPEED_CONTROL", speedControl)
                .putExtra("PARAM_VIDEO_KEY", key).putExtra("PARAM_SOURCE_ID", sourceId).putExtra("PARAM_SOURCE", source)
                .putExtra("PARAM_VIDEO_RESOURCE_ID", resourceId).putExtra("PARAM_SHAREABILITY_DATA", sharingData)
    }

    companion object {
        @JvmField
        val launcher = Launcher
    }
}
