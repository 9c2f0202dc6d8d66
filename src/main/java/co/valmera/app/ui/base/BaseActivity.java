package co.valmera.app.ui.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.valmera.app.ValmeraApplication;

/** The base of the app's screens: the object graph, messages, the keyboard, the network state. */
public abstract class BaseActivity extends AppCompatActivity {
    private ActivityComponent activityComponent;

    /** The object graph of this screen (also as getInjector). */
    public ActivityComponent getComponent() {
        if (activityComponent == null) {
            activityComponent = new ActivityComponent(((ValmeraApplication) getApplication()).appComponentHolder);
        }
        return activityComponent;
    }

    public ActivityComponent getInjector() {
        return getComponent();
    }

    /** A screen's hook for its own component; screens may override it (some return null). */
    public ActivityComponent getActivityComponent() {
        return getComponent();
    }

    public Context getContext() {
        return this;
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
