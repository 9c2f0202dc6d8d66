package app.core.main.ui.common.sharing;

/** Told when the share sheet has shared. */
public interface ResourceActionsListener {
    default void onShared() {
    }
}
