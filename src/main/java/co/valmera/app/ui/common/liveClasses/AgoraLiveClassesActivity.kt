/*
 * Runs in one of two modes, chosen by whether PARAM_SESSION_ID is present. In list mode it needs
 * entity type and id extras: it lists the batch's sessions, and Save creates a session and hands
 * its id to GoLiveActivity. In edit mode it loads one session into the title and start fields, and
 * Save sends an update. Every request goes through call, which runs it on the IO scheduler,
 * delivers the reply on the main thread and shows any error as a message. All pending requests are
 * disposed of in onDestroy.
 */
package co.valmera.app.ui.common.liveClasses

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.live.GoLiveActivity
import com.google.gson.JsonObject
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The live classes of a batch (entity type and id), where a tutor starts a new one that
 * GoLiveActivity then opens; or one session, whose title and start time Save stores. The overview
 * that opens it loads its live card again on return.
 */
class AgoraLiveClassesActivity : BaseActivity() {
    private val disposables = CompositeDisposable()
    /**
     * Parses and formats in the device's default time zone, so the text a user types and the
     * stored milliseconds match only in that zone.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Live Classes"
        val api = (application as ValmeraApplication).userPrefs.api
        val sessionId = intent.getStringExtra(PARAM_SESSION_ID)
        val classes = TextView(this)
        val name = EditText(this).apply { hint = "Title of the class" }
        val start = EditText(this).apply { hint = "Starts at (yyyy-MM-dd HH:mm)" }
        val save = Button(this).apply { text = if (sessionId == null) "START NEW CLASS" else "SAVE" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // List mode shows the session list in place of the start-time field. Edit mode has no
            // list.
            addView(if (sessionId == null) classes else start)
            addView(name)
            addView(save)
        })
        if (sessionId == null) {
            // The !! throws when either extra is missing. createIntent always sets both of them.
            val query = mapOf("entityType" to intent.getStringExtra(PARAM_ENTITY_TYPE)!!, "entityId" to intent.getStringExtra(PARAM_ENTITY_ID)!!)
            call(api.listItems("live_sessions", query)) { reply ->
                classes.text = reply.getAsJsonArray("data").joinToString("\n") { it.asJsonObject.let { s -> "${s["title"].asString} (${s["status"].asString})" } }
            }
        } else {
            call(api.getItem("live_sessions", sessionId)) { session ->
                name.setText(session["title"]?.asString)
                // startTime is read as epoch milliseconds. When it is absent, the field is left
                // empty.
                start.setText(session["startTime"]?.let { format.format(it.asLong) })
            }
        }
        save.setOnClickListener {
            // A blank title is rejected before any request is made, in both modes.
            if (name.text.isBlank()) {
                showMessage("Enter a title for the class")
                return@setOnClickListener
            }
            val body = JsonObject().apply { addProperty("title", name.text.toString().trim()) }
            if (sessionId == null) {
                body.addProperty("entityType", intent.getStringExtra(PARAM_ENTITY_TYPE))
                body.addProperty("entityId", intent.getStringExtra(PARAM_ENTITY_ID))
                // In create mode the new session's id opens GoLiveActivity, and this screen
                // closes.
                call(api.createItem("live_sessions", body)) { session ->
                    startActivity(GoLiveActivity.buildLiveIntent(this, session["id"].asInt, true, null, true))
                    finish()
                }
                // This return keeps create mode from falling through to the update, where
                // sessionId would be null.
                return@setOnClickListener
            }
            // The start time is optional. When the field is blank, the body has no startTime at
            // all.
            if (start.text.isNotBlank()) {
                // A parse exception or a null result both give null here, which shows the format
                // hint and sends nothing.
                val time = runCatching { format.parse(start.text.toString().trim())!!.time }.getOrNull()
                if (time == null) {
                    showMessage("Enter the start time as yyyy-MM-dd HH:mm")
                    return@setOnClickListener
                }
                body.addProperty("startTime", time)
            }
            // The screen closes only after the server accepts the update. On an error it stays
            // open with the message.
            call(api.updateItem("live_sessions", sessionId, body)) { finish() }
        }
    }

    private fun call(request: Single<JsonObject>, done: (JsonObject) -> Unit) {
        disposables.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done(it) }, { showMessage(AttendancePresenter.message(it)) }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val PARAM_ENTITY_TYPE = "PARAM_ENTITY_TYPE"
        const val PARAM_ENTITY_ID = "PARAM_ENTITY_ID"
        const val PARAM_SESSION_ID = "PARAM_SESSION_ID"
        /**
         * Both intent builders set this flag, but nothing on this screen reads it.
         */
        const val PARAM_IS_AGORA = "PARAM_IS_AGORA"

        fun createIntent(context: Context, entityType: String, entityId: String, isAgora: Boolean): Intent =
            Intent(context, AgoraLiveClassesActivity::class.java).putExtra(PARAM_ENTITY_TYPE, entityType)
                .putExtra(PARAM_ENTITY_ID, entityId).putExtra(PARAM_IS_AGORA, isAgora)

        fun createSessionIntent(context: Context, sessionId: String, isAgora: Boolean): Intent =
            Intent(context, AgoraLiveClassesActivity::class.java).putExtra(PARAM_SESSION_ID, sessionId).putExtra(PARAM_IS_AGORA, isAgora)
    }
}
