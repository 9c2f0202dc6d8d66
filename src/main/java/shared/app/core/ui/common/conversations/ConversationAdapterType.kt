package shared.app.core.ui.common.conversations

/** How a conversations list shows its items: full rows, or the strips' small cards. */
sealed class ConversationAdapterType {
    class Default : ConversationAdapterType()
    class Disappearing : ConversationAdapterType()
}
