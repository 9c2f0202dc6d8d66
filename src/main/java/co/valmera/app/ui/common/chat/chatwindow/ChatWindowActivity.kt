package co.valmera.app.ui.common.chat.chatwindow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.chatV2.Conversation
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity
import co.valmera.app.utils.AppConstants
import co.valmera.kic.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The chat window, in its shortest form: it opens on a conversation (PARAM_CONVERSATION_ID, and
 * the Conversation_Parcel / Participant_Parcel the chats list passes) and shows whom it is with.
 * A group its user administers offers the group's details (CreateGroupActivity); their changes go
 * back to the chats list with this window's result.
 */
class ChatWindowActivity : BaseActivity() {
    private var conversationId = 0
    private var group: Conversation? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val conversation = intent.getParcelableExtra<Conversation>("Conversation_Parcel")
        val participant = intent.getSerializableExtra("Participant_Parcel") as? DbParticipant
        val id = intent.getIntExtra("PARAM_CONVERSATION_ID", conversation?.conversationId ?: 0)
        conversationId = id
        title = participant?.name ?: conversation?.conversationName ?: "Chat $id"
        setContentView(TextView(this).apply { text = title })
        disposables.add((application as ValmeraApplication).userPrefs.api.getConversation(id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.permissions?.canAddMembers == AppConstants.YesNo.YES.value) {
                    group = it
                    invalidateOptionsMenu()
                }
            }, { }))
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
