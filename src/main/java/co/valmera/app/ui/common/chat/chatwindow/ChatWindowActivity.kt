package co.valmera.app.ui.common.chat.chatwindow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity
import co.valmera.app.utils.AppConstants
import co.valmera.kic.R
import com.google.gson.JsonObject
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The chat window: a conversation's messages, oldest first, each under its sender's name, and a
 * field to send one. It opens on PARAM_CONVERSATION_ID (the chats list also passes the
 * Conversation_Parcel and Participant_Parcel) and takes the conversation's name as its title. A
 * new chat (id 0) is with the Participant_Parcel's user: its first message starts the
 * conversation, which goes to the chats list as an added one. A sent message sets the result the
 * chats list waits for (request 6022), the conversation to update.
 * A group its user administers offers the group's details (CreateGroupActivity); their changes go
 * back to the chats list with this window's result.
 */
class ChatWindowActivity : BaseActivity() {
    private var conversationId = 0
    private var group: Conversation? = null
    private val disposables = CompositeDisposable()
    private val messages by lazy { ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) }
    private val app get() = application as ValmeraApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val conversation = intent.getParcelableExtra<Conversation>("Conversation_Parcel")
        val participant = intent.getSerializableExtra("Participant_Parcel") as? DbParticipant
        val id = intent.getIntExtra("PARAM_CONVERSATION_ID", conversation?.conversationId ?: 0)
        conversationId = id
        title = participant?.name ?: conversation?.conversationName ?: "Chat $id"
        val field = EditText(this).apply { hint = "Type a message" }
        val send = Button(this).apply { text = "Send" }
        send.setOnClickListener {
            if (field.text.isBlank()) return@setOnClickListener
            val body = JsonObject().apply {
                addProperty("conversationId", conversationId)
                addProperty("receiverId", participant?.userId ?: 0)
                addProperty("message", field.text.toString().trim())
            }
            disposables.add(app.userPrefs.api.sendMessage(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    field.setText("")
                    val started = conversationId == 0
                    conversationId = it.conversationId
                    setResult(Activity.RESULT_OK, Intent().putExtra("EXT_TO_UPDATE_CONVERSTAION", true)
                        .putExtra("PARAM_CONVERSATION_ID", conversationId))
                    load(started)
                }, { showMessage(AttendancePresenter.message(it)) }))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(ListView(context).apply { this.id = R.id.list_items; adapter = messages }, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(LinearLayout(context).apply { addView(field, LinearLayout.LayoutParams(0, -2, 1f)); addView(send) })
        })
        if (id != 0) load(false)
    }

    /** Loads the conversation (its name; a group's details for its admin) and its messages; a started one goes to the chats list. */
    private fun load(started: Boolean) {
        disposables.add(app.userPrefs.api.getConversation(conversationId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                title = it.conversationName
                if (started) app.socketEventRxBus.send(ConversationSocketEvent("add", it, conversationId))
                if (it.permissions?.canAddMembers == AppConstants.YesNo.YES.value) {
                    group = it
                    invalidateOptionsMenu()
                }
            }, { showMessage(AttendancePresenter.message(it)) }))
        disposables.add(app.userPrefs.api.getMessages(conversationId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page ->
                messages.clear()
                messages.addAll(page.data.map { "${it.createdByName}: ${it.message}" })
            }, { showMessage(AttendancePresenter.message(it)) }))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (group != null) menu.add(Menu.NONE, R.id.option_1, Menu.NONE, "Group info")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.option_1) return super.onOptionsItemSelected(item)
        startActivityForResult(Intent(this, CreateGroupActivity::class.java)
            .putExtra(CreateGroupActivity.PARAM_UI_TYPE, CreateGroupActivity.EDITABLE_GROUP)
            .putExtra(CreateGroupActivity.PARAM_CONVERSATION_ID, conversationId)
            .putExtra(CreateGroupActivity.PARAM_CONVERSATION, group)
            .putExtra(CreateGroupActivity.PARAM_IS_ADMIN, AppConstants.YesNo.YES.value), 6022)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chats list opened this window with request 6022 and refetches the conversation.
        if (requestCode == 6022 && resultCode == Activity.RESULT_OK) setResult(resultCode, data?.putExtra("PARAM_CONVERSATION_ID", conversationId))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
