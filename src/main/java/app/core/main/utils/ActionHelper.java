/*
 * A single shared instance that shows a short "Done" toast on the given activity.
 */
package app.core.main.utils;

import android.widget.Toast;

import co.valmera.app.ui.base.BaseActivity;

/** Tells the user an action went through. */
public class ActionHelper {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final ActionHelper INSTANCE = new ActionHelper();

    public static ActionHelper getInstance() {
        return INSTANCE;
    }

    public void onActionCompleted(BaseActivity activity) {
        Toast.makeText(activity, "Done", Toast.LENGTH_SHORT).show();
    }
}
