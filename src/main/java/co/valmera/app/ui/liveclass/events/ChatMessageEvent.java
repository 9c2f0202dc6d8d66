/*
 * Carries a class-channel chat message's text and its sender's RTM user id from ChatSingleton's
 * channel listener to bus subscribers. Both values are fixed at construction.
 */
package co.valmera.app.ui.liveclass.events;

/** A chat message arrived in the class channel. */
public class ChatMessageEvent extends LiveEvent {
    private final String text;
    private final String senderId;

    public ChatMessageEvent(String text, String senderId) {
        this.text = text;
        this.senderId = senderId;
    }

    public String getText() {
        return text;
    }

    public String getSenderId() {
        return senderId;
    }
}
