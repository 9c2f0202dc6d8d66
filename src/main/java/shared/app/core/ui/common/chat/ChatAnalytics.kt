/*
 * Keeps the user's id and type, set once through setUserProperties, and adds them to each
 * received-message event sent through ChatNavigator.trackEvent.
 */
package shared.app.core.ui.common.chat

import android.content.Context
import shared.app.core.data.tracking.ChatNavigator

/** Chat analytics: the user's properties and messages received, sent with the tracking events. */
class ChatAnalytics(private val context: Context) {
    /**
     * Both stay 0 until setUserProperties runs, so earlier events carry 0.
     */
    private var userId: Int = 0
    private var userType: Int = 0

    fun setUserProperties(userId: Int, userType: Int) {
        this.userId = userId
        this.userType = userType
    }

    fun logReceiveEvent(conversationId: Int, messageId: Int, action: String) {
        ChatNavigator.trackEvent(hashMapOf("ACTION" to action, "CONVERSATION_ID" to conversationId,
            "MESSAGE_ID" to messageId, "USER_ID" to userId, "USER_TYPE" to userType), context)
    }
}
