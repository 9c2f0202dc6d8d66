/*
 * Base home screen for logged-in users, extended by concrete home activities that supply the view
 * pager, bottom tabs, FAB action and the step that runs once permissions are settled.
 * setUpHomeScreen is the entry sequence: it identifies the user to Crashlytics, Freshchat and the
 * analytics client, builds the toolbar, drawer, pager and search, then starts presenter syncs and
 * install-referrer tracking. onResume starts a force-update check on first launch, which leads to
 * onForceUpdateReceived and then either a store dialog or a Play in-app update. The in-app update
 * path shares appUpdateManager and installStateListener across checkInAppUpdate, onResume, the
 * downloaded dialog and onDestroy. Request code 70 marks immediate updates, and onActivityResult
 * restarts them when they do not succeed.
 */
package co.valmera.app.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.UserBaseModel;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.data.model.utm.UtmModel;
import co.valmera.app.ui.common.drawer.DrawerBaseActivity;
import co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService;
import co.valmera.app.ui.custom.CustomScrollView;
import co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity;
import co.valmera.kic.R;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.tracking.sdk.Analytics;
import com.tracking.sdk.attributes.AnalyticsAttribute;

import co.valmera.app.data.analytics.AnalyticsHelper;
import shared.app.core.analytics.events.OfflineAnalytics;
import co.valmera.app.ui.common.utils.ViewUtils;
import shared.app.core.ui.base.common.adapters.HomePagerAdapter;
import co.valmera.app.ui.base.ActivityComponent;
import shared.app.core.ui.home.search.HomePresenter;
import app.core.main.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import shared.app.core.utils.ErrorLogger;
import app.core.main.utils.FreshchatKeys;
import app.core.main.utils.Logger;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseHomeActivity extends DrawerBaseActivity {

    /**
     * Never assigned in this class; the search listener and the notification click read page
     * titles from it, and the search listener skips its work while it is null.
     */
    public HomePagerAdapter pagerAdapter;
    /**
     * Created lazily in onResume and showUpdateDownloadedDialog, and replaced on every
     * checkInAppUpdate call; onDestroy unregisters the listener from whichever instance is
     * current.
     */
    public AppUpdateManager appUpdateManager;
    /**
     * Held as a single instance so that the same object can be registered and later unregistered;
     * a fresh method reference each time would not match.
     */
    public InstallStateUpdatedListener installStateListener = this::onInstallStateChanged;
    /**
     * Receives search text changes; set only through the setter below, and the search listener
     * ignores input while it is null.
     */
    public HomePresenter homePresenter;
    /**
     * Stays null until trackInstallReferrer runs; kept in a field so the async callback can read
     * the referrer and end the connection.
     */
    public InstallReferrerClient installReferrerClient = null;

    @BindView(R.id.dynamic_icon)
    public LinearLayout dynamicIcon;

    @BindView(R.id.iv_notification_panel)
    public ImageView iv_notification_panel;

    @BindView(R.id.searchView)
    public SearchView searchView;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.drawer_layout)
    public DrawerLayout drawer_layout;

    @BindView(R.id.ll_common_drawer)
    public LinearLayout ll_common_drawer;

    @BindView(R.id.viewPager)
    public ViewPager viewPager;

    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;

    @BindView(R.id.bottomNavigationView)
    public BottomNavigationView bottomNavigationView;

    @BindView(R.id.fabHome)
    public FloatingActionButton fab_home;

    @BindView(R.id.tvSearch)
    public TextView tv_search_home;

    @BindView(R.id.ivSearch)
    public ImageView iv_search_home;

    @BindView(R.id.new_offering)
    public View ll_new;

    public void setHomePresenter(HomePresenter homePresenter) {
        this.homePresenter = homePresenter;
    }

    /**
     * Called from setUpHomeScreen after the drawer is set up and before search; the search and
     * notification handlers read pagerAdapter and viewPager, which only this step can prepare.
     */
    public abstract void setupViewPager();

    /**
     * Invoked from onLoginDetailsLoaded when there is no acceptance request, when it was already
     * accepted, or after the user ticks the box and taps done.
     */
    public abstract void onPermissionsResolved();

    public abstract void onFabAction();

    /**
     * onBackPressed treats the first entry as the home tab; returning null or an empty list makes
     * back fall through to the default behaviour.
     */
    public abstract ArrayList<BottomTabs> getBottomTabs();

    /**
     * Sends the user two ways: a map with display-style keys to the analytics client's
     * onUserLogin, and an attribute list to Analytics.setUserAttributes. Org fields are added only
     * when org details exist, and the role-specific id depends on the user type, with no id for
     * other types. It ends by registering a non-empty push token and tracking "app_launch".
     */
    public final void initCleverTap() {
        System.out.println(" -- clever tap started: ");
        HashMap<String, Object> userProfile = new HashMap<>();
        List<AnalyticsAttribute> attributeList = new ArrayList<>();
        UserBaseModel user = getPresenter().getLoggedInUser();

        userProfile.put("Name", user.getName());
        attributeList.add(new AnalyticsAttribute("name",user.getName()));
        userProfile.put("Email", user.getEmail());
        attributeList.add(new AnalyticsAttribute("email",user.getEmail()));
        userProfile.put("Phone", user.getMobile());
        attributeList.add(new AnalyticsAttribute("phone",user.getMobile()));
        userProfile.put("Identity", String.valueOf(user.getId()));
        // A null photo URL is stored as an empty string instead of null.
        userProfile.put("Photo", user.getImageUrl() == null ? "" : user.getImageUrl());
        if (getPresenter().getOrganizationDetails() != null) {
            userProfile.put("Org Code", getPresenter().getOrganizationDetails().getOrgCode());
            attributeList.add(new AnalyticsAttribute("org_code",getPresenter().getOrganizationDetails().getOrgCode()));
            userProfile.put("Org Id", getPresenter().getOrganizationDetails().getOrgId());
            attributeList.add(new AnalyticsAttribute("org_id",String.valueOf(getPresenter().getOrganizationDetails().getOrgId())));
        }

        userProfile.put("User Id", String.valueOf(user.getId()));
        attributeList.add(new AnalyticsAttribute.UserIdAttribute(String.valueOf(user.getId())));
        userProfile.put("User Type", String.valueOf(user.getType()));
        attributeList.add(new AnalyticsAttribute("user_type",String.valueOf(user.getType())));
        if (user.getType() == AppConstants.UserType2.TUTOR.getValue()) {
            userProfile.put("Tutor Id", String.valueOf(getPresenter().getLoginDetails().getTutorId()));
            // The flag is "true" only when the premium type equals "premium" exactly, so "Premium"
            // gives "false".
            userProfile.put("isTutorPremium", String.valueOf(getPresenter().getLoginDetails().getPremiumType().contentEquals("premium")));
            attributeList.add(new AnalyticsAttribute("isTutorPremium",String.valueOf(getPresenter().getLoginDetails().getPremiumType().contentEquals("premium"))));
        } else if (user.getType() == AppConstants.UserType2.STUDENT.getValue()) {
            userProfile.put("Student Id", String.valueOf(getPresenter().getStudentLoginDetails().getStudentId()));
        } else if (user.getType() == AppConstants.UserType2.PARENT.getValue()) {
            userProfile.put("Parent Id", String.valueOf(getPresenter().getParentLoginDetails().getParentId()));
        }

        Analytics.setUserAttributes(attributeList);

        // The client is looked up and null-checked on each use, so a missing client skips login
        // and token registration without an error.
        if(AnalyticsManager.getInstance().getClient(this)!=null)
            AnalyticsManager.getInstance().getClient(this).onUserLogin(userProfile);

        if (!TextUtils.isEmpty(getPresenter().getPushToken())) {
            if(AnalyticsManager.getInstance().getClient(this)!=null)
                AnalyticsManager.getInstance().getClient(this).pushFcmRegistrationId(getPresenter().getPushToken(), true);
        }
        Analytics.trackEvent("app_launch");
    }

    /**
     * Everything runs inside one try, so any failure, such as a null user making user.getId()
     * throw, is only logged and home setup goes on.
     */
    public final void initCrashlytics() {
        try {
            UserBaseModel user = getPresenter().getLoggedInUser();
            FirebaseCrashlytics.getInstance().setUserId(String.valueOf(user.getId()));
            FirebaseCrashlytics.getInstance().setCustomKey("User Id", user.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("User Name", user.getName());
            FirebaseCrashlytics.getInstance().setCustomKey("User Mobile", user.getMobile());
            FirebaseCrashlytics.getInstance().setCustomKey("User Email", user.getEmail());
            // The org code comes from a string resource here, not from the presenter's org details
            // as in the other init methods.
            FirebaseCrashlytics.getInstance().setCustomKey("Org Code", getString(R.string.valmera_org_code));
            FirebaseAnalytics.getInstance(this).setUserProperty("user_type", String.valueOf(user.getType()));
        } catch (Exception e) {
            Logger.log("Crashlytics not initialized !!");
            e.printStackTrace();
        }
    }

    public final void initFreshchat() {
        // init must come before getUser and setUser below, which act on the initialised instance.
        FreshchatConfig freshchatConfig = new FreshchatConfig(FreshchatKeys.getAppId(), FreshchatKeys.getAppKey());
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);

        FreshchatUser freshchatUser = Freshchat.getInstance(getApplicationContext()).getUser();
        UserBaseModel user = getPresenter().getLoggedInUser();
        freshchatUser.setFirstName(user.getName());
        freshchatUser.setEmail(user.getEmail());
        // Drops the first two characters of the stored mobile and passes "+91" as the country
        // code, e.g. "12345678" is sent as "345678".
        if (user.getMobile() != null)
            freshchatUser.setPhone("+91", user.getMobile().substring(2));
        // A MethodNotAllowedException here is only logged, so the properties and notification
        // setup below still run.
        try {
            Freshchat.getInstance(getApplicationContext()).setUser(freshchatUser);
        } catch (MethodNotAllowedException e) {
            ErrorLogger.logException(e);
        }

        Map<String, String> userMeta = new HashMap<>();
        userMeta.put("userId", String.valueOf(user.getId()));
        userMeta.put("userImageUrl", user.getImageUrl() == null ? "" : user.getImageUrl());
        userMeta.put("userType", String.valueOf(user.getType()));
        // Unlike initCleverTap, this chain also covers guest users with a guestId.
        if (user.getType() == AppConstants.UserType2.TUTOR.getValue()) {
            userMeta.put("tutorId", String.valueOf(getPresenter().getLoginDetails().getTutorId()));
            userMeta.put("isTutorPremium", String.valueOf(getPresenter().getLoginDetails().getPremiumType().contentEquals("premium")));
        } else if (user.getType() == AppConstants.UserType2.STUDENT.getValue()) {
            userMeta.put("studentId", String.valueOf(getPresenter().getStudentLoginDetails().getStudentId()));
        } else if (user.getType() == AppConstants.UserType2.PARENT.getValue()) {
            userMeta.put("parentId", String.valueOf(getPresenter().getParentLoginDetails().getParentId()));
        } else if (user.getType() == AppConstants.UserType2.GUEST.getValue()) {
            userMeta.put("guestId", String.valueOf(getPresenter().getGuestLoginDetails().getGuestId()));
        }
        try {
            Freshchat.getInstance(getApplicationContext()).setUserProperties(userMeta);
        } catch (MethodNotAllowedException e) {
            ErrorLogger.logException(e);
        }

        FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        Freshchat.getInstance(getApplicationContext()).setNotificationConfig(notificationConfig);

        // The push token is forwarded only when non-empty, matching the other SDK registrations.
        if (!TextUtils.isEmpty(getPresenter().getPushToken()))
            Freshchat.getInstance(this).setPushRegistrationToken(getPresenter().getPushToken());
    }

    /**
     * Acts only for tutor users. Identity is registered before updateUser so the attributes attach
     * to that identified user, and the push token is sent last.
     */
    public void initIntercom() {
        if (getPresenter().getLoggedInUser().getType() == AppConstants.UserType2.TUTOR.getValue()) {
            UserLoginDetails loginDetails = getPresenter().getLoginDetails();
            Map<String, Object> customAttributes = new HashMap<>();
            customAttributes.put("Image", loginDetails.getUser().getImageUrl() == null ? "" : loginDetails.getUser().getImageUrl());
            // Org fields and the store link are added only with org details present; the link is
            // built like the one in openAppStore.
            if (getPresenter().getOrganizationDetails() != null) {
                customAttributes.put("Org Code", getPresenter().getOrganizationDetails().getOrgCode());
                customAttributes.put("Org Id", getPresenter().getOrganizationDetails().getOrgId());
                customAttributes.put("Android App Link", getString(R.string.app_link_header) + getPackageName());
            }
            customAttributes.put("User Type", String.valueOf(loginDetails.getUser().getType()));
            customAttributes.put("Tutor Id", String.valueOf(getPresenter().getLoginDetails().getTutorId()));
            customAttributes.put("isTutorPremium", String.valueOf(getPresenter().getLoginDetails().getPremiumType().contentEquals("premium")));
            // The premium expiry is formatted with the app's day-month-year pattern before being
            // sent.
            customAttributes.put("premiumExpiry", DateUtils2.formatDate(getPresenter().getLoginDetails().getPremiumExpiry(), getString(R.string.date_format_date_month_year)));

            UserAttributes userAttributes = new UserAttributes.Builder()
                    .withUserId(String.valueOf(loginDetails.getUser().getId()))
                    .withEmail(loginDetails.getUser().getEmail())
                    .withName(loginDetails.getUser().getName())
                    .withPhone(loginDetails.getUser().getMobile())
                    .withCustomAttributes(customAttributes)
                    .build();

            Registration registration = Registration.create().withUserId(String.valueOf(loginDetails.getUser().getId()));
            Intercom.client().registerIdentifiedUser(registration);
            Intercom.client().updateUser(userAttributes);

            if (!TextUtils.isEmpty(getPresenter().getPushToken()))
                new IntercomPushClient().sendTokenToIntercom(getApplication(), getPresenter().getPushToken());
        }
    }

    public final void setupSearchView() {
        try {
            // The inner text field is found by id inside a try; if that fails, only the white text
            // colour is lost.
            EditText et_search = (EditText) searchView.findViewById(R.id.search_src_text);
            et_search.setTextColor(getResources().getColor(R.color.white));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // Tapping the search icon opens the batches list screen rather than searching in place.
        iv_search_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BaseHomeActivity.this, AllBatchesActivity.class));
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                if (homePresenter != null && pagerAdapter != null) {
                    String fragName = String.valueOf(pagerAdapter.getPageTitle(viewPager.getCurrentItem()));
                    homePresenter.onSearchTextChanged(fragName, searchText);
                    return true;
                }
                return false;
            }
        });

        searchView.setOnCloseListener(this::onSearchClosed);
        searchView.setOnSearchClickListener(this::onSearchOpened);
    }

    /**
     * Shows the search label again; returning false lets the SearchView go on with its own close
     * handling.
     */
    private boolean onSearchClosed() {
        tv_search_home.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * The label is hidden only once the view has actually expanded.
     */
    private void onSearchOpened(View view) {
        if (!searchView.isIconified()) {
            tv_search_home.setVisibility(View.GONE);
        }
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
    }

    /**
     * Order matters: toolbar is set before setupDrawer, which takes it, and setupViewPager runs
     * before setupSearchView, whose listener reads the pager. The user-identifying inits run first
     * and referrer tracking last.
     */
    public void setUpHomeScreen() {
        initCrashlytics();
        initFreshchat();
        initCleverTap();
        setupToolbar();
        setupDrawer(drawer_layout, toolbar, ll_common_drawer);
        setupViewPager();
        setupSearchView();
        iv_notification_panel.setOnClickListener(this::onNotificationPanelClicked);
        getPresenter().fetchUserDetails(getResources().getString(R.string.valmera_org_code), this);
        // A null tint list keeps each bottom-tab icon's own colours instead of a uniform tint.
        bottomNavigationView.setItemIconTintList(null);
        getPresenter().syncHomeData();
        trackInstallReferrer();
    }

    /**
     * Resets the bell to the no-new icon and marks notifications seen before logging the current
     * tab and opening the panel; the event is sent only when analytics is enabled.
     */
    private void onNotificationPanelClicked(View view) {
        iv_notification_panel.setImageDrawable(ErrorLogger.getDrawable(R.drawable.ic_notification_bell, this));
        getPresenter().markNotificationsSeen();
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("homeTab", pagerAdapter.getPageTitle(viewPager.getCurrentItem()));
        if (getPresenter().isAnalyticsEnabled()) {
            AnalyticsHelper.Tracker.logNotificationPanelClicked(this, eventMap);
        }

        startActivity(new Intent(getActivityContext(), NotificationPanelActivity.class));
    }

    /**
     * The dialog can be dismissed only when the update is not forced. Since tapping the button
     * closes it, a forced update builds and shows a fresh dialog after opening the store.
     */
    public final void showForceUpdateDialog(ForceUpdateModel.ForceUpdate forceUpdate) {
        new AlertDialog.Builder(this).setTitle(forceUpdate.getTitle()).setMessage(forceUpdate.getMessage())
                .setCancelable(!forceUpdate.isForceUpdate()).setPositiveButton("Update", (dialog1, which1) -> {
                    onForceUpdateConfirmed(dialog1, which1);
                    // A forced update keeps the dialog on screen until the app is updated.
                    if (forceUpdate.isForceUpdate())
                        showForceUpdateDialog(forceUpdate);
                }).create().
                show();
    }

    /**
     * Both arguments are ignored; the button only opens the store listing.
     */
    private void onForceUpdateConfirmed(DialogInterface dialog, int which) {
        openAppStore();
    }

    /**
     * Creates the manager if missing so the Restart button can call completeUpdate, and
     * unregisters the listener first so later DOWNLOADED events do not stack more dialogs. Any
     * failure is logged instead of thrown.
     */
    public final void showUpdateDownloadedDialog() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }
        try {
            appUpdateManager.unregisterListener(installStateListener);
            new AlertDialog.Builder(this).setTitle("Update Downloaded").setMessage("Please restart app to update.")
                    .setCancelable(true)
                    .setPositiveButton("Restart", (dialog1, which1) -> onUpdateRestartConfirmed(dialog1, which1))
                    .setNegativeButton("Cancel", (dialog1, which1) -> dialog1.dismiss()).create()
                    .show();
        }catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * completeUpdate installs the downloaded flexible update and restarts the app.
     */
    private void onUpdateRestartConfirmed(DialogInterface dialog, int which) {
        appUpdateManager.completeUpdate();
    }

    /**
     * Asks UtmUpdateService to post the saved UTM data; from Android O on, a background start must
     * go through startForegroundService.
     */
    public final void startUtmUpdateService() {
        try {
            Intent serviceIntent = new Intent(getApplicationContext(), UtmUpdateService.class);
            serviceIntent.setAction("ACTION_POST_UTM");

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void showRetryOption(final Bundle extras, final String tag) {
        // The offline button is shown only for users without limited access.
        findViewById(R.id.b_offline).setVisibility(ViewUtils.toVisibility(!getPresenter().isLimitedAccess()));
        findViewById(R.id.ll_retry_layout).setVisibility(View.VISIBLE);
        fab_home.hide();
        // Each call replaces the click listeners, so Retry always repeats the latest failed call
        // with its own extras and tag.
        findViewById(R.id.b_retry).setOnClickListener(view -> {
            onRetryClicked(extras, tag, view);
        });
        findViewById(R.id.b_offline).setOnClickListener(this::onOfflineClicked);
    }

    /**
     * Undoes what showRetryOption did, showing the FAB and hiding the panel, before asking the
     * presenter to repeat the call.
     */
    private void onRetryClicked(Bundle extras, String tag, View view) {
        fab_home.show();
        findViewById(R.id.ll_retry_layout).setVisibility(View.GONE);
        getPresenter().retryApiCall(extras, tag);
    }

    /**
     * Logs an empty event map and opens the offline downloads screen.
     */
    private void onOfflineClicked(View view) {
        HashMap<String, Object> eventMap = new HashMap<>();
        OfflineAnalytics.Events.logOfflineButtonClicked(this, eventMap);

        startActivity(new Intent(this, OfflineDownloadActivity.class));
    }

    /**
     * Uses IMMEDIATE with request code 70 when forced and FLEXIBLE with 69 otherwise; nothing
     * happens unless an update is available and that type is allowed. isFirstRun is cleared before
     * an immediate flow.
     */
    private void handleUpdateAvailability(boolean forceUpdate, AppUpdateInfo appUpdateInfo) {
        // Checks that the platform will allow the specified type of update.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(forceUpdate ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE)) {
            try {
                // Request the update.
                if (forceUpdate) {
                    ((ValmeraApplication) getApplication()).isFirstRun = false;
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 70);
                } else {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 69);
                }
            } catch (IntentSender.SendIntentException e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Registered only for flexible updates, whose download finishes in the background.
     */
    private void onInstallStateChanged(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // After the update is downloaded, ask the user to restart the app.
            showUpdateDownloadedDialog();
        }
    }

    /**
     * Makes a new manager on every call; the install listener is registered only for flexible
     * updates. The info request is async and handleUpdateAvailability runs only on success.
     */
    public final void checkInAppUpdate(boolean forceUpdate) {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(this);
            if (!forceUpdate)
                appUpdateManager.registerListener(installStateListener);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> handleUpdateAvailability(forceUpdate, appUpdateInfo));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Called on the first onResume that creates the manager. An interrupted immediate update is
     * resumed with code 70, and a finished flexible download brings up the restart dialog.
     */
    private void resumeInProgressUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // If an in-app update is already running, resume the update.
            ((ValmeraApplication) getApplication()).isFirstRun = false;
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 70);
            } catch (IntentSender.SendIntentException e) {
                ErrorLogger.logException(e);
            }
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateDownloadedDialog();
        }
    }

    public final boolean isVersionDifferent(String appVersion, String serverVersion) {
        return !appVersion.contentEquals(serverVersion);
    }

    /**
     * Empties the query without submitting it, drops focus, then collapses the view back to its
     * icon.
     */
    public void clearSearch() {
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchView.setIconified(true);
    }

    /**
     * The bell is shown unless access is limited without notification rights, and it shows the
     * new-items icon when the unread count is above zero. Then either onPermissionsResolved runs
     * at once or an acceptance dialog is built from the login details.
     */
    public void onLoginDetailsLoaded(final UserLoginDetails loginDetails) {
        if (!getPresenter().isLimitedAccess() || getPresenter().isNotificationAllowed()) {
            iv_notification_panel.setVisibility(View.VISIBLE);
        }
        iv_notification_panel.setImageDrawable(ErrorLogger.getDrawable((getPresenter().getUnreadNotificationCount() > 0) ? R.drawable.ic_notification_bell_new : R.drawable.ic_notification_bell, this));
        if (loginDetails.getPermissionAcceptance() == null) {
            onPermissionsResolved();
        } else {
            if (getPresenter().isPermissionAccepted())
                onPermissionsResolved();
            else {
                LayoutInflater factory = LayoutInflater.from(this);
                final View view = factory.inflate(R.layout.dialog_accept_permission, null);
                final TextView tv_title = view.findViewById(R.id.tv_title);
                final CustomScrollView scroll_view_msg = view.findViewById(R.id.scroll_view_msg);
                final TextView tv_permission_msg = view.findViewById(R.id.tv_message);
                final CheckBox cb_accept = view.findViewById(R.id.cb_accept);
                final TextView tv_done = view.findViewById(R.id.tv_done);
                cb_accept.setText(loginDetails.getPermissionAcceptance().getButtonText());
                tv_title.setText(loginDetails.getPermissionAcceptance().getTitle());
                // FROM_HTML_MODE_LEGACY is available from Android N; older versions use the
                // one-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    tv_permission_msg.setText(Html.fromHtml(loginDetails.getPermissionAcceptance().getMessage(), Html.FROM_HTML_MODE_LEGACY));
                else
                    tv_permission_msg.setText(Html.fromHtml(loginDetails.getPermissionAcceptance().getMessage()));

                // Posted so it runs after layout, when heights are known. If the whole message
                // fits, the checkbox shows at once: height 400 against child 350 plus padding 20
                // and 20 is 400 >= 390, so it is visible. Otherwise it stays hidden until
                // scrolling reaches the bottom.
                scroll_view_msg.post(() -> {
                    if (scroll_view_msg.getHeight() >= (scroll_view_msg.getChildAt(0).getHeight() + scroll_view_msg.getPaddingTop() + scroll_view_msg.getPaddingBottom()))
                        cb_accept.setVisibility(View.VISIBLE);
                    else
                        cb_accept.setVisibility(View.GONE);
                });

                scroll_view_msg.setOnBottomReachedListener(() -> cb_accept.setVisibility(View.VISIBLE));
                // A forced acceptance makes the dialog non-cancelable, so the only way out is
                // ticking the box and tapping done.
                final AlertDialog cpDialog = new AlertDialog.Builder(this).setCancelable(!loginDetails.getPermissionAcceptance().isForced()).setView(view).create();
                try {
                    // Clears the window background so the custom layout's own shape shows; wrapped
                    // in try because getWindow can return null.
                    cpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                cpDialog.show();

                // The done button does not close the dialog by itself; onPermissionAccepted
                // decides.
                tv_done.setOnClickListener(view1 -> onPermissionAccepted(cb_accept, cpDialog, view1));
            }
        }
    }

    /**
     * Saves the acceptance so the next login-details load skips the dialog. Without the tick, the
     * dialog stays open and a toast asks again.
     */
    private void onPermissionAccepted(CheckBox checkBox, AlertDialog cpDialog, View view) {
        if (checkBox.isChecked()) {
            getPresenter().setPermissionAccepted(true);
            cpDialog.dismiss();
            onPermissionsResolved();
        } else {
            Toast.makeText(getApplicationContext(), "Please accept the declaration", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only immediate updates (code 70) are watched; any result other than RESULT_OK starts a
        // new forced check, so the user cannot skip it. Flexible results (69) are ignored.
        if (requestCode == 70) {
            // If the update is cancelled or fails, request to start the update again.
            if (resultCode != RESULT_OK) {
                checkInAppUpdate(true);
            }
        }
    }

    @Override
    public ActivityComponent provideActivityComponent() {
        return null;
    }

    public void onForceUpdateReceived(ForceUpdateModel.ForceUpdate forceUpdate) {
        if (forceUpdate.getToUpdate() == AppConstants.YesNo.YES.getValue()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The same version literal is sent to checkForceUpdate in onResume.
                if (isVersionDifferent("1.4.29.1", forceUpdate.getVersionName()))
                    showForceUpdateDialog(forceUpdate);
            } else if (forceUpdate.isEnableInAppUpdate()) {
                try {
                    checkInAppUpdate(forceUpdate.isForceUpdate());
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            } else {
                if (isVersionDifferent("1.4.29.1", forceUpdate.getVersionName()))
                    showForceUpdateDialog(forceUpdate);
            }
        }
        ValmeraApplication.firstLaunch = false;
    }

    /**
     * Closes an open drawer first. Next it switches to the first bottom tab if another tab is
     * selected, and only from the first tab does the activity handle back normally. If the outer
     * block throws, back still goes to the default handling.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawer_layout.isDrawerOpen(GravityCompat.START))
                drawer_layout.closeDrawers();
            else if (getBottomTabs() != null && getBottomTabs().size() > 0) {
                try {
                    // Compares the selected item's screen name with the first tab's screen,
                    // ignoring case; an exception here is only logged and that back press does
                    // nothing.
                    if (!AppConstants.ScreenType.getInstance(bottomNavigationView.getSelectedItemId()).getName().equalsIgnoreCase(getBottomTabs().get(0).getScreen())) {
                        bottomNavigationView.setSelectedItemId(AppConstants.ScreenType.getInstance(getBottomTabs().get(0).getScreen()).getValue());
                    } else {
                        super.onBackPressed();
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            } else {
                super.onBackPressed();
            }
        }catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Detaches the presenter and removes the install listener before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (getPresenter() != null)
            getPresenter().onDetach();
        if (appUpdateManager != null)
            appUpdateManager.unregisterListener(installStateListener);
        super.onDestroy();
    }

    @OnClick(R.id.fabHome)
    public void onFabClicked() {
        onFabAction();
    }

    /**
     * Returns the position of the first tab whose screen matches, ignoring case. With screens
     * ["home","chat"], "chat" gives 1 and "home" gives 0; "other" also gives 1, the last index,
     * because the loop runs to the end. A null list or an empty list gives -1.
     */
    public int getTabIndex(String tempScreen, List<BottomTabs> bottomTabs) {
        if (bottomTabs == null)
            return -1;
        int i = -1;
        for (BottomTabs bottomTabs1 : bottomTabs) {
            i++;
            if (bottomTabs1.getScreen() != null)
                if (bottomTabs1.getScreen().equalsIgnoreCase(tempScreen))
                    break;
        }
        return i;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager is created here only if no earlier step made one, so the in-progress check
        // runs only then.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
            // Resume an in-app update that is already in progress.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::resumeInProgressUpdate);
        }

        // The force-update check runs only while firstLaunch is set, and onForceUpdateReceived
        // clears it; the three fetches below run on every resume.
        if (ValmeraApplication.firstLaunch)
            getPresenter().checkForceUpdate(getString(R.string.valmera_org_code), "1.4.29.1");
        getPresenter().fetchOrgSettings(getString(R.string.valmera_org_code));
        getPresenter().fetchUnreadCount();
        getPresenter().fetchUserProfile();
    }

    /**
     * Opens the store listing built from the link header and package name; resolveActivity skips
     * startActivity when nothing can handle the URI, which would otherwise throw.
     */
    public final void openAppStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_link_header) + getPackageName()));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Sends a "chat"/"chatListOpen" event through the application's session manager socket.
     */
    public void openChatList() {
        GlobalSocketEvent event = new GlobalSocketEvent("chat", "chatListOpen");
        ((ValmeraApplication) getBaseApplication()).getSessionManager().send(event);
    }

    /**
     * Runs only for a logged-in user whose UTM data is not yet synced. The connection is async,
     * and parsing happens in the setup callback.
     */
    public final void trackInstallReferrer() {
        if (getPresenter().isLoggedIn() && !getPresenter().isUtmSynced()) {
            installReferrerClient = InstallReferrerClient.newBuilder(this).build();

            if (installReferrerClient != null) {
                installReferrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerServiceDisconnected() {

                    }

                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        // Any response other than OK skips the work and also leaves the connection
                        // open.
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                            try {
                                ReferrerDetails response = installReferrerClient.getInstallReferrer();
                                // Decoded, then split into key=value pairs:
                                // "utm_source=a&utm_medium=b" gives {utm_source=a, utm_medium=b}.
                                // Pieces without "=" are dropped, and "k=v=w" keeps only k=v.
                                String referrerUrl1 = URLDecoder.decode(response.getInstallReferrer(), "UTF-8");
                                long referrerClickTime = response.getReferrerClickTimestampSeconds();
                                long appInstallTime = response.getInstallBeginTimestampSeconds();

                                if (!TextUtils.isEmpty(referrerUrl1)) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    String[] arr = referrerUrl1.split("&");

                                    for (final String s : arr) {
                                        final String[] split = s.split("=");
                                        if (split.length >= 2)
                                            params.put(split[0], split[1]);
                                    }

                                    // A missing key yields null, which String.valueOf turns into
                                    // the text "null" in the UtmModel below.
                                    final Object source = params.get("utm_source");
                                    final Object medium = params.get("utm_medium");
                                    final Object term = params.get("utm_term");
                                    final Object content = params.get("utm_content");
                                    final Object campaign = params.get("utm_campaign");
                                    final Object anid = params.get("anid");
                                    // These fields are added after the UTM values are read, so
                                    // they go into the analytics event but not into the model.
                                    params.put("referrerClickTime",String.valueOf(referrerClickTime));
                                    params.put("appInstallTime",String.valueOf(appInstallTime));
                                    params.put("orgCode",getString(R.string.valmera_org_code));
                                    params.put("orgId",getString(R.string.valmera_org_id));
                                    params.put("userType",String.valueOf(getPresenter().getUserType()));
                                    params.put("userId",String.valueOf(getPresenter().getUserId()));

                                    AnalyticsManager.getInstance().getClient(BaseHomeActivity.this).pushEvent("UTM_TRACK_APP", params);

                                    final UtmModel model = new UtmModel(String.valueOf(source), String.valueOf(medium), String.valueOf(campaign), String.valueOf(term), String.valueOf(content), String.valueOf(anid));
                                    // Saved first so the service started next can post it.
                                    getPresenter().saveUtmDetails(model, referrerUrl1);

                                    startUtmUpdateService();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The connection is ended after parsing even if it failed.
                                installReferrerClient.endConnection();
                            }
                        }
                    }
                });
            }
        }
    }
}
