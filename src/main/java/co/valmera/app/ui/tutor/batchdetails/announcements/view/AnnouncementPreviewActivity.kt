/*
 * Shows the announcement passed in the intent as two stacked lines of text, the description above
 * the creation time, in a vertical layout built in code.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.view

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.ui.base.BaseActivity

/** One announcement (param_notice_item): its text and when it was sent. */
class AnnouncementPreviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no item extra there is nothing to show, so the activity finishes and onCreate
        // returns early.
        val item = intent.getParcelableExtra<NoticeHistoryItem>("param_notice_item") ?: return finish()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            listOf(item.description, item.createdAt).forEach { text -> addView(TextView(context).apply { this.text = text }) }
        })
    }
}
