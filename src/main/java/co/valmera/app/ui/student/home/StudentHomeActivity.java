/*
 * Hosts a student's home screen: a ViewPager of fragments with a bottom navigation bar built from
 * a list of BottomTabs that the presenter hands to setupTabs. onCreate binds views, injects and
 * attaches the presenter, asks it for initial data, then acts on the launch intent's extras.
 * setupViewPager reads the launching intent into screenName and batchCode. setupTabs passes them
 * to the batches fragment, and setupViewPager2 uses screenName to choose the starting tab. The
 * fields tabs, selectedTab and screenName are shared by the page listener, the bottom-nav
 * listener, badge and icon code, so pager pages, menu items and icons stay in the same order as
 * tabs.
 */
package co.valmera.app.ui.student.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.UserBaseModel;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.CleverTapEventData;
import co.valmera.app.ui.common.chatV2.options.CategoryActivity;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity;
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment;
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment;
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;

import co.valmera.app.data.analytics.AnalyticsHelper;
import module.app.core.data.analytics.visits.tracking.VisitLogger;
import co.valmera.app.ui.base.BaseFragment;
import main.app.core.ui.common.PlaceholderFragment;
import main.app.core.ui.common.home.HomeFragment;
import main.app.core.ui.common.profile.ProfileFragment;
import module.app.core.ui.common.profile.chats.ChatsListenerHost;
import module.app.core.ui.common.profile.details.ProfileListenerHost;
import main.app.core.ui.common.sharing.AppShareListener;
import main.app.core.ui.common.sharing.dialog.AppShareDialog;
import main.app.core.ui.common.store.StoreFragment;
import main.app.core.ui.common.freeresources.FreeResourcesFragment;
import co.valmera.app.ui.common.utils.ViewUtils;
import module.app.core.ui.common.widgets.dialog.TopicDialogFragment;
import module.app.core.ui.common.widgets.listener.TopicDialogListener;
import shared.app.core.ui.base.common.adapters.HomePagerAdapter;
import co.valmera.app.ui.main.home.BasePresenter2;
import co.valmera.app.ui.main.home.HomeView;
import co.valmera.app.utils.AppConstants;
import app.shared.core.utils.DeeplinkHandler;
import shared.app.core.utils.ErrorLogger;
import app.core.main.utils.Logger;
import module.app.core.utils.events.AnalyticsEvent;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback host for its pages (batches, timetable, chats, profile) and for app
 * sharing, and as the HomeView the presenter drives.
 */
public class StudentHomeActivity extends BaseHomeActivity implements
        HomeView, BatchesFragment.BatchesListener, TimeTableFragment.TimeTableListener,
        ChatsListFragment.OnFragmentInteractionListener, ChatsListenerHost.Listener,
        ProfileListenerHost.Listener, ProfileFragment.Listener, AppShareListener {

    /**
     * Null until setupInjection runs, so no presenter call may come before it. onCreate keeps that
     * order.
     */
    @Inject
    public BasePresenter2<HomeView> presenter;

    /**
     * Filled from a notification payload in setupViewPager and handed to
     * BatchesFragment.newInstance in setupTabs. It only reaches that fragment if it is set before
     * setupTabs creates it. The batchCode parameter and local in handleDeeplinkResult and
     * openBatchDeeplink shadow this field.
     */
    public String batchCode;
    /**
     * Either a tab screen key or a fragment TAG. selectTabFromScreen matches it case-insensitively
     * against tab screens, and setupViewPager2 skips tab selection entirely when it is null.
     */
    public String screenName;
    /**
     * Pager position of the page last selected. onPageSelected reads it to give that tab back its
     * unselected icon before overwriting it. It starts at 0, the pager's first page.
     */
    public int selectedTab = 0;
    /**
     * Null until setupTabs. Its order fixes pager positions and menu item order, and only the
     * first five entries get a bottom-nav item.
     */
    public ArrayList<BottomTabs> tabs;
    /**
     * Given to ChatsListFragment when setupTabs creates the chats page. Nothing in this class
     * assigns it.
     */
    public DbMessage pendingMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(co.valmera.kic.R.layout.activity_home);

        // Views must be bound and the presenter injected and attached before loadInitialData,
        // since presenter callbacks such as setupTabs touch bottomNavigationView and viewPager.
        setupInjection();
        setUpHomeScreen();
        presenter.loadInitialData();
        // Runs right after the data request, so the batch code dialog or materials screen can open
        // whether or not tabs have loaded yet.
        handleIntentExtras();
    }

    /**
     * Each lifecycle callback posts an AnalyticsEvent on the application's chat event bus; pause
     * and destroy send the same code. The cast requires the application context to be a
     * ValmeraApplication.
     */
    @Override
    public void onStop() {
        super.onStop();
        System.out.println("OUTDATE stop");
        ValmeraApplication application = (ValmeraApplication) getActivityContext().getApplicationContext();
        application.getChatEventBus().send( new AnalyticsEvent(2) );
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("OUTDATE pause");
        ValmeraApplication application = (ValmeraApplication) getActivityContext().getApplicationContext();
        application.getChatEventBus().send( new AnalyticsEvent(1) );
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("OUTDATE resume");
        ValmeraApplication application = (ValmeraApplication) getActivityContext().getApplicationContext();
        application.getChatEventBus().send( new AnalyticsEvent(3) );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("OUTDATE destroy");
        ValmeraApplication application = (ValmeraApplication) getActivityContext().getApplicationContext();
        application.getChatEventBus().send( new AnalyticsEvent(1) );
    }
    /**
     * Home data is requested only once the permission flow reports back, apart from the initial
     * load started in onCreate.
     */
    @Override
    public void onPermissionsResolved() {
        presenter.loadHomeData();
    }


    /**
     * Status 0 opens batch details from the intent extras. Status 404 with batch tab name "VIDEOS"
     * (any case) reopens the batch code dialog with the given code. Any other status, or 404 with
     * another tab, falls back to the home tab. For example, status 404 and tab "videos" calls
     * showBatchCodeDialog(batchCode).
     */
    @Override
    public void handleDeeplinkResult(int status, String batchCode) {
        if (status == 0)
            openBatchDeeplink();
        else if (status == 404) {
            if ("VIDEOS".equalsIgnoreCase(getIntent().getStringExtra("PARAM_BATCH_TAB_NAME")))
                showBatchCodeDialog(batchCode);
            else {
                // selectHomeTab posts selectTabFromScreen, which reads screenName when it runs, so
                // screenName must be set first.
                screenName = "SCREEN_HOME";
                selectHomeTab();
            }
        } else {
            screenName = "SCREEN_HOME";
            selectHomeTab();
        }
    }

    @Override
    public void onGlobalSocketEvent(GlobalSocketEvent event) {
        super.onGlobalSocketEvent(event);
        // Only events whose context is "chat" and whose type is "message", both compared ignoring
        // case and both null-checked, mark the chats tab.
        if (event.getContext() != null && event.getContext().equalsIgnoreCase("chat") && event.getType() != null && event.getType().equalsIgnoreCase("message")) {
            int tabIndex = getTabIndex("SCREEN_CHATS", tabs);
            // The badge goes on only when the chats tab exists, isn't the current page, and has a
            // menu item. Tabs past the menu's item count (at most five) have no item to badge.
            if (ViewUtils.isValidIndex(tabIndex) && tabIndex != selectedTab && tabIndex < bottomNavigationView.getMenu().size())
                setTabBadgeVisible(tabIndex, true);
        }
    }

    @Override
    public void showAppShareDialog(AppSharingData appSharingData) {
        // The event data is built from the share data's own event name, with null as the second
        // value, before the dialog uses it.
        appSharingData.setCleverTapEventData( new CleverTapEventData(
                appSharingData.getEventName(), null
        ));

        // The activity is passed as the AppShareListener, so share callbacks come back here.
        AppShareDialog.dialogFactory.create(StudentHomeActivity.this, appSharingData, this).show();
    }

    @Override
    public void saveBlockedPackages(ArrayList<String> apps) {
        // The list is stored as one JSON array string under "packages" in the private
        // "blocked_packages" preferences. Each call replaces the previous list, and apply writes
        // in the background.
        SharedPreferences sharedPreferences = getSharedPreferences("blocked_packages", Context.MODE_PRIVATE);
        String a = new com.google.gson.Gson().toJson(apps);
        sharedPreferences.edit().putString("packages", a).apply();
    }

    @Override
    public q.a.c_2[] getPendingRequests(String... topics) {
        // Passes the topics straight to the presenter and returns its array unchanged.
        return presenter.fetchPendingRequests(topics);
    }

    @Override
    public boolean isHomeTabSelected() {
        // Returns true only when the current page is a ChatsListFragment; every other page gives
        // false. The cast throws if the page isn't a BaseFragment.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ChatsListFragment)
            return true;
        else
            return false;
    }

    @Override
    public OrganizationDetails getOrganizationDetails() {
        return presenter.getOrganizationDetails();
    }

    public final void setupInjection() {
        // Binding comes first so the injected presenter's later callbacks find bound views. The
        // Unbinder is handed to the base class.
        this.setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.attachView(this);
    }

    /**
     * Runs on every page change and walks every page, not just the visible one. Batches pages are
     * left alone, the chats list reloads its first page, and the timetable refreshes.
     */
    public void refreshFragments() {  // Student related Fragments
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (fragment instanceof BatchesFragment) {
                // do nothing
            } else if (fragment instanceof ChatsListFragment) {
                ((ChatsListFragment) fragment).reloadFirstPage();
            } else if (fragment instanceof TimeTableFragment) {
                ((TimeTableFragment) fragment).refreshData();
            }
        }
    }

    @Override
    public void openCategoryScreen() {
        // The application's isFirstRun flag is cleared before CategoryActivity starts, so later
        // calls do nothing while it stays false.
        if (((ValmeraApplication) getApplication()).isFirstRun) {
            ((ValmeraApplication) getApplication()).isFirstRun = false;
            startActivity(new Intent(getActivityContext(), CategoryActivity.class));
        }
    }

    /**
     * The tab must sit in tabs at an index that already has a menu item. setupTabs calls this
     * right after adding that item. indexOf relies on BottomTabs equality.
     */
    public final void highlightTab(BottomTabs tab) {
        int index = tabs.indexOf(tab);
        Menu menu = bottomNavigationView.getMenu();
        BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(menu.getItem(index).getItemId());
        badge.setVisible(true);
        badge.setBackgroundColor(Color.GREEN);
    }

    @Override
    public ArrayList<BottomTabs> getBottomTabs() {
        // Returns the live list rather than a copy, and null before setupTabs.
        return tabs;
    }

    public final void handleIntentExtras() {
        // An OPEN_BATCH_REQUEST extra opens the batch code dialog with its value. Any exception is
        // logged instead of ending onCreate.
        if (getIntent().hasExtra("OPEN_BATCH_REQUEST")) {
            try {
                System.out.println(getIntent().getStringExtra("OPEN_BATCH_REQUEST"));
                showBatchCodeDialog(getIntent().getStringExtra("OPEN_BATCH_REQUEST"));
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
        String screen = getIntent().getStringExtra("PARAM_ACTIVITY_NAME");
        // Only a "SCREEN_MATERIAL" activity name (any case) opens FreeResourcesActivity. Tab name
        // and video id may be null.
        if (screen != null && screen.equalsIgnoreCase("SCREEN_MATERIAL")) {
            String tabName = getIntent().getStringExtra("PARAM_TAB_NAME");
            String videoId = getIntent().getStringExtra("PARAM_VIDEO_ID");
            FreeResourcesActivity.start(this, tabName, videoId);
        }
    }

    /**
     * Derives screenName and batchCode from the launching intent. A non-empty PARAM_TAB_NAME wins
     * and skips notification parsing. Otherwise the "type" extra picks the notification kind.
     * Anything thrown, such as a missing or malformed param_json_object, is logged and leaves
     * earlier values in place.
     */
    @Override
    public void setupViewPager() {
        try {
            if (getIntent() != null) {
                // case : already has screen name
                screenName = getIntent().getStringExtra("PARAM_TAB_NAME");
                // An empty tab name still leaves screenName as "" when no type follows.
                // setupViewPager2 then posts a selection that matches no tab.
                if (!TextUtils.isEmpty(screenName)) {
                    return;
                }

                String type = getIntent().getStringExtra("type");
                if (type != null) {
                    if (type.equals(AppConstants.NotificationType.BATCH_ANNOUNCEMENT.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        // optString yields "" when the payload has no batchCode key, so batchCode
                        // is never null after this branch.
                        batchCode = jsonObject.optString("batchCode");
                        // Fragment TAGs rather than tab keys go into screenName here.
                        // BatchesFragment.newInstance receives them in setupTabs.
                        screenName = AnnouncementHistoryFragment.TAG;
                    } else if (type.equals(AppConstants.NotificationType.OFFLINE_PAY.getValue())) {
                        // Offline payment opens payments directly and leaves screenName as read
                        // from PARAM_TAB_NAME.
                        openPayments();
                    } else if (type.equals(AppConstants.NotificationType.BATCH_ATTENDANCE.getValue()) || type.equals(AppConstants.NotificationType.CLASS_FEEDBACK.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        screenName = StudentAttendanceFragment.TAG;
                    } else if (type.equals(AppConstants.NotificationType.TEST_MARKS.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        screenName = BatchDetailsTestsFragment.TAG;
                    } else if (type.equals(AppConstants.NotificationType.BATCH_TEST.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        screenName = BatchDetailsTestsFragment.TAG;
                    } else if (type.equals(AppConstants.NotificationType.BATCH_TIMING.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        // Clears screenName so setupViewPager2 skips tab selection, while
                        // batchCode still reaches BatchesFragment.
                        screenName = null;
                    } else if (type.equals(AppConstants.NotificationType.RESOURCE_ADDED.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        screenName = ResourcesFragment.TAG;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("Handle notification ERROR : ");
            e.printStackTrace();
        }
    }

    public final void logVisitedStore(String message) {
        // Only the "visited_store" message is logged; any other value is ignored.
        switch (message) {
            case "visited_store":
                VisitLogger.logVisit(this, "visited_store", null);
                break;
        }
    }

    public final void showSurvey(String surveyHash) {
        // The survey URL carries the hash plus the user and organisation fields from
        // buildSurveyParams.
        String surveyUrl = com.surveymonkey.surveymonkeyandroidsdk.utils.SMNetworkUtils.buildURL(surveyHash, buildSurveyParams());

        com.surveymonkey.surveymonkeyandroidsdk.loaders.RetrieveSPageTask surveyMonkeyRequest = new com.surveymonkey.surveymonkeyandroidsdk.loaders.RetrieveSPageTask() {

            @Override
            public void onPostExecute(JSONObject surveyResult) {
                try {
                    if (surveyResult != null) {
                        JSONObject surveyStatus = surveyResult.getJSONObject("survey_status");
                        String surveyHtml = surveyResult.getString("html");
                        boolean isClosedSurvey = surveyStatus.getBoolean("collector_closed");
                        if (!isClosedSurvey) {
                            // Stored on the application class before startActivity, so it is set
                            // before the survey activity is created.
                            ValmeraApplication.feedbackFragment = SMFeedbackFragment.newInstance(surveyUrl, surveyHtml, true);
                            startActivity(new Intent(StudentHomeActivity.this, SMSurveyActivity.class).putExtra("PARAM_SURVEY_MONKEY_HASH", surveyHash));
                        } else {
                            ValmeraApplication.feedbackFragment = null;
                        }
                    } else {
                        ValmeraApplication.feedbackFragment = null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        surveyMonkeyRequest.execute(surveyUrl);
    }

    /**
     * Each field sits in its own try, so one failure drops only that key. With a null user,
     * userId, email, userType and phoneNo are all missing, yet org fields are still added when the
     * presenter provides them.
     */
    public final JSONObject buildSurveyParams() {
        UserBaseModel loggedInBaseModel = null;

        try {
            loggedInBaseModel = presenter.getLoggedInUser();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject params = new JSONObject();

        try {
            params.put("userId", String.valueOf(loggedInBaseModel.getId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // String.valueOf turns a null email into the text "null" rather than dropping the key.
            params.put("email", String.valueOf(loggedInBaseModel.getEmail()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            params.put("orgCode", presenter.getOrganizationDetails().getOrgCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            params.put("orgId", String.valueOf(presenter.getOrganizationDetails().getOrgId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Sent as the string "1" or "0".
            params.put("isTutorPremium", String.valueOf(presenter.isPremium() ? 1 : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Type 1 maps to STUDENT, 2 to PARENT, and any other value to TUTOR.
            params.put("userType", loggedInBaseModel.getType() == 1 ? "STUDENT" : loggedInBaseModel.getType() == 2 ? "PARENT" : "TUTOR");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Drops the first three characters, so a mobile of "abc12345" becomes "12345". A value
            // shorter than three characters throws, and the key is left out.
            params.put("phoneNo", loggedInBaseModel.getMobile().substring(3));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    @Override
    public void onSearchQueryChanged(String query) {
        // Only a ProfileFragment page gets the query; other pages ignore it.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());

        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).search(query);
        }
    }


    public final void openBatchDeeplink() {
        String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
        String tabName = getIntent().getStringExtra("PARAM_BATCH_TAB_NAME");
        String videoId = getIntent().getStringExtra("PARAM_VIDEO_ID");

        // A missing or empty tab name defaults to OVERVIEW. The video id may stay null.
        if (TextUtils.isEmpty(tabName))
            tabName = "OVERVIEW";
        // Without a batch code nothing is navigated.
        if (!TextUtils.isEmpty(batchCode)) {
            DeeplinkModel dModel = new DeeplinkModel();
            dModel.setScreen("SCREEN_BATCH_DETAILS");
            dModel.setParamOne(batchCode);
            dModel.setParamTwo(tabName);
            dModel.setParamThree(videoId);
            DeeplinkHandler.DeeplinkNavigator.navigate(this, dModel, null);
        }
    }

    public final void selectHomeTab() {

        // Posting defers the selection until the pager's queued work has run. It also runs after
        // setupViewPager2 installs the bottom-nav listener, so setSelectedItemId reaches
        // onBottomNavItemSelected and moves the pager.
        viewPager.post(() -> selectTabFromScreen());
    }

    public void showBatchCodeDialog(String batchName) {

        // batchName is passed as the dialog's last argument.
        TopicDialogFragment dialog = TopicDialogFragment.newInstance("Enter batch code",
                "Cancel", "OK", "Batch Code", false, batchName);
        dialog.setListener(new TopicDialogListener() {
            @Override
            public void onCancel(String cancelText) {
                // Cancel clears the input before dismissing.
                dialog.setInputText("");
                dialog.dismiss();
            }

            @Override
            public void onSubmit(String value) {
                // An empty submit is ignored and the dialog stays open.
                if (!TextUtils.isEmpty(value)) {
                    dialog.setInputText("");
                    hideKeyboard();
                    // The code is lowercased first, so "AB12" is opened as "ab12".
                    presenter.openBatchByCode(value.toLowerCase());
                    dialog.dismiss();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), TopicDialogFragment.TAG);

    }


    /**
     * Called at the end of setupTabs once the adapter is set. It wires page changes, picks the
     * starting tab from screenName, and handles a survey hash or an org settings fetch. The
     * bottom-nav listener is installed last.
     */
    public void setupViewPager2() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {

                // The previous tab gets its unselected icon before selectedTab is overwritten.
                // Reversing these steps would reset the newly chosen tab instead. ScreenType
                // values double as menu item ids, as in setupTabs.
                setTabIcon(tabs.get(selectedTab).getImageUrl(), AppConstants.ScreenType.getInstance(tabs.get(selectedTab).getScreen()).getValue());

                selectedTab = position;
                // Every page change refreshes the pages and clears any search.
                refreshFragments();
                clearSearch();

                BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(position);
                if (!(fragment instanceof HomeFragment)) {
                    ValmeraApplication application = (ValmeraApplication) getActivityContext().getApplicationContext();
                    // Sent for any page that isn't a HomeFragment.
                    application.getChatEventBus().send(new AnalyticsEvent(5));
                }

                // Pages past the menu's item count have no badge to clear.
                if (selectedTab < bottomNavigationView.getMenu().size())
                    setTabBadgeVisible(selectedTab, false);

                // The FAB is shown only on the batches page. The types below hide it, and any
                // other type leaves it as it was.
                if (fragment instanceof BatchesFragment) {
                    ((BatchesFragment) fragment).onTabSelected();
                    fab_home.show();
                } else if (fragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) fragment).registerHomeTabListener();
                    fab_home.hide();
                    refreshChatsTab();
                } else if (fragment instanceof StudentDashboardFragment) {
                    ((StudentDashboardFragment) fragment).onTabSelected();
                    fab_home.hide();
                } else if (fragment instanceof HomeFragment) {
                    fab_home.hide();
                } else if (fragment instanceof StoreFragment) {
                    fab_home.hide();
                    logVisitedStore("visited_store");
                } else if (fragment instanceof ProfileFragment) {
                    fab_home.hide();
                }

                // Only an attached, non-hidden page is refreshed.
                if (!fragment.isHiddenFragment() && fragment.isAdded()) {
                    fragment.refreshData();
                }
            }
        });

        // Any non-null screenName, even "", posts a tab selection. PARAM_BATCH_CODE is fetched
        // only in that case.
        if (screenName != null) {
            selectHomeTab();

            if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
                String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                if (!TextUtils.isEmpty(batchCode)) {
                    presenter.fetchBatchByCode(batchCode);
                }
            }
        }

        // Org settings are fetched only when there is no survey extra. An empty survey hash
        // therefore triggers neither the survey nor the fetch.
        if (getIntent().hasExtra("PARAM_SURVEY_HASH")) {
            String surveyHash = getIntent().getStringExtra("PARAM_SURVEY_HASH");
            if (!TextUtils.isEmpty(surveyHash))
                handleSurveyHash(getIntent().getStringExtra("PARAM_SURVEY_HASH"));
        } else {
            presenter.fetchOrgSettings(getResources().getString(co.valmera.kic.R.string.valmera_org_code));
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(item -> onBottomNavItemSelected(item));
    }

    /**
     * Maps the menu item id back to a ScreenType, scrolls the pager to that screen's page, gives
     * the first matching tab its selected icon, and logs the click for five screen types.
     * Returning true lets the bar show the item as selected.
     */
    private boolean onBottomNavItemSelected(MenuItem item) {

        HashMap<String, Object> analyticsData = new HashMap<>();

        AppConstants.ScreenType screenType = AppConstants.ScreenType.getInstance(item.getItemId());
        // When the page changes, onPageSelected runs first and resets the old tab's icon. The loop
        // below then sets the new tab's selected icon.
        viewPager.setCurrentItem(pagerAdapter.getTabPosition(screenType.getName()), true);

        // The loop variable shadows the tabs field. break keeps only the first tab with this
        // screen.
        for (BottomTabs tabs : tabs) {
            if (tabs.getScreen() != null && tabs.getScreen().equals(screenType.getName())) {
                if (tabs.getSelectedImageUrl() != null)
                    setTabIcon(tabs.getSelectedImageUrl(), item.getItemId());

                break;
            }
        }

        switch (screenType) {
            case BATCHES: {
                AppConstants.trackEvent(this, "Batches tab click");
                break;
            }
            case HOME: {
                AppConstants.trackEvent(this, "Home Tab click");
                break;
            }
            case STORE: {
                AppConstants.trackEvent(this, "Store click tutor");
                break;
            }
            case CHATS: {
                AppConstants.trackEvent(this, "Chats tab click");
                break;
            }
            case REPORTS: {
                AppConstants.trackEvent(this, "Reports tab click");
                break;
            }
            default: {
                // DO NOTHING HERE
            }
        }

        // analyticsData is still empty when it is logged.
        AnalyticsHelper.Tracker.logEvent(this, analyticsData);

        return true;
    }

    @Override
    public void setTabFilterEnabled(boolean enable) {
        // Only a ProfileFragment page takes the filter toggle.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());

        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).toggle(enable);
        }

    }

    public final void setTabBadgeVisible(final int tab, boolean visible) {
        // tab must be below the menu's item count, which the callers check. The badge is looked up
        // by the item's id.
        int id = bottomNavigationView.getMenu().getItem(tab).getItemId();
        bottomNavigationView.getOrCreateBadge(id).setVisible(visible);
        bottomNavigationView.getOrCreateBadge(id).setBackgroundColor(Color.GREEN);
    }


    @Override
    public void handleSurveyHash(String surveyHash) {
        // Null, empty or blank hashes are ignored.
        if (surveyHash == null || surveyHash.trim().isEmpty())
            return;

        // Surveys open only on API 21 or later, and only when the presenter accepts the hash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (presenter.isSurveyValid(surveyHash))
                showSurvey(surveyHash);
        }
    }


    /**
     * Loads the image at url as a bitmap through Glide, with a size override of 48, and sets it as
     * the icon of the menu item with this id. The id is the ScreenType value that setupTabs used
     * when adding the item.
     */
    public final void setTabIcon(final String url, final int id) {
        Glide.with(StudentHomeActivity.this.getBaseContext()).applyDefaultRequestOptions(new RequestOptions()
                .override(48)).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The load ends asynchronously, so the item is looked up again and skipped
                        // if the menu no longer has it.
                        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && (bottomNavigationView.getMenu().findItem(id) != null)) {
                            bottomNavigationView.getMenu().findItem(id).setIcon(new BitmapDrawable(getResources(), bitmap));
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A null url gets no retry.
                        if (url == null)
                            return;
                        // Retry over plain http when the https load fails
                        Glide.with(StudentHomeActivity.this.getBaseContext()).asBitmap().load(url.replace("https://", "http://")).into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && (bottomNavigationView.getMenu().findItem(id) != null)) {
                                    bottomNavigationView.getMenu().findItem(id).setIcon(new BitmapDrawable(getResources(), bitmap));
                                }
                            }

                        });
                    }

                });
    }


    /**
     * Rebuilds the pager and bottom bar from the given tabs. Pager positions follow list order,
     * and only the first five tabs get menu items.
     */
    @Override
    public void setupTabs(ArrayList<BottomTabs> tabs, FixedModel fixedModel) {
        this.tabs = tabs;
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        BottomNavigationMenuView bottomNavigationMenuView;
        Menu menu = bottomNavigationView.getMenu();
        Fragment fragment;

        for (BottomTabs tab : tabs) {
            // A fragment that HomePagerAdapter.findFragment returns for this slot is reused; a new
            // one is built only when it returns null.
            fragment = HomePagerAdapter.findFragment(getSupportFragmentManager(), viewPager.getId(), pagerAdapter.getTabPosition(tab.getScreen()));
            if (fragment == null) {
                // Unknown screen keys get a PlaceholderFragment, so each tab still has a page.
                switch (tab.getScreen()) {

                    case "SCREEN_HOME":
                        fragment = HomeFragment.Factory.newInstance(tab.getQuery(), fixedModel, false);
                        break;

                    case "SCREEN_BATCHES":
                        // Receives the batchCode and screenName set from the intent in
                        // setupViewPager.
                        fragment = BatchesFragment.newInstance(batchCode, screenName);
                        break;

                    case "SCREEN_CHATS":
                        fragment = ChatsListFragment.newInstanceWithMessage(pendingMessage);
                        break;

                    case "SCREEN_STORE_OLD":
                        fragment = FreeResourcesFragment.Factory.newInstance("");
                        break;

                    case "SCREEN_STORE":
                        fragment = StoreFragment.Factory.newInstance(tab.getQuery(), "", false);
                        break;

                    case "SCREEN_TIMETABLE":
                        fragment = TimeTableFragment.newInstance();
                        break;

                    case "SCREEN_PROFILE":
                        // Needs a logged-in user; a null one throws here.
                        fragment = ProfileFragment.Factory.newInstance(getPresenter().getLoggedInUser().getId(), "");
                        break;

                    case "SCREEN_REPORTS":
                        fragment = StudentDashboardFragment.newInstance();
                        break;

                    case "SCREEN_GROW":
                        fragment = HomeFragment.Factory.newInstance(tab.getQuery(), fixedModel, false);
                        break;

                    default:
                        fragment = new PlaceholderFragment();
                        break;
                }
            }

            pagerAdapter.addFragment(fragment, tab.getScreen());
            // The bottom bar shows at most five tabs; the rest only get pages
            if (menu.size() < 5) {
                menu.add(0, AppConstants.ScreenType.getInstance(tab.getScreen()).getValue(), 0, tab.getName()).setShowAsAction(2);
                // A menu size of 1 right after adding means this is the first item. It gets the
                // selected image, matching the pager's starting page 0.
                setTabIcon(menu.size() == 1 ? tab.getSelectedImageUrl() : tab.getImageUrl(), AppConstants.ScreenType.getInstance(tab.getScreen()).getValue());
                bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                // itemView is used only as the parent for inflating the badge layout.
                BottomNavigationItemView itemView = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildAt(menu.size() - 1);
                if (tab.isNew() == AppConstants.YesNo.YES.getValue()) {
                    // Each add builds the item views again: the tab's item gets the badge once all are in.
                    int newTab = menu.size() - 1;
                    bottomNavigationView.post(() -> ((BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildAt(newTab)).addView(LayoutInflater.from(this).inflate(co.valmera.kic.R.layout.view_new_badge, itemView, false)));
                }

                if (ViewUtils.toBoolean(tab.isHighlighted())) {
                    highlightTab(tab);
                }
            }
        }
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager2();

        // Indexes tabs by pager position, which holds because pages were added in tabs order. An
        // empty tabs list throws here.
        if (tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_HOME")
                || tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_GROW")
                || tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE")
                || tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE_OLD")
                || tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_PROFILE")) {
            fab_home.hide();
        }

        // Refreshing the first page is guarded, so a failure is logged and does not stop tab
        // setup.
        try {
            BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if (baseFragment != null && baseFragment.isAdded()) {
                baseFragment.refreshData();
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Needs a non-null screenName when no tab matches, because the store fallback calls
     * equalsIgnoreCase on it.
     */
    private void selectTabFromScreen() {
        if (tabs == null || tabs.isEmpty()) {
            ErrorLogger.logError(new Exception("Error: Can't navigate to specific tab as tabs are empty"));
            return;
        }

        int index = -1;
        for (int i = 0; i < tabs.size(); i++) {
            BottomTabs tab = tabs.get(i);
            // The first tab whose screen equals screenName, ignoring case, wins.
            if (tab.getScreen() != null && tab.getScreen().equalsIgnoreCase(screenName)) {
                index = i;
                break;
            }
        }

        // Fall back to the old store tab when no new store tab exists
        if (index == -1 && screenName.equalsIgnoreCase("SCREEN_STORE")) {
            // With no break, the last SCREEN_STORE_OLD tab is chosen if several exist.
            for (int i = 0; i < tabs.size(); i++) {
                BottomTabs tab = tabs.get(i);
                if (tab.getScreen() != null && tab.getScreen().equalsIgnoreCase("SCREEN_STORE_OLD")) {
                    index = i;
                }
            }
        }

        if (index == -1)
            return;
        // Only tabs that have a menu item can be selected, so the sixth tab onward is skipped.
        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && index < bottomNavigationView.getMenu().size())
            bottomNavigationView.setSelectedItemId(AppConstants.ScreenType.getInstance(tabs.get(index).getScreen()).getValue());
    }

    @Override
    public void onHomeRefresh() {
        // A home refresh only updates the user avatar.
        updateUserAvatar();
    }

    @Override
    public BasePresenter2<HomeView> getPresenter() {
        return presenter;
    }

    @Override
    public void onFabAction() {
        // The FAB acts on the current page. Batches forwards the tap, and chats clears its
        // selection. Other pages log an empty map, and any exception is logged.
        try {
            HashMap<String, Object> params = new HashMap<>();
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof BatchesFragment) {
                params.put("fromScreen", "BATCHES");
                ((BatchesFragment) fragment).onFabAction();
            } else if (fragment instanceof ChatsListFragment) {
                params.put("fromScreen", "CHAT");
                ((ChatsListFragment) fragment).clearSelection();
            }

            AnalyticsHelper.Tracker.logEventWithParams(this, params);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public void onToolbarItemsLoaded(ArrayList<ToolbarItem> newMenuList) {

    }
}
