package co.valmera.app.ui.common.chatV2.createBroadcast

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ui.base.BaseActivity

/**
 * The broadcast composer, in its shortest form: it opens on the picked recipients
 * (PARAM_SELECTED_COUNT, the lists and filter ids SelectRecipientActivity passes) and shows how
 * many the broadcast goes to.
 */
class CreateBroadcastActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val count = intent.getIntExtra("PARAM_SELECTED_COUNT", 0)
        title = "Broadcast"
        setContentView(TextView(this).apply { text = "Broadcast to $count recipients" })
    }
}
