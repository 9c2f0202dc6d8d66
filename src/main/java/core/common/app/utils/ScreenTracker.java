package core.common.app.utils;

import android.app.Activity;

import co.valmera.app.utils.AppConstants;

/** Records which screen is shown, by its class name, with the app's event log. */
public final class ScreenTracker {
    private static final ScreenTracker INSTANCE = new ScreenTracker();

    public static ScreenTracker getInstance() {
        return INSTANCE;
    }

    public void track(Activity activity) {
        AppConstants.logScreen(activity.getClass().getSimpleName());
    }
}
