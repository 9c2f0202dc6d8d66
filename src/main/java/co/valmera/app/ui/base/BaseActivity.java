package co.valmera.app.ui.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.kic.R;

import java.util.ArrayList;

/** The base of the app's screens: the object graph, messages, the keyboard, the network state. */
public abstract class BaseActivity extends AppCompatActivity {
    private ActivityComponent activityComponent;
    private Unbinder unbinder;
    @SuppressWarnings("deprecation")
    private android.app.ProgressDialog progressDialog;
    private TextView playbackBlockedView;

    /** The screen's presenter, where it has one (each screen narrows the type). */
    public Object getPresenter() {
        return null;
    }

    /**
     * Playback is blocked while the screen is shown on a presentation display (cast or mirrored),
     * where a video could be recorded.
     */
    public boolean shouldBlockPlayback() {
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        return displayManager != null
                && displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    /** Covers the screen with a notice that playback is blocked. */
    public void showPlaybackBlocked() {
        if (playbackBlockedView == null) {
            playbackBlockedView = new TextView(this);
            playbackBlockedView.setId(R.id.tv_playback_blocked);
            playbackBlockedView.setText(R.string.playback_blocked);
            playbackBlockedView.setGravity(Gravity.CENTER);
            playbackBlockedView.setTextColor(Color.WHITE);
            playbackBlockedView.setBackgroundColor(Color.BLACK);
            playbackBlockedView.setClickable(true);
            ((ViewGroup) findViewById(android.R.id.content)).addView(playbackBlockedView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        playbackBlockedView.setVisibility(View.VISIBLE);
    }

    public void hidePlaybackBlocked() {
        if (playbackBlockedView != null) {
            playbackBlockedView.setVisibility(View.GONE);
        }
    }

    /** The server's list of blocked packages arrived; players check which are installed. */
    public void onBlockedPackagesFetched(ArrayList<String> blockedPackages) {
    }

    public ActivityComponent getActivityComponent() {
        if (activityComponent == null) {
            activityComponent = new ActivityComponent(((ValmeraApplication) getApplication()).appComponentHolder);
        }
        return activityComponent;
    }

    /** A screen's own component, where it makes one; null: the application's graph serves it. */
    public ActivityComponent provideActivityComponent() {
        return null;
    }

    /** A screen's view model, where it has one. */
    public core.common.app.ui.base.BaseViewModel getViewModel() {
        return null;
    }

    /** Records the screen as shown; screens that track themselves override it. */
    public void trackScreen() {
    }

    /** The view bindings to release when the screen is destroyed. */
    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        hideProgress();
        super.onDestroy();
    }

    public Context getAppContext() {
        return getApplicationContext();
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

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions; the answer comes back through onPermissionResult(requestCode, granted). */
    public void askPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    public void onPermissionResult(int requestCode, boolean granted) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(requestCode, granted);
    }

    public void showError(String message) {
        showMessage(message);
    }

    public void showError(int messageId) {
        showMessage(getString(messageId));
    }

    @SuppressWarnings("deprecation")
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new android.app.ProgressDialog(this);
            progressDialog.setMessage("Please wait…");
            progressDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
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

    // Homes and drawer
    public Context getActivityContext() {
        return this;
    }

    public Context getAnalyticsContext() {
        return this;
    }

    public Application getBaseApplication() {
        return getApplication();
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

    /** A layout's user watermark (R.id.revolve_watermark) follows RevolveTextView.Config. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View watermark = findViewById(R.id.revolve_watermark);
        if (watermark instanceof co.valmera.app.utils.RevolveTextView) {
            co.valmera.app.utils.RevolveTextView.following((co.valmera.app.utils.RevolveTextView) watermark);
        }
    }

    /** An app-wide socket event reached this screen. */
    public void onGlobalSocketEvent(GlobalSocketEvent event) {
    }

    // Batch details
    public void showErrorMessage(int messageId) {
        showToast(messageId);
    }

    public void displayMessage(int messageId, boolean isError) {
        showToast(messageId);
    }
}
