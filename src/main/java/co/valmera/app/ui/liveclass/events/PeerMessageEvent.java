/*
 * Carries one private message on the live class's event bus: its text and the sender's id, both
 * fixed at construction and never changed afterwards.
 */
package co.valmera.app.ui.liveclass.events;

/** A private message arrived from one user. */
public class PeerMessageEvent extends LiveEvent {
    private final String text;
    private final String senderId;

    public PeerMessageEvent(String text, String senderId) {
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
