package module.app.core.ui.common.profile.chats;

/** A host of the profile's chats part. */
public interface ChatsListenerHost {
    interface Listener {
    }
}
