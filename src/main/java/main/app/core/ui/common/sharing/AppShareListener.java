package main.app.core.ui.common.sharing;

/** Told when the user shares the app from the share prompt. */
public interface AppShareListener {
    default void onAppShared(String link) {
    }
}
