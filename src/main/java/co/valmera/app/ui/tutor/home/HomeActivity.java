/*
 * Runs the tutor home screen: a view pager of tab fragments tied to a bottom navigation bar, plus
 * toolbar icons, coach marks, survey prompts and routing from notification and deeplink extras.
 * Startup injects and attaches the presenter; the presenter then calls back into setupTabs, which
 * builds one fragment per tab, adds up to five menu items and wires the pager listener in
 * setupViewPager3. The intent handling in setupViewPager fills screenName, batchCode and
 * newMessage, which setupTabs and setupViewPager3 read later to pick the starting tab and seed
 * fragments. currentTab and tabs are shared by the page listener, the badge logic and the icon
 * loading, so they must stay in step with the pager.
 */
package co.valmera.app.ui.tutor.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.home.dashboard.DashboardFragment;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.kic.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;

import app.core.main.data.DataManager;
import co.valmera.app.data.analytics.AnalyticsHelper;
import shared.app.core.data.analytics.EventTracker;
import co.valmera.app.ui.base.BaseFragment;
import main.app.core.ui.common.PlaceholderFragment;
import main.app.core.ui.common.freeresources.FreeResourcesFragment;
import co.valmera.app.ui.common.utils.ViewUtils;
import shared.app.core.ui.base.common.adapters.HomePagerAdapter;
import main.app.core.ui.common.home.HomeFragment;
import main.app.core.ui.common.profile.ProfileFragment;
import main.app.core.ui.common.profile.options.ProfileOptionsFragment;
import main.app.core.ui.common.profile.sections.ProfileSectionsFragment;
import main.app.core.ui.common.sharing.AppShareListener;
import main.app.core.ui.common.sharing.dialog.AppShareDialog;
import main.app.core.ui.common.store.StoreFragment;
import main.app.core.ui.tutor.coachmark.helper.CoachMarkHelper;
import main.app.core.ui.tutor.home.HomePresenter;
import co.valmera.app.ui.main.home.HomeView;
import main.app.core.ui.tutor.home.batches.BatchesFragment;
import co.valmera.app.utils.AppConstants.NotificationType;
import co.valmera.app.utils.AppConstants.ScreenType;

import co.valmera.app.utils.AppConstants.ChatScreen;
import co.valmera.app.utils.AppConstants.YesNo;
import shared.app.core.utils.ErrorLogger;
import app.shared.core.utils.DeeplinkHandler;
import co.valmera.app.utils.ImageLoader;
import app.core.main.utils.Logger;
import module.app.core.utils.events.AnalyticsEvent;

import io.intercom.android.sdk.Intercom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseHomeActivity implements HomeView, BatchesFragment.BatchesListener, TimeTableFragment.TimeTableListener,
        ChatsListFragment.OnFragmentInteractionListener, ProfileOptionsFragment.Listener, ProfileSectionsFragment.Listener, ProfileFragment.Listener, AppShareListener {
    @Inject
    public HomePresenter<HomeView> presenter;

    @Inject
    public DataManager preferences;
    @Inject
    public CoachMarkHelper coachMarkHelper;

    /**
     * Index of the page last handled by the page listener; onPageSelected reads it to reset the
     * old tab's icon before overwriting it, and socket events use it to skip badging the visible
     * tab.
     */
    public int currentTab = 0;

    /**
     * Tab definitions from the presenter, assigned in setupTabs; null until then, and their order
     * sets both pager positions and the first five menu positions.
     */
    public ArrayList<BottomTabs> tabs;

    /**
     * Filled from intent extras before the tabs are built; a non-null screenName makes
     * setupViewPager3 select a matching tab, and batchCode seeds the batches fragment.
     */
    public String batchCode, screenName;

    /**
     * Message carried by a new-message notification, passed to the chats fragment when it is
     * created.
     */
    public DbMessage newMessage;

    /**
     * Finds the first tab whose screen equals screenName, ignoring case, and selects it through
     * the bottom bar, so the menu listener moves the pager too. For example, with screenName
     * SCREEN_STORE and tabs [SCREEN_HOME, SCREEN_STORE_OLD], the first loop finds nothing, the
     * fallback loop finds index 1, and the SCREEN_STORE_OLD item is selected.
     */
    private void selectTabForScreen() {
        if (tabs != null && !tabs.isEmpty()) {
            int position = -1;

            for (int i = 0; i < tabs.size(); i++) {
                BottomTabs tab = tabs.get(i);
                if (tab.getScreen() != null && tab.getScreen().equalsIgnoreCase(screenName)) {
                    position = i;
                    break;
                }
            }

            if (position == -1) {
                // The fallback loop has no break, so if several tabs match, the last one wins.
                if (screenName.equalsIgnoreCase("SCREEN_STORE")) {
                    for (int i = 0; i < tabs.size(); i++) {
                        BottomTabs tab = tabs.get(i);
                        if (tab.getScreen() != null && tab.getScreen().equalsIgnoreCase("SCREEN_STORE_OLD")) {
                            position = i;
                        }
                    }
                }
            }

            // Tabs past the fifth get no menu item, so their position is only selectable while it
            // is below the menu size.
            if (position != -1 && position < bottomNavigationView.getMenu().size()) {
                bottomNavigationView.setSelectedItemId(ScreenType.getInstance(tabs.get(position).getScreen()).getValue());
            }

        } else {
            ErrorLogger.logException(new Exception("Error: Can't navigate to specific tab as tabs are empty"));
        }
    }

    @Override
    public void onPermissionsResolved() {
        presenter.loadHomeData();
    }

    @Override
    public void handleDeeplinkResult(int type, String val) {
        // Type 0 opens the batch named in the intent; any other type falls back to the home tab.
        if (type == 0) {// Batch Details for a particular batch
            openBatchDetails();
        } else {
            screenName = "SCREEN_HOME";
            // Posted to the pager so the selection runs after layout, once menu items exist.
            selectTabAfterLayout();// Default New Nav tab
        }
    }

    @Override
    public void onGlobalSocketEvent(GlobalSocketEvent socketEventModel) {
        super.onGlobalSocketEvent(socketEventModel);

        // Only chat-context message events touch the UI; other events are left to the superclass.
        if (socketEventModel.getContext() != null && socketEventModel.getContext().equalsIgnoreCase("chat")
                && socketEventModel.getType() != null && socketEventModel.getType().equalsIgnoreCase("message")) {
            int chatTabIndex = getTabIndex("SCREEN_CHATS", tabs);
            // A badge is set only when a chats tab exists, isn't the one being viewed and has a
            // menu item.
            if (ViewUtils.isValidIndex(chatTabIndex) && chatTabIndex != currentTab && chatTabIndex < bottomNavigationView.getMenu().size()) {
                setTabBadge(chatTabIndex, true);
            }
        }
    }

    @Override
    public void showAppShareDialog(AppSharingData data) {
        // Attaches analytics data built from the share event's name before the dialog is shown,
        // with this activity as the share listener.
        CleverTapEventData cleverTapData = new CleverTapEventData(data.getEventName(), null);
        data.setCleverTapEventData(cleverTapData);
        AppShareDialog.dialogFactory.create(this, data, this).show();
    }

    @Override
    public void onToolbarItemsLoaded(ArrayList<ToolbarItem> dynamicBadges) {
        if (dynamicBadges != null && !dynamicBadges.isEmpty()) {

            // Each item with a non-empty icon URL becomes an inflated image view appended to
            // dynamicIcon; items without one are skipped entirely, including their coach mark.
            for (ToolbarItem item : dynamicBadges) {

                if (item.getIconUrl() != null && !item.getIconUrl().isEmpty()) {

                    View badgeLayout = LayoutInflater.from(this).inflate(R.layout.toolbar_image_item_layout, null);
                    ImageView ivToolbar = badgeLayout.findViewById(R.id.toolbarImage);

                    ImageLoader.load(ivToolbar, item.getIconUrl(), null);

                    dynamicIcon.addView(badgeLayout);

                    ivToolbar.setOnClickListener(v -> {
                        onToolbarItemClicked(item, v);
                    });

                    // Runs after the view is attached so the coach mark can anchor to it.
                    showCoachMarkIfNeeded(item, ivToolbar);
                }
            }
        }
    }

    @Override
    public q.a.c_2[] getPendingRequests(String... topics) {
        // Delegates straight to the presenter with the same topics.
        return presenter.fetchPendingRequests(topics);
    }

    @Override
    public boolean isHomeTabSelected() {
        // Reports true only when the visible page is the chats list fragment.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        return fragment instanceof ChatsListFragment;
    }

    public final void trackMarketingCollateral() {
        try {
            // Pushes a single fixed profile property to the analytics helper; any failure is
            // logged and never reaches the caller.
            HashMap<String, Object> profileProps = new HashMap<String, Object>();
            profileProps.put("CT_APP_VERSION", "1.4.29.1");
            AnalyticsHelper.INSTANCE.updateProfile(this, profileProps);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public OrganizationDetails getOrganizationDetails() {
        return presenter.getOrganizationDetails();
    }

    /**
     * Called on every page change; because the offscreen limit equals the page count, all pages
     * stay alive and each batches, chats and timetable fragment is refreshed, not only the
     * selected one.
     */
    public void refreshFragments() {
        try {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment fragment = pagerAdapter.getItem(i);

                if (fragment instanceof BatchesFragment)
                    ((BatchesFragment) fragment).refreshData();
                else if (fragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) fragment).reloadFirstPage();
                } else if (fragment instanceof TimeTableFragment) {
                    ((TimeTableFragment) fragment).refreshData();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void openCategoryScreen() {
        // Clears the application-wide flag before launching, so later calls on the same
        // application instance do nothing.
        if (((ValmeraApplication) getApplication()).isFirstRun) {
            ((ValmeraApplication) getApplication()).isFirstRun = false;
            startActivity(new Intent(getContext(), CategoryActivity.class));
        }
    }

    public final void highlightTab(BottomTabs tab) {
        // Uses the tab's index in tabs as its menu index, which matches because setupTabs adds
        // menu items in tab order.
        int position = tabs.indexOf(tab);
        Menu bottomNavigationMenu = bottomNavigationView.getMenu();
        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(bottomNavigationMenu.getItem(position).getItemId());
        badgeDrawable.setVisible(true);
        badgeDrawable.setBackgroundColor(Color.GREEN);
    }

    @Override
    public ArrayList<BottomTabs> getBottomTabs() {
        return tabs;
    }

    public final void openFreeResourcesIfRequested() {
        // Opens the free-resources screen only when the launching intent names SCREEN_MATERIAL as
        // its source, passing the tab and video extras through unchanged.
        String openFromWhere = getIntent().getStringExtra("PARAM_ACTIVITY_NAME");
        if (openFromWhere != null && openFromWhere.equalsIgnoreCase("SCREEN_MATERIAL")) {
            String entityType = getIntent().getStringExtra("PARAM_TAB_NAME");
            String entityId = getIntent().getStringExtra("PARAM_VIDEO_ID");
            FreeResourcesActivity.start(this, entityType, entityId);
        }
    }

    public final void showSurvey(final String tempSurveyHash) {


        // The survey URL combines the hash with the user info JSON, so the survey receives
        // whichever user fields buildUserInfoJson managed to fill.
        final String surveyUrl = com.surveymonkey.surveymonkeyandroidsdk.utils.SMNetworkUtils.buildURL(tempSurveyHash, buildUserInfoJson());

        // The page is fetched asynchronously; onPostExecute runs back on the main thread with the
        // parsed response or null.
        com.surveymonkey.surveymonkeyandroidsdk.loaders.RetrieveSPageTask fetchSurveyTask = new com.surveymonkey.surveymonkeyandroidsdk.loaders.RetrieveSPageTask() {
            @Override
            public void onPostExecute(JSONObject htmlo) {
                try {
                    if (htmlo != null) {
                        JSONObject surveyStatus = htmlo.getJSONObject("survey_status");
                        String html = htmlo.getString("html");
                        // An open collector stores a ready feedback fragment in the
                        // application-wide static field and launches the survey screen with the
                        // hash; a closed collector or a null response clears that field instead.
                        if (!surveyStatus.getBoolean("collector_closed")) {
                            ValmeraApplication.feedbackFragment = SMFeedbackFragment.newInstance(surveyUrl, html, true);
                            startActivity(new Intent(HomeActivity.this, SMSurveyActivity.class).putExtra("PARAM_SURVEY_MONKEY_HASH", tempSurveyHash));

                        } else {
                            ValmeraApplication.feedbackFragment = null;
                        }
                    } else {
                        ValmeraApplication.feedbackFragment = null;
                    }
                } catch (JSONException e) {
                    // A missing survey_status, html or collector_closed key ends here without
                    // changing the static fragment.
                    e.printStackTrace();
                }
            }
        };

        fetchSurveyTask.execute(surveyUrl);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void setupViewPager() {// Method to handle notifications
        // Reads notification extras from the intent; some types act at once, while others only set
        // fields that setupTabs and setupViewPager3 use later.
        try {
            if (getIntent() != null) {
                screenName = getIntent().getStringExtra("PARAM_TAB_NAME");

                // An explicit tab name takes priority over any notification type, which is then
                // ignored.
                if (!TextUtils.isEmpty(screenName)) {
                    return;
                }

                String type = getIntent().getStringExtra("type");
                if (type != null) {

                    if (type.equals(NotificationType.BATCH_REQUEST.getValue())) {
                        String data = getIntent().getStringExtra("param_json_object");
                        // A batch request's payload arrives as a JSON string; a missing or
                        // malformed string throws and is caught below, leaving screenName unset.
                        JSONObject object = new JSONObject(data);
                        batchCode = object.optString("batchCode");
                        screenName = StudentsFragment.STUDENTS_SCREEN;
                    } else if (type.equals(NotificationType.SMS_REMINDER.getValue())) {
                        openSmsRecharge();
                    } else if (type.equals(NotificationType.FEES_PAID_ONLINE.getValue())) {
                        openPayments();

                    } else if (type.equals(NotificationType.PREMIUM_EXPIRY_REMIND.getValue())) {
                        // Opens the side drawer from the left edge; the lint suppression above
                        // covers this hardcoded direction.
                        drawer_layout.openDrawer(Gravity.LEFT);
                    } else if (type.equals(NotificationType.HELP_SUPPORT.getValue())) {
                        Intercom.client().displayMessenger();
                    } else if (type.equals(NotificationType.HELP_SUPPORT_CHAT.getValue())) {
                        Intercom.client().displayMessageComposer("");
                    } else if (type.equals(NotificationType.NEW_MESSAGE.getValue())) {
                        newMessage = getIntent().getParcelableExtra("param_message");
                        screenName = ChatScreen.CHATS.getValue();
                    } else if (type.equals(NotificationType.NEW_SIGN_UP.getValue())) {
                        openAppDownloads();
                    }

                }
            }
        } catch (Exception e) {
            Logger.log("Handle notification ERROR : ");
            ErrorLogger.logException(e);
        }
    }

    /**
     * Each field is written in its own try block, so one failure, such as a null user or
     * organization, drops only that key and the rest are still added; with no user at all the
     * object can end up holding only organization and premium keys.
     */
    public final JSONObject buildUserInfoJson() {
        UserBaseModel user = null;
        try {
            // A failed lookup leaves user null, making every user-based field below throw and be
            // skipped.
            user = presenter.getLoggedInUser();
        } catch (Exception e5) {
            e5.printStackTrace();
        }

        JSONObject tempUserDataObject = new JSONObject();

        try {
            tempUserDataObject.put("userId", String.valueOf(user.getId()));
        } catch (Exception e3) {
            e3.printStackTrace();
        }


        try {
            tempUserDataObject.put("email", String.valueOf(user.getEmail()));
        } catch (Exception e4) {
            e4.printStackTrace();
        }


        try {
            tempUserDataObject.put("orgCode", presenter.getOrganizationDetails().getOrgCode());
        } catch (Exception e28) {
            e28.printStackTrace();
        }

        try {
            tempUserDataObject.put("orgId", String.valueOf(presenter.getOrganizationDetails().getOrgId()));
        } catch (Exception e7) {
            e7.printStackTrace();
        }


        try {
            // Premium status is sent as the string 1 or 0.
            tempUserDataObject.put("isTutorPremium", String.valueOf(presenter.isPremium() ? 1 : 0));
        } catch (Exception e11) {
            e11.printStackTrace();
        }

        try {
            String userType;

            // Type 1 maps to STUDENT, 2 to PARENT, and every other value to TUTOR.
            switch (user.getType()) {
                case 1:
                    userType = "STUDENT";
                    break;
                case 2:
                    userType = "PARENT";
                    break;
                default:
                    userType = "TUTOR";
                    break;
            }

            tempUserDataObject.put("userType", userType);
        } catch (Exception e6) {
            e6.printStackTrace();
        }



        try {
            // Drops the first three characters of the mobile number; a null or shorter value
            // throws and the key is omitted.
            tempUserDataObject.put("phoneNo", user.getMobile().substring(3));
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return tempUserDataObject;
    }

    @Override
    public void onSearchQueryChanged(String query) {
        // Search text is only forwarded when the current page is the profile fragment.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).search(query);
        }
    }

    public final void openBatchDetails() {
        String BATCH_CODE = getIntent().getStringExtra("PARAM_BATCH_CODE");
        String BATCH_TAB_NAME = getIntent().getStringExtra("PARAM_BATCH_TAB_NAME");
        String VIDEO_ID = getIntent().getStringExtra("PARAM_VIDEO_ID");

        // Missing tab name defaults to OVERVIEW; without a batch code nothing is opened.
        if (TextUtils.isEmpty(BATCH_TAB_NAME)) {
            BATCH_TAB_NAME = "OVERVIEW";
        }

        if (!TextUtils.isEmpty(BATCH_CODE)) {
            // Packs the batch code, tab and video id into a deeplink so the shared navigator
            // handles the screen switch.
            DeeplinkModel deeplink = new DeeplinkModel();
            deeplink.setScreen("SCREEN_BATCH_DETAILS");
            deeplink.setParamOne(BATCH_CODE);
            deeplink.setParamTwo(BATCH_TAB_NAME);
            deeplink.setParamThree(VIDEO_ID);

            DeeplinkHandler.DeeplinkNavigator.navigate(this, deeplink, null);
        }
    }

    public final void selectTabAfterLayout() {
        viewPager.post(() -> selectTabForScreen());
    }

    public final void showCoachMarkIfNeeded(ToolbarItem item, ImageView ivToolbar) {
        // Coach marks need text, a call-to-action label and a positive visibility count; the
        // separate non-zero check is implied by the greater-than-zero check.
        if (item.getCoachMark() != null && item.getCoachMark().getCoachMarkText() != null && !item.getCoachMark().getCoachMarkText().isEmpty()
                && item.getCoachMark().getCtaText() != null && !item.getCoachMark().getCtaText().isEmpty()
                && item.getCoachMark().getVisibilityCount() != null && item.getCoachMark().getVisibilityCount() != 0
                && item.getCoachMark().getVisibilityCount() > 0) {

            Date todaysDate = new Date();
            // Dates are compared as dd/MM/yyyy strings in Locale.US, so shows are limited by
            // calendar day.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String todaysDateInString = formatter.format(todaysDate);

            // The first ever show happens regardless of date; later shows need the stored count
            // below the item's visibility count and a last-shown date other than today. With a
            // count of 3: day one goes 0 to 1, a second visit that day is skipped, day two goes to
            // 2, day three to 3, and from then on 3 < 3 fails.
            if (preferences.getCoachMarkShownCount() == 0) {
                showCoachMark(item, ivToolbar);

                Date lastShownDate = new Date();
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                String lastShownDateInString = sdf.format(lastShownDate);

                preferences.setCoachMarkShownCount(preferences.getCoachMarkShownCount() + 1);
                preferences.setLastShownDate(lastShownDateInString);
                Log.d("shown_counter", "shown :" + preferences.getCoachMarkShownCount());

            } else if (preferences.getCoachMarkShownCount() < item.getCoachMark().getVisibilityCount()
                    && !preferences.getLastShownDate().equals(todaysDateInString)) {
                showCoachMark(item, ivToolbar);

                preferences.setCoachMarkShownCount(preferences.getCoachMarkShownCount() + 1);
                preferences.setLastShownDate(todaysDateInString);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Views must be bound and the presenter attached before the home setup and data loading
        // below use them.
        initViewsAndPresenter();
        setUpHomeScreen();
        initIntercom();

        // A non-empty survey hash from the launching intent may prompt a survey before initial
        // data loads.
        if (getIntent().hasExtra("PARAM_SURVEY_HASH") && !TextUtils.isEmpty(getIntent().getStringExtra("PARAM_SURVEY_HASH"))) {
            handleSurveyHash(getIntent().getStringExtra("PARAM_SURVEY_HASH"));
        }

        presenter.loadInitialData();
        openFreeResourcesIfRequested();
    }

    public final void initViewsAndPresenter() {
        // Binding comes first, then injection fills presenter, preferences and coachMarkHelper,
        // and attachView needs the injected presenter.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each lifecycle callback prints a trace and sends an event with its own code on the
        // application's chat event bus.
        System.out.println("OUTDATE destroy");

        ((ValmeraApplication) getContext().getApplicationContext()).getChatEventBus().send(new AnalyticsEvent(1));

    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("OUTDATE pause");

        ((ValmeraApplication) getContext().getApplicationContext()).getChatEventBus().send(new AnalyticsEvent(1));
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("OUTDATE resume");

        ((ValmeraApplication) getContext().getApplicationContext()).getChatEventBus().send(new AnalyticsEvent(3));
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("OUTDATE stop");

        ((ValmeraApplication) getContext().getApplicationContext()).getChatEventBus().send(new AnalyticsEvent(2));
    }

    @Override
    public void setupTabs(ArrayList<BottomTabs> tabs, FixedModel fixedModel) {
        // Keeps the tab list for later lookups, and a fresh adapter replaces any earlier one.
        this.tabs = tabs;
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        Menu bottomNavigationMenu = bottomNavigationView.getMenu();
        for (BottomTabs tab : tabs) {
            // Fragments restored by the fragment manager are reused by pager id and position, so a
            // new instance is only made when none exists.
            Fragment fragment = HomePagerAdapter.findFragment(getSupportFragmentManager(), viewPager.getId(), pagerAdapter.getTabPosition(tab.getScreen()));
            if (fragment == null)
                switch (tab.getScreen()) {
                    case "SCREEN_BATCHES":
                        fragment = BatchesFragment.Factory.newInstance(batchCode, screenName);
                        break;
                    case "SCREEN_HOME":
                    case "SCREEN_GROW":
                        fragment = HomeFragment.Factory.newInstance(tab.getQuery(), fixedModel, false);
                        break;
                    case "SCREEN_REPORTS":
                        fragment = DashboardFragment.newInstance();
                        break;
                    case "SCREEN_CHATS":
                        // The chats fragment is seeded with any message taken from a new-message
                        // notification.
                        fragment = ChatsListFragment.newInstanceWithMessage(newMessage);
                        break;
                    case "SCREEN_PROFILE":
                        // Fails if the presenter has no logged-in user.
                        fragment = ProfileFragment.Factory.newInstance(getPresenter().getLoggedInUser().getId(), "");
                        break;
                    case "SCREEN_STORE_OLD":
                        String tabId = "";
                        // Both store variants take an optional tab id from the intent and fall
                        // back to an empty string.
                        if(getIntent().hasExtra("PARAM_TAB_ID")){
                            tabId = getIntent().getStringExtra("PARAM_TAB_ID");
                        }
                        fragment = FreeResourcesFragment.Factory.newInstance(tabId);
                        break;
                    case "SCREEN_STORE":
                        String tabId1 = "";
                        if(getIntent().hasExtra("PARAM_TAB_ID")){
                            tabId1 = getIntent().getStringExtra("PARAM_TAB_ID");
                        }
                        fragment = StoreFragment.Factory.newInstance(tab.getQuery(),tabId1,false);
                        break;
                    case "SCREEN_TIMETABLE":
                        fragment = TimeTableFragment.newInstance();
                        break;
                    default:
                        // Unknown screens get a placeholder so pager positions stay aligned with
                        // tabs.
                        fragment = new PlaceholderFragment();
                }

            pagerAdapter.addFragment(fragment, tab.getScreen());

            // The bottom bar shows at most five items; later tabs keep their pages but get no menu
            // item.
            if (bottomNavigationMenu.size() < 5) {
                bottomNavigationMenu.add(Menu.NONE, ScreenType.getInstance(tab.getScreen()).getValue(), Menu.NONE, tab.getName()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The first menu item gets the selected image, since the pager opens on page 0;
                // the rest get the normal image.
                loadTabIcon(bottomNavigationMenu.size() == 1 ? tab.getSelectedImageUrl() : tab.getImageUrl(), ScreenType.getInstance(tab.getScreen()).getValue());

                if (ViewUtils.toBoolean(tab.isHighlighted())) {
                    highlightTab(tab);
                }

            }
        }

        int count = 0;
        // count is the tab's index, so a new badge is added to the menu item view at that index,
        // and tabs past the last menu item are skipped.
        for (BottomTabs tab : tabs) {
            if (tab.isNew() == YesNo.YES.getValue() && count < bottomNavigationMenu.size()) {
                BottomNavigationMenuView mainMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                BottomNavigationItemView itemView = (BottomNavigationItemView) mainMenuView.getChildAt(count);
                itemView.addView(LayoutInflater.from(this).inflate(R.layout.view_new_badge, itemView, false));
            }
            count++;
        }

        viewPager.setAdapter(pagerAdapter);
        // Keeping every page in memory means fragments aren't destroyed when switching, which
        // refreshFragments relies on.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        tabLayout.setupWithViewPager(viewPager);
        // The page listener is attached after the adapter is set, then any pending screenName is
        // applied.
        setupViewPager3();

        // Home, store, grow and profile pages start with the floating button hidden.
        if (this.tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_HOME") || this.tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE") || this.tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_GROW") || this.tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE_OLD") || this.tabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_PROFILE")) {
            fab_home.hide();
        }


        try {
            // The first page never triggers onPageSelected, so its data is loaded here if the
            // fragment is already attached.
            BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment != null && fragment.isAdded())
                fragment.loadData();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    public void setupViewPager3() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {

                // Swaps the old tab back to its normal icon before currentTab moves to the new
                // page.
                loadTabIcon(tabs.get(currentTab).getImageUrl(), ScreenType.getInstance(tabs.get(currentTab).getScreen()).getValue());

                currentTab = position;

                refreshFragments();
                clearSearch();
                BaseFragment fragmentBase = (BaseFragment) pagerAdapter.getItem(position);

                HomeActivity.this.presenter.isFabVisible();

                // Every page other than the home fragment sends the same event code on the chat
                // event bus.
                if (!(fragmentBase instanceof HomeFragment)) {
                    ((ValmeraApplication) HomeActivity.this.
                            getContext().getApplicationContext()).getChatEventBus().send(new AnalyticsEvent(5));
                }

                // Selecting a tab clears its badge, as long as it has a menu item.
                if (currentTab < bottomNavigationView.getMenu().size()) {
                    setTabBadge(currentTab, false);
                }
                if (fragmentBase instanceof BatchesFragment) {
                    // On the batches page the button shows only when there are no batches and the
                    // presenter reports it not visible; otherwise it is hidden.
                    if (!HomeActivity.this.presenter.hasBatches() && !HomeActivity.this.presenter.isFabVisible()) {
                        HomeActivity.this.fab_home.show();
                    } else {
                        HomeActivity.this.fab_home.hide();
                    }

                    if (HomeActivity.this.presenter.isTrackingEnabled()) {
                        AnalyticsHelper.INSTANCE.trackEvent(HomeActivity.this, "Batch nav Click");
                    }

                } else if (fragmentBase instanceof ChatsListFragment) {
                    ((ChatsListFragment) fragmentBase).registerHomeTabListener();


                    HomeActivity.this.fab_home.hide();

                    if (HomeActivity.this.presenter.isTrackingEnabled()) {
                        AnalyticsHelper.INSTANCE.trackEvent(HomeActivity.this, "Chats nav Click");
                    }
                    refreshChatsTab();
                } else if (fragmentBase instanceof DashboardFragment) {
                    ((DashboardFragment) fragmentBase).onTabSelected();
                    HomeActivity.this.fab_home.hide();

                    if (HomeActivity.this.presenter.isTrackingEnabled()) {
                        AnalyticsHelper.INSTANCE.trackEvent(HomeActivity.this, "Reports Nav Click");

                    }
                } else if (fragmentBase instanceof HomeFragment) {
                    HomeActivity.this.fab_home.hide();

                    if (HomeActivity.this.presenter.isTrackingEnabled()) {
                        AnalyticsHelper.INSTANCE.trackEvent(HomeActivity.this, "Home nav Click");
                    }
                } else if (fragmentBase instanceof StoreFragment) {
                    HomeActivity.this.fab_home.hide();

                    if (HomeActivity.this.presenter.isTrackingEnabled()) {
                        AnalyticsHelper.INSTANCE.trackEvent(HomeActivity.this, "Store nav Click");
                    }
                } else if (fragmentBase instanceof FreeResourcesFragment) {
                    HomeActivity.this.fab_home.hide();
                } else if (fragmentBase instanceof ProfileFragment) {
                    HomeActivity.this.fab_home.hide();
                }

                else if (fragmentBase instanceof TimeTableFragment) {
                    // Timetable is the only page where the button is always shown.
                    HomeActivity.this.fab_home.show();
                    if (HomeActivity.this.presenter.isTrackingEnabled()) {
                        AnalyticsHelper.INSTANCE.trackEvent(HomeActivity.this, "Timetable nav Click");

                    }
                }

                // Data is loaded lazily on first selection, and only if the fragment is attached.
                if (!fragmentBase.isDataLoaded()) {
                    if (fragmentBase.isAdded()) {
                        fragmentBase.loadData();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A pending screenName from a notification or deeplink selects its tab after layout, and
        // any batch code in the intent is fetched.
        if (screenName != null) {
            selectTabAfterLayout();

            if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
                String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");

                if (!TextUtils.isEmpty(batchCode)) {
                    presenter.fetchBatchByCode(batchCode);
                }
            }
        }

        // Menu taps move the pager; the page listener then does the per-tab work.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> onTabItemSelected(item));
    }

    @Override
    public void setTabFilterEnabled(boolean isOpen) {
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).toggle(isOpen);
        }
    }

    /**
     * Maps the menu item id to its screen type, then to the pager position registered under that
     * screen name, scrolling with animation.
     */
    private boolean onTabItemSelected(MenuItem item) {
        HashMap<String, Object> params = new HashMap<>();
        ScreenType tabType = ScreenType.getInstance(item.getItemId());
        viewPager.setCurrentItem(pagerAdapter.getTabPosition(tabType.getName()), true);

        for (BottomTabs tab : tabs) {
            if (tab.getScreen() != null && tab.getScreen().equals(tabType.getName())) {
                // Sets the selected image for the tapped tab; the old tab's icon is reset by the
                // page listener.
                loadTabIcon(tab.getSelectedImageUrl(), item.getItemId());
                break;
            }
        }
        params.put("tabName", tabType.getName());
        AnalyticsHelper.INSTANCE.trackTabClick(HomeActivity.this, params);
        // Returning true lets the bottom bar mark the item as selected.
        return true;
    }

    public void showUpgradeProDialog() {
        UpgradeProTutorFragment upgradeProTutorFragment = new UpgradeProTutorFragment();
        upgradeProTutorFragment.show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
    }

    @Override
    public void handleSurveyHash(String tempSurveyHash) {
        // Surveys need a non-blank hash, API level 21 or higher and a valid hash per the
        // presenter.
        if (tempSurveyHash != null && !tempSurveyHash.trim().isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (presenter.isSurveyValid(tempSurveyHash)) {
                showSurvey(tempSurveyHash);
            }
        }
    }

    private void onToolbarItemClicked(ToolbarItem item, View view) {
        // Navigation happens first, then the marketing-collateral screen also updates the
        // analytics profile.
        if (item.getDeeplink() != null) {
            DeeplinkHandler.DeeplinkNavigator.navigate(this, item.getDeeplink(), null);
        }

        if (item.getDeeplink() != null && item.getDeeplink().getScreen() != null &&
                item.getDeeplink().getScreen().equals("SCREEN_MARKETING_COLLATERAL")) {
            trackMarketingCollateral();
        }
    }

    public final void showCoachMark(ToolbarItem item, ImageView view) {
        // Passes the preferences and visibility count on, so the helper can read or update the
        // show counter.
        if (item != null && item.getCoachMark() != null
                && item.getCoachMark().getCoachMarkText() != null
                && item.getCoachMark().getCtaText() != null
                && item.getCoachMark().getVisibilityCount() != null) {

            coachMarkHelper.show(view,
                    item.getCoachMark().getCoachMarkText(),
                    item.getCoachMark().getCtaText(),
                    Gravity.BOTTOM,
                    preferences,
                    item.getCoachMark().getVisibilityCount(),
                    this);
        }
    }

    /**
     * Looks up the menu item by position to get its id, then shows or hides that id's badge in
     * green.
     */
    public final void setTabBadge(int position, boolean visible) {
        Menu bottomNavigationMenu = bottomNavigationView.getMenu();
        MenuItem item = bottomNavigationMenu.getItem(position);
        int menuId = item.getItemId();

        bottomNavigationView.getOrCreateBadge(menuId).setVisible(visible);
        bottomNavigationView.getOrCreateBadge(menuId).setBackgroundColor(Color.GREEN);
    }

    public final void loadTabIcon(String imageUrl, int tabId) {
        // Loads the icon as a bitmap sized to 48 pixels and sets it on the menu item once ready;
        // the null checks cover a bar or item that is gone by then.
        Glide.with(getBaseContext()).applyDefaultRequestOptions(new RequestOptions().override(48)).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && bottomNavigationView.getMenu().findItem(tabId) != null)
                    bottomNavigationView.getMenu().findItem(tabId).setIcon(new BitmapDrawable(getResources(), resource));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (imageUrl == null) {
                    return;
                }
                // On failure, retries once with https replaced by http; this retry has no size
                // override, and a null URL ends the attempt.
                Glide.with(getBaseContext()).asBitmap().load(imageUrl.replace("https://", "http://")).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && bottomNavigationView.getMenu().findItem(tabId) != null)
                            bottomNavigationView.getMenu().findItem(tabId).setIcon(new BitmapDrawable(getResources(), resource));
                    }
                });
            }
        });
    }

    @Override
    public void onHomeRefresh() {
        refreshHomeData();
    }

    @Override
    public HomePresenter<HomeView> getPresenter() {
        return presenter;
    }

    @Override
    public void onFabAction() {
        // Sends the FAB action to the visible page and tags the analytics event with its screen;
        // other page types send an empty map, and any exception is logged instead of thrown.
        try {
            HashMap<String, Object> metaData = new HashMap<>();
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof BatchesFragment) {
                metaData.put("fromScreen", "BATCHES");
                ((BatchesFragment) fragment).onFabClicked();
                if (presenter.isTrackingEnabled()) {
                    HashMap<String, Object> eventsMap = new HashMap<>();
                    eventsMap.put("ACTION", "Batch add icon click");
                    EventTracker.INSTANCE.trackEvent(eventsMap, this);
                }
            } else if (fragment instanceof TimeTableFragment) {
                metaData.put("fromScreen", "TIMETABLE");
                ((TimeTableFragment) fragment).onFabClicked();
            } else if (fragment instanceof ChatsListFragment) {
                metaData.put("fromScreen", "CHAT");
                ((ChatsListFragment) fragment).clearSelection();
            } else if (fragment instanceof HomeFragment) {
                metaData.put("fromScreen", "HOME");
            }

            AnalyticsHelper.INSTANCE.trackFabClick(this, metaData);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
