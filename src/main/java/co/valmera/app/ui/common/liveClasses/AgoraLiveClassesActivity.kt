package co.valmera.app.ui.common.liveClasses

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ui.base.BaseActivity

/**
 * The live classes of a batch (entity type and id), or one session to edit. Shortest form: the
 * live-class screens themselves belong to the live-class area.
 */
class AgoraLiveClassesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Live Classes"
        setContentView(TextView(this).apply {
            text = intent.getStringExtra(PARAM_SESSION_ID)?.let { "Live session $it" } ?: "Live classes of batch ${intent.getStringExtra(PARAM_ENTITY_ID)}"
        })
    }

    companion object {
        const val PARAM_ENTITY_TYPE = "PARAM_ENTITY_TYPE"
        const val PARAM_ENTITY_ID = "PARAM_ENTITY_ID"
        const val PARAM_SESSION_ID = "PARAM_SESSION_ID"
        const val PARAM_IS_AGORA = "PARAM_IS_AGORA"

        fun createIntent(context: Context, entityType: String, entityId: String, isAgora: Boolean): Intent =
            Intent(context, AgoraLiveClassesActivity::class.java).putExtra(PARAM_ENTITY_TYPE, entityType)
                .putExtra(PARAM_ENTITY_ID, entityId).putExtra(PARAM_IS_AGORA, isAgora)

        fun createSessionIntent(context: Context, sessionId: String, isAgora: Boolean): Intent =
            Intent(context, AgoraLiveClassesActivity::class.java).putExtra(PARAM_SESSION_ID, sessionId).putExtra(PARAM_IS_AGORA, isAgora)
    }
}
