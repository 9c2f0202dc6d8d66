/*
 * Runs the parent's home screen: it builds a ViewPager of fragments and a bottom navigation bar
 * from the tab list given to setupTabs, and keeps the selected page, its icon, its badge and its
 * data in step. Launch intents (notification types, tab names, batch codes, deeplink results) are
 * turned into selectedScreen, batchCode and pendingMessage. setupTabs hands these to new
 * fragments, and selectInitialTab turns selectedScreen into a menu selection. The nav listener
 * moves the pager and the page listener reacts to the move, with currentTabIndex shared between
 * them. Each lifecycle callback posts a numbered AnalyticsEvent to the application's chat event
 * bus.
 */
package co.valmera.app.ui.parent.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.chatV2.options.CategoryActivity;
import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.app.ui.student.attendance.StudentAttendanceFragment;
import co.valmera.app.ui.student.dashboard.StudentDashboardFragment;
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment;
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment;
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment;
import co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment;
import co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment;
import co.valmera.kic.R;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

import co.valmera.app.data.analytics.AnalyticsHelper;
import co.valmera.app.ui.base.BaseFragment;
import main.app.core.ui.common.PlaceholderFragment;
import main.app.core.ui.common.home.HomeFragment;
import main.app.core.ui.common.freeresources.FreeResourcesFragment;
import main.app.core.ui.common.profile.ProfileFragment;
import module.app.core.ui.common.profile.chats.ChatsListenerHost;
import module.app.core.ui.common.profile.details.ProfileListenerHost;
import main.app.core.ui.common.store.StoreFragment;
import co.valmera.app.ui.common.utils.ViewUtils;
import shared.app.core.ui.base.common.adapters.HomePagerAdapter;
import co.valmera.app.ui.main.home.BasePresenter2;
import co.valmera.app.ui.main.home.HomeView;
import co.valmera.app.utils.AppConstants;
import app.shared.core.utils.DeeplinkHandler;
import shared.app.core.utils.ErrorLogger;
import app.core.main.utils.Logger;
import module.app.core.utils.events.AnalyticsEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONObject;

public class ParentHomeActivity extends BaseHomeActivity implements HomeView, BatchesFragment.BatchesListener, TimeTableFragment.TimeTableListener, ChatsListFragment.OnFragmentInteractionListener, ChatsListenerHost.Listener,
        ProfileListenerHost.Listener, ProfileFragment.Listener {
    /**
     * Null until injectDependencies runs getActivityComponent().inject(this). It is then attached
     * to this view and used for home data, the logged-in user and batch lookups.
     */
    @Inject
    public BasePresenter2<HomeView> presenter;
    /**
     * Holds the batch code parsed from a notification's JSON payload, or "" when the key is
     * absent. It is passed to BatchesFragment when setupTabs creates that page. Local variables of
     * the same name in openBatchDetails and setupPagerListeners shadow it.
     */
    public String batchCode;
    /**
     * Tab screen name, matched without case against BottomTabs.getScreen() in selectTabFromScreen.
     * When it is null, setupPagerListeners skips initial tab selection entirely.
     */
    public String selectedScreen;
    /**
     * Message parcel from a NEW_MESSAGE notification. It is given to the chats page only when
     * setupTabs creates that page.
     */
    public DbMessage pendingMessage;
    /**
     * Set by setupTabs. Every entry gets a pager page, but at most the first five get a menu item,
     * so a list index may have no nav item; the checks against the menu size elsewhere guard this.
     */
    public ArrayList<BottomTabs> bottomTabs;
    /**
     * Position of the page selected last. onPageSelected reads the old value to reset that tab's
     * icon before it overwrites it.
     */
    public int currentTabIndex = 0;

    /**
     * Static forwarder to loadTabIcon. screenValue is the menu item id that receives the icon.
     */
    public static void updateTabIcon(ParentHomeActivity activity, String tabIconUrl, int screenValue) {
        activity.loadTabIcon(tabIconUrl, screenValue);
    }

    /**
     * Static forwarder to setTabBadgeVisible. index is a menu position, not an item id.
     */
    public static void updateTabBadge(ParentHomeActivity activity, int index, boolean toShow) {
        activity.setTabBadgeVisible(index, toShow);
    }

    /**
     * Static forwarder that only calls the inherited openChatList.
     */
    public static void refreshChatsBadge(ParentHomeActivity activity) {
        activity.openChatList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound and the presenter attached before setUpHomeScreen runs.
        // handleMaterialIntent runs last, so a material launch opens its activity over the home
        // screen that was just built.
        setContentView(R.layout.activity_home);
        injectDependencies();
        setUpHomeScreen();
        handleMaterialIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each lifecycle step posts to the application's chat event bus. The cast fails unless the
        // application class is ValmeraApplication.
        System.out.println("OUTDATE destroy");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getChatEventBus().send(new AnalyticsEvent(1));
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pause sends event code 1, the same code as destroy.
        System.out.println("OUTDATE pause");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getChatEventBus().send(new AnalyticsEvent(1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume sends code 3.
        System.out.println("OUTDATE resume");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getChatEventBus().send(new AnalyticsEvent(3));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop sends code 2.
        System.out.println("OUTDATE stop");
        ((ValmeraApplication) getActivityContext().getApplicationContext()).getChatEventBus().send(new AnalyticsEvent(2));
    }


    /**
     * Acts only when PARAM_ACTIVITY_NAME equals SCREEN_MATERIAL, ignoring case. The tab name and
     * video id extras are forwarded as they are, and either may be null.
     */
    public final void handleMaterialIntent() {

        String activityName = getIntent().getStringExtra("PARAM_ACTIVITY_NAME");
        if (activityName != null && activityName.equalsIgnoreCase("SCREEN_MATERIAL")) {
            FreeResourcesActivity.start(this, getIntent().getStringExtra("PARAM_TAB_NAME"), getIntent().getStringExtra("PARAM_VIDEO_ID"));
        }
    }

    @Override
    public ArrayList<BottomTabs> getBottomTabs() {
        return bottomTabs;
    }

    /**
     * Despite its name, it only decodes the launch intent into selectedScreen, batchCode and
     * pendingMessage. A non-empty PARAM_TAB_NAME wins and the notification type is never read. If
     * PARAM_TAB_NAME is absent, the "type" extra picks the branch. For example, a BATCH_TEST type
     * with a payload holding batchCode "B1" leaves batchCode "B1" and selectedScreen set to the
     * tests fragment tag.
     */
    @Override
    public void setupViewPager() {
        try {
            if (getIntent() != null) {
                selectedScreen = getIntent().getStringExtra("PARAM_TAB_NAME");
                if (!TextUtils.isEmpty(selectedScreen)) {
                    return;
                }
                final String type = getIntent().getStringExtra("type");
                if (type != null) {
                    if (type.equals(AppConstants.NotificationType.BATCH_ANNOUNCEMENT.getValue())) {
                        // Several branches parse "param_json_object" the same way. A parse failure
                        // in any of them jumps to the catch below, which leaves the fields as
                        // assigned so far.
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        selectedScreen = AnnouncementHistoryFragment.TAG;
                    } else if (type.equals(AppConstants.NotificationType.OFFLINE_PAY.getValue())) {
                        // Offline payment notifications open payments directly and leave
                        // selectedScreen as it was read from the intent.
                        openPayments();
                    } else if (type.equals(AppConstants.NotificationType.BATCH_ATTENDANCE.getValue()) || type.equals(AppConstants.NotificationType.CLASS_FEEDBACK.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        selectedScreen = StudentAttendanceFragment.TAG;
                    } else if (type.equals(AppConstants.NotificationType.TEST_MARKS.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        selectedScreen = BatchDetailsTestsFragment.TAG;
                    } else if (type.equals(AppConstants.NotificationType.BATCH_TEST.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        selectedScreen = BatchDetailsTestsFragment.TAG;
                    } else if (type.equals(AppConstants.NotificationType.BATCH_TIMING.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        // With a null selectedScreen no tab is preselected, and batchCode only
                        // reaches BatchesFragment.
                        selectedScreen = null; // Go to Batches Fragment
                    } else if (type.equals(AppConstants.NotificationType.NEW_MESSAGE.getValue())) {
                        pendingMessage = getIntent().getParcelableExtra("param_message");
                        selectedScreen = AppConstants.ChatScreen.CHATS.getValue();
                    } else if (type.equals(AppConstants.NotificationType.RESOURCE_ADDED.getValue())) {
                        JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("param_json_object"));
                        batchCode = jsonObject.optString("batchCode");
                        selectedScreen = ResourcesFragment.TAG;
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the home screen still builds with whatever
            // state was reached.
            Logger.log("Handle notification ERROR : ");
            e.printStackTrace();
        }
    }
    /**
     * Routes to batch details through the deeplink navigator, using the intent's batch code, batch
     * tab and video id. Without a batch code it does nothing. The batch tab defaults to "OVERVIEW"
     * when empty.
     */
    public final void openBatchDetails() {
        String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
        String tabName = getIntent().getStringExtra("PARAM_BATCH_TAB_NAME");
        String videoId = getIntent().getStringExtra("PARAM_VIDEO_ID");
        tabName = TextUtils.isEmpty(tabName) ? "OVERVIEW" : tabName; // default fallback if tabName Not found

        if (!TextUtils.isEmpty(batchCode)) {
            DeeplinkModel deeplink = new DeeplinkModel();
            deeplink.setScreen("SCREEN_BATCH_DETAILS");
            deeplink.setParamOne(batchCode);
            deeplink.setParamTwo(tabName);
            deeplink.setParamThree(videoId);

            DeeplinkHandler.DeeplinkNavigator.navigate(this, deeplink, null);
        }
    }


    @Override
    public void onSearchQueryChanged(String query) {
        // Search text reaches only a ProfileFragment on the current page. On any other page it is
        // dropped.
        BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (baseFragment instanceof ProfileFragment) {
            ((ProfileFragment) baseFragment).search(query);
        }
    }


    public final void injectDependencies() {
        // ButterKnife binds views and returns an Unbinder, stored for release later. Injection
        // must come before attachView, because presenter is null until inject fills it.
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.attachView(this);
    }


    @Override
    public void showAppShareDialog(AppSharingData data) {

    }

    /**
     * Call only after setupTabs has installed pagerAdapter and bottomTabs, since both listeners
     * index into them.
     */
    public void setupPagerListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {

                // currentTabIndex still holds the page being left here, so that tab gets its
                // unselected image back. For example, moving from page 0 to page 2 resets tab 0's
                // icon, then stores 2. The new tab's selected image is set in
                // onBottomNavItemSelected.
                updateTabIcon(ParentHomeActivity.this, bottomTabs.get(currentTabIndex).getImageUrl(), AppConstants.ScreenType.getInstance(bottomTabs.get(currentTabIndex).getScreen()).getValue());
                currentTabIndex = position;
                // Reloads every chats and timetable page in the adapter, not only the page now
                // shown.
                refreshVisibleFragments();
                clearSearch();

                // Selecting any page other than a HomeFragment also posts event code 5.
                BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(position);
                if (!(baseFragment instanceof HomeFragment)) {
                    ((ValmeraApplication) getActivityContext().getApplicationContext()).getChatEventBus().send(new AnalyticsEvent(5));
                }

                // Positions past the menu size have no nav item, so no badge is cleared for them.
                if (currentTabIndex < bottomNavigationView.getMenu().size()) {
                    updateTabBadge(ParentHomeActivity.this, currentTabIndex, false);
                }

                if (baseFragment instanceof BatchesFragment) {
                    ((BatchesFragment) baseFragment).onTabSelected();

                } else if (baseFragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) baseFragment).registerHomeTabListener();
                    // Opening the chats page also runs openChatList through refreshChatsBadge.
                    refreshChatsBadge(ParentHomeActivity.this);

                } else if (baseFragment instanceof StudentDashboardFragment) {
                    ((StudentDashboardFragment) baseFragment).onTabSelected();
                    fab_home.hide();
                } else if (baseFragment instanceof HomeFragment) {
                    fab_home.hide();
                } else if (baseFragment instanceof StoreFragment) {
                    fab_home.hide();
                } else if (baseFragment instanceof ProfileFragment) {
                    fab_home.hide();
                }
                // Data loads lazily, once per fragment, and only when the fragment is attached to
                // the activity.
                if (!baseFragment.isDataLoaded()) {
                    if (baseFragment.isAdded())
                        baseFragment.loadData();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The batch fetch happens only together with a preselected screen, and only for a
        // non-empty PARAM_BATCH_CODE.
        if (selectedScreen != null) {
            selectInitialTab();
            if (getIntent().hasExtra("PARAM_BATCH_CODE")) {
                String batchCode = getIntent().getStringExtra("PARAM_BATCH_CODE");
                if (!TextUtils.isEmpty(batchCode)) {
                    presenter.fetchBatchByCode(batchCode);
                }
            }
        }

        // Nav taps move the pager, and that move then runs onPageSelected above.
        bottomNavigationView.setOnNavigationItemSelectedListener(this::onBottomNavItemSelected);
    }

    /**
     * index is a menu position and must be below the menu size, which callers check.
     * getOrCreateBadge creates a badge even when the call only hides it.
     */
    public final void setTabBadgeVisible(int index, boolean visibility) {
        Menu bottomMenu = bottomNavigationView.getMenu();
        int selectedItemId = bottomMenu.getItem(index).getItemId();
        bottomNavigationView.getOrCreateBadge(selectedItemId).setVisible(visibility);
        bottomNavigationView.getOrCreateBadge(selectedItemId).setBackgroundColor(Color.GREEN);

    }

    /**
     * Fetches the icon as a bitmap capped at 48 pixels and sets it on the menu item whose id is
     * screenValue. The item may be missing (tabs past the fifth have none, or the view is gone),
     * so each result checks for it first.
     */
    public final void loadTabIcon(String tabIconUrl, final int screenValue) {
        Glide.with(getBaseContext())
                .applyDefaultRequestOptions(new RequestOptions().override(48))
                .asBitmap()
                .load(tabIconUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && bottomNavigationView.getMenu().findItem(screenValue) != null) {
                            bottomNavigationView.getMenu().findItem(screenValue).setIcon(new BitmapDrawable(getResources(), bitmap));
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A null URL gets no retry.
                        if (tabIconUrl == null)
                            return;
                        // One retry, with the URL scheme rewritten and no size override. The retry
                        // has no failure handler, so a second failure leaves the icon unchanged.
                        Glide.with(getBaseContext())
                                .asBitmap()
                                .load(tabIconUrl.replace("https://", "http://"))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && bottomNavigationView.getMenu().findItem(screenValue) != null) {
                                            bottomNavigationView.getMenu().findItem(screenValue).setIcon(new BitmapDrawable(getResources(), bitmap));

                                        }
                                    }
                                });
                    }
                });
    }

    @Override
    public void onHomeRefresh() {
        // A home refresh only refreshes the user avatar.
        updateUserAvatar();
    }

    @Override
    public void setTabFilterEnabled(boolean hide) {
        // The filter toggle reaches only a ProfileFragment on the current page.
        BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (baseFragment instanceof ProfileFragment) {
            ((ProfileFragment) baseFragment).toggle(hide);
        }
    }


    @Override
    public BasePresenter2<HomeView> getPresenter() {
        return presenter;
    }

    @Override
    public void onPermissionsResolved() {
        // Home data is requested only after permissions are resolved.
        presenter.loadHomeData();
    }

    @Override
    public void handleDeeplinkResult(int type, String path) {
        // Type 0 opens batch details from the intent. Any other type falls back to selecting the
        // home tab.
        if (type == 0) {
            openBatchDetails();
        } else {
            selectedScreen = "SCREEN_HOME";
            selectInitialTab();
        }
    }


    public final void selectInitialTab() {
        // Posted rather than run directly, so the selection happens on a later main-thread pass,
        // after the caller returns.
        viewPager.post(this::selectTabFromScreen);
    }

    private void selectTabFromScreen() {
        // An empty or missing tab list is logged as an exception instead of failing.
        if (bottomTabs == null || bottomTabs.isEmpty()) {
            ErrorLogger.logException(new Exception("Error: Can't navigate to specific tab as tabs are empty"));
            return;
        }
        int index = -1;
        // Finds the first tab whose screen matches selectedScreen, ignoring case.
        for (int i = 0; i < bottomTabs.size(); i++) {
            BottomTabs tabItem = bottomTabs.get(i);
            if (tabItem.getScreen() != null && tabItem.getScreen().equalsIgnoreCase(selectedScreen)) {
                index = i;
                break;
            }
        }

        // Fall back to the old store tab when the new store tab is not present
        if (index == -1 && selectedScreen.equalsIgnoreCase("SCREEN_STORE")) {
            // Unlike the loop above, this search does not break, so the last SCREEN_STORE_OLD
            // entry wins.
            for (int i = 0; i < bottomTabs.size(); i++) {
                BottomTabs tabItem = bottomTabs.get(i);
                if (tabItem.getScreen() != null && tabItem.getScreen().equalsIgnoreCase("SCREEN_STORE_OLD")) {
                    index = i;
                }
            }
        }

        // Selecting the menu item fires onBottomNavItemSelected, which moves the pager. A matched
        // tab that has no menu item is ignored.
        if (index != -1) {
            if (index < bottomNavigationView.getMenu().size()) {
                bottomNavigationView.setSelectedItemId(AppConstants.ScreenType.getInstance(bottomTabs.get(index).getScreen()).getValue());
            }
        }
    }


    @Override
    public void onMessageReceived(String type) {

    }

    /**
     * Maps the menu item id back to a ScreenType, then scrolls the pager to that screen's position
     * with animation. It then swaps in the selected icon of the first tab with that screen. Only
     * the five listed screen types log a click event. The properties map is sent empty.
     */
    private boolean onBottomNavItemSelected(MenuItem item) {
        HashMap<String, Object> properties = new HashMap<>();
        AppConstants.ScreenType screenType = AppConstants.ScreenType.getInstance(item.getItemId());

        viewPager.setCurrentItem(pagerAdapter.getTabPosition(screenType.getName()), true);

        for (BottomTabs screen : bottomTabs) {
            if (screen.getScreen() != null && screen.getScreen().equals(screenType.getName())) {
                loadTabIcon(screen.getSelectedImageUrl(), item.getItemId());
                break;
            }
        }

        switch (screenType) {
            case BATCHES:
                AppConstants.logEvent(ParentHomeActivity.this, "Batches tab click");
                break;
            case HOME:
                AppConstants.logEvent(ParentHomeActivity.this, "Home Tab click");
                break;
            case STORE:
                AppConstants.logEvent(ParentHomeActivity.this, "Store click tutor");
                break;
            case CHATS:
                AppConstants.logEvent(ParentHomeActivity.this, "Chats tab click");
                break;
            case REPORTS:
                AppConstants.logEvent(ParentHomeActivity.this, "Reports tab click");
                break;
        }
        AnalyticsHelper.Tracker.track(this, properties);
        // Returning true marks the item as selected in the bar.
        return true;
    }


    /**
     * Builds a fresh adapter on each call. For every tab it first reuses a fragment the
     * FragmentManager already holds at that pager position, such as one restored after recreation,
     * and creates one by screen name only if none is found. Unknown screen names get a
     * PlaceholderFragment.
     */
    @Override
    public void setupTabs(ArrayList<BottomTabs> items, FixedModel fixedModel) {
        this.bottomTabs = items;
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        Menu bottomMenu = bottomNavigationView.getMenu();
        for (BottomTabs tab : items) {
            Fragment fragment = HomePagerAdapter.findFragment(getSupportFragmentManager(), viewPager.getId(), pagerAdapter.getTabPosition(tab.getScreen()));
            if (fragment == null) {
                switch (tab.getScreen()) {
                    case "SCREEN_PROFILE":
                        // The profile page is built for the logged-in user's id taken from the
                        // presenter.
                        fragment = ProfileFragment.Factory.newInstance(getPresenter().getLoggedInUser().getId(), "");
                        break;
                    case "SCREEN_HOME":
                    case "SCREEN_GROW":
                        fragment = HomeFragment.Factory.newInstance(tab.getQuery(), fixedModel, false);
                        break;
                    case "SCREEN_BATCHES":
                        // The batches page receives whatever batchCode and selectedScreen hold at
                        // this moment.
                        fragment = BatchesFragment.newInstance(batchCode, selectedScreen);
                        break;
                    case "SCREEN_TIMETABLE":
                        fragment = TimeTableFragment.newInstance();
                        break;
                    case "SCREEN_REPORTS":
                        fragment = StudentDashboardFragment.newInstance();
                        break;
                    case "SCREEN_STORE_OLD":
                        fragment = FreeResourcesFragment.Factory.newInstance("");
                        break;
                    case "SCREEN_STORE":
                        fragment = StoreFragment.Factory.newInstance(tab.getQuery(), "", false);
                        break;
                    case "SCREEN_CHATS":
                        fragment = ChatsListFragment.newInstanceWithMessage(pendingMessage);
                        break;
                    default:
                        fragment = new PlaceholderFragment();
                        break;
                }
            }
            // Every tab gets a page, including those beyond the menu cap.
            pagerAdapter.addFragment(fragment, tab.getScreen());

            // BottomNavigationView accepts at most five items, so later tabs are reachable only
            // through the pager.
            if (bottomMenu.size() < 5) {
                // The item id is the ScreenType value, the same id that loadTabIcon,
                // selectTabFromScreen and onBottomNavItemSelected use.
                MenuItem menuItem = bottomMenu.add(0, AppConstants.ScreenType.getInstance(tab.getScreen()).getValue(), 0, tab.getName());
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                // The first item added is the one shown selected at start, so it takes the
                // selected image. For example, the first tab gets getSelectedImageUrl and the
                // second gets getImageUrl.
                String tabIconUrl = (bottomMenu.size() == 1) ? tab.getSelectedImageUrl() : tab.getImageUrl();
                loadTabIcon(tabIconUrl, AppConstants.ScreenType.getInstance(tab.getScreen()).getValue());

                BottomNavigationMenuView bottomNavigationMenuView =
                        (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                View v = bottomNavigationMenuView.getChildAt(bottomMenu.size() - 1);
                BottomNavigationItemView itemView = (BottomNavigationItemView) v;

                // A tab whose isNew equals YesNo.YES gets the view_new_badge layout, inflated
                // without attaching. newTab captures its menu position for the posted add.
                if (tab.isNew() == AppConstants.YesNo.YES.getValue()) {
                    View badge = LayoutInflater.from(this)
                            .inflate(R.layout.view_new_badge, bottomNavigationMenuView, false);
                    // Each add builds the item views again: the tab's item gets the badge once all are in.
                    int newTab = bottomMenu.size() - 1;
                    bottomNavigationView.post(() -> ((BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildAt(newTab)).addView(badge));
                }

                // Highlighting shows a green badge on this tab's menu item.
                if (ViewUtils.toBoolean(tab.isHighlighted())) {
                    showHighlightBadge(tab);
                }

            }
        }
        viewPager.setAdapter(pagerAdapter);
        // Keeping every page alive lets refreshVisibleFragments and the lazy load reach all
        // fragments, not just the neighbours of the current page.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);
        setupPagerListeners();
        // Mirrors onPageSelected for the starting page: the FAB is hidden on home, grow, store and
        // profile screens.
        if (bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_HOME")
                || bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_GROW")
                || bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE")
                || bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_STORE_OLD")
                || bottomTabs.get(viewPager.getCurrentItem()).getScreen().equals("SCREEN_PROFILE")) {
            fab_home.hide();
        }
        // onPageSelected does not fire for the starting page, so its data is loaded here. Errors
        // are logged, not rethrown.
        try {
            if (pagerAdapter.getItem(viewPager.getCurrentItem()) != null) {
                BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                if (baseFragment.isAdded())
                    baseFragment.loadData();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    @Override
    public boolean isHomeTabSelected() {
        // True only when the current page is a ChatsListFragment.
        BaseFragment baseFragment = (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        return baseFragment instanceof ChatsListFragment;
    }

    public void refreshVisibleFragments() {
        // Batches pages are skipped. Every chats list reloads its first page, every timetable
        // refreshes, and other pages are untouched.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (!(fragment instanceof BatchesFragment)) {
                if (fragment instanceof ChatsListFragment) {
                    ((ChatsListFragment) fragment).reloadFirstPage();
                } else if (fragment instanceof TimeTableFragment) {
                    ((TimeTableFragment) fragment).refreshData();
                }
            }
        }
    }

    @Override
    public void onToolbarItemsLoaded(ArrayList<ToolbarItem> items) {

    }


    @Override
    public void onGlobalSocketEvent(GlobalSocketEvent socketEvent) {
        // Base handling runs first. Only chat-context "message" events, compared without case,
        // reach the badge logic.
        super.onGlobalSocketEvent(socketEvent);
        if (socketEvent.getContext() != null &&
                socketEvent.getContext().equalsIgnoreCase("chat")
                && socketEvent.getType() != null &&
                socketEvent.getType().equalsIgnoreCase("message")) {
            int index = getTabIndex("SCREEN_CHATS", bottomTabs);
            if (ViewUtils.isValidIndex(index)) {
                // The chats badge is shown only when chats is not the current page and its
                // position has a menu item.
                if (index != currentTabIndex && index < bottomNavigationView.getMenu().size()) {
                    setTabBadgeVisible(index, true);
                }
            }
        }
    }


    public final void showHighlightBadge(BottomTabs tab) {
        // The tab's position in bottomTabs is used as its menu position. This holds because menu
        // items are added in list order for the first five tabs, the only ones that reach here.
        int index = bottomTabs.indexOf(tab);
        Menu bottomMenu = bottomNavigationView.getMenu();
        BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(bottomMenu.getItem(index).getItemId());
        badge.setVisible(true);
        badge.setBackgroundColor(Color.GREEN);
    }

    @Override
    public void openCategoryScreen() {
        // The flag is cleared before starting the activity, so the category screen opens at most
        // once per application process.
        if (((ValmeraApplication) getApplication()).isFirstRun) {
            ((ValmeraApplication) getApplication()).isFirstRun = false;
            startActivity(new Intent(getActivityContext(), CategoryActivity.class));
        }
    }

    @Override
    public void onFabAction() {
        // On the batches page the FAB only shows a toast. On the chats page it clears the
        // selection, and on other pages it does nothing. Exceptions are logged.
        try {
            final Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (currentFragment instanceof BatchesFragment) {
                showToast("Only students can request a batch !!");
            } else if (currentFragment instanceof ChatsListFragment) {
                ((ChatsListFragment) currentFragment).clearSelection();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
