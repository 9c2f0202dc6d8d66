/*
 * Reads the recipient choice from the intent's extras, joins each list into a comma-separated id
 * string, and sends them with the typed message as one request off the main thread. On success it
 * reports the reply's sent count, sets the result and finishes. A failure only shows a message and
 * leaves the screen open for another try.
 */
package co.valmera.app.ui.common.chatV2.createBroadcast

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonObject
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The broadcast composer: a message (extra_message to begin with) for each recipient
 * SelectRecipientActivity picked (PARAM_SELECTED_LIST; with PARAM_IS_ALL_SELECTED, the users of
 * its filters less PARAM_UNSELECTED_LIST), which each gets in their own chat with the sender.
 * Once sent it returns RESULT_OK with extra_result_intent, so the picker closes too.
 */
class CreateBroadcastActivity : BaseActivity() {
    /**
     * The latest send, disposed in onDestroy so its callbacks do not run on a finished screen.
     */
    private var sending: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only displayed; the request counts nothing from it.
        val count = intent.getIntExtra("PARAM_SELECTED_COUNT", 0)
        title = "Broadcast"
        val message = EditText(this).apply { hint = "Message"; setText(intent.getStringExtra("extra_message")) }
        val send = Button(this).apply { text = "Send" }
        send.setOnClickListener {
            // A blank or whitespace-only message is rejected before any request is built.
            if (message.text.isBlank()) {
                showMessage("Enter a message")
                return@setOnClickListener
            }
            // A ChatUser gives its userId and anything else its own text: users with ids 5 and 9
            // give "5,9", and [3, 4] gives "3,4". A missing or non-list extra gives null, which
            // addProperty stores as JSON null.
            val ids = { key: String -> (intent.getSerializableExtra(key) as? ArrayList<*>)?.joinToString(",") { (it as? ChatUser)?.userId?.toString() ?: "$it" } }
            val body = JsonObject().apply {
                addProperty("message", message.text.toString().trim())
                addProperty("isAllSelected", intent.getBooleanExtra("PARAM_IS_ALL_SELECTED", false))
                addProperty("userIds", ids("PARAM_SELECTED_LIST"))
                addProperty("unselectedIds", ids("PARAM_UNSELECTED_LIST"))
                addProperty("batchIds", ids("PARAM_BATCH_IDS"))
                addProperty("courseIds", ids("PARAM_COURSE_IDS"))
                addProperty("userTypes", ids("PARAM_USER_IDS"))
                addProperty("appDownloads", ids("PARAM_APPDOWNLOADS_IDS"))
            }
            sending = (application as ValmeraApplication).userPrefs.api.sendBroadcast(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showMessage("Sent to ${it.get("sent").asInt} recipients")
                    setResult(Activity.RESULT_OK, Intent().putExtra("extra_result_intent", 1))
                    finish()
                }, { showMessage(AttendancePresenter.message(it)) })
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "Broadcast to $count recipients" })
            addView(message)
            addView(send)
        })
    }

    override fun onDestroy() {
        sending?.dispose()
        super.onDestroy()
    }
}
