package shared.app.core.data.tracking

import android.app.Activity
import android.content.Context
import android.content.Intent
import co.valmera.app.ValmeraApplication
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.schedulers.Schedulers

/** Chat events for tracking: chat screens opened and chat actions, sent to the tracking endpoint. */
object ChatNavigator {
    const val NEW_CHAT = "new_chat"
    const val EXISTING_CHAT = "existing_chat"

    fun getNewChatType(): String = NEW_CHAT

    fun getExistingChatType(): String = EXISTING_CHAT

    /** Tracks that a chat screen was opened: a new chat, or an existing conversation. */
    fun openChatScreen(context: Context, chatType: String, source: String?, conversationId: Int?) {
        trackEvent(hashMapOf("EVENT" to "chat_screen_opened", "CHAT_TYPE" to chatType,
            "SOURCE" to source, "CONVERSATION_ID" to conversationId), context)
    }

    fun chatEventName(): String = "chat_user_selected"

    fun logEvent(context: Context, eventName: String, source: String?, conversationId: Int) {
        trackEvent(hashMapOf("EVENT" to eventName, "SOURCE" to source, "CONVERSATION_ID" to conversationId), context)
    }

    /** The chat screens of a tutor and of other users (the chat window's PARAM_CHAT_SCREEN). */
    fun getTutorScreen(): String = "SCREEN_TUTOR_CHAT"

    fun getUserScreen(): String = "SCREEN_USER_CHAT"

    /** Opens a conversation in the chat window, as the given chat screen. */
    fun navigate(activity: Activity, screen: String, source: String?, conversationId: Int) {
        openChatScreen(activity, EXISTING_CHAT, source, conversationId)
        activity.startActivity(Intent().setClassName(activity, "co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity")
            .putExtra("PARAM_CONVERSATION_ID", conversationId).putExtra("PARAM_CHAT_SCREEN", screen))
    }

    fun trackEvent(properties: Map<String, Any?>, context: Context) {
        val event = JsonObject()
        event.addProperty("name", "chat")
        event.add("properties", Gson().toJsonTree(properties.filterValues { it != null }))
        val dataManager = (context.applicationContext as ValmeraApplication).userPrefs
        dataManager.sendTrackingEvent(event).subscribeOn(Schedulers.io())
            .subscribe({ }, { it.printStackTrace() })
    }
}
