package shared.app.core.data.tracking

import android.content.Context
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

    fun trackEvent(properties: Map<String, Any?>, context: Context) {
        val event = JsonObject()
        event.addProperty("name", "chat")
        event.add("properties", Gson().toJsonTree(properties.filterValues { it != null }))
        val dataManager = (context.applicationContext as ValmeraApplication).userPrefs
        dataManager.sendTrackingEvent(event).subscribeOn(Schedulers.io())
            .subscribe({ }, { it.printStackTrace() })
    }
}
