package co.valmera.app.ui.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Unbinder;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;

/** The base of the app's screens: the object graph, messages, the keyboard, the network state. */
public abstract class BaseActivity extends AppCompatActivity {
    private ActivityComponent activityComponent;
    private Unbinder unbinder;

    public ActivityComponent getActivityComponent() {
        if (activityComponent == null) {
            activityComponent = new ActivityComponent(((ValmeraApplication) getApplication()).appComponentHolder);
        }
        return activityComponent;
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

    // issue 3: homes and drawer
    public ActivityComponent getDrawerMenu() {
        return getActivityComponent();
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getAnalyticsContext() {
        return this;
    }

    public Application getBaseApplication() {
        return getApplication();
    }

    /** Keeps the view binding to release it when the screen is destroyed. */
    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    /** A failed call can be retried: screens with a retry layout show it. */
    public void showRetryOption(Bundle extras, String tag) {
        showMessage(getString(co.valmera.kic.R.string.no_internet_error));
    }

    /** Shows the user's data again where the screen shows it (the drawer's profile header). */
    public void refreshHomeData() {
        if (this instanceof co.valmera.app.ui.main.home.HomeView) {
            ((co.valmera.app.ui.main.home.HomeView) this).refreshDrawer();
        }
    }

    /** Marks the chats as seen: the home's chat badge goes. */
    public void refreshChatsTab() {
        ((ValmeraApplication) getApplication()).getChatEventBus().send(new GlobalSocketEvent("chat", "chatListOpen"));
    }

    /** An app-wide socket event reached this screen. */
    public void onGlobalSocketEvent(GlobalSocketEvent event) {
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
