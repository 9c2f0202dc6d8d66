/*
 * Drives a home screen from server data: each fetch goes through call(), which runs the request on
 * an I/O thread and delivers the reply on the main thread only while a view is attached. Most
 * replies are first stored in DataManager (login details, organization settings, unread count) and
 * then read back through the getters, so the getters show whatever the last successful fetch
 * saved. attachView must come before any fetch, since the callbacks use the view directly, and
 * onDetach disposes every call still running. Failed user-detail and home-data loads hand a tag to
 * the view, which retryApiCall maps back to the matching fetch.
 */
package co.valmera.app.ui.main.home;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.core.main.data.DataManager;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.UserBaseModel;
import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.data.model.utm.UtmModel;
import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.splash.updateUtm.UtmUpdateService;
import co.valmera.app.utils.AppConstants;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The homes' presenter: the session's user and login details, the organization's settings, the
 * drawer's options and the home's tabs, all from the server.
 */
public class BasePresenter2<V extends HomeView> {
    /**
     * Tags passed to showRetryOption on failure; retryApiCall compares them to choose which load
     * to repeat, and any other tag does nothing.
     */
    public static final String TAG_USER_DETAILS = "user_details";
    public static final String TAG_HOME_DATA = "home_data";

    public final DataManager dataManager;
    public V view;
    /**
     * Holds every subscription made by call(), so onDetach can dispose them all at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    private final Gson gson = new Gson();
    /**
     * Empty until loadDrawerData succeeds, then replaced wholesale by the server's list;
     * getDrawerOptions hands out this same list object.
     */
    private ArrayList<DrawerOptionsModel> drawerOptions = new ArrayList<>();

    @Inject
    public BasePresenter2(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * The search callback reads this.view when it fires, not the view passed in here, so a search
     * change after onDetach is dropped; the page title it receives is ignored.
     */
    public void attachView(V view) {
        this.view = view;
        view.setHomePresenter((pageTitle, text) -> {
            if (this.view != null) this.view.onSearchQueryChanged(text);
        });
    }

    public void onDetach() {
        // clear() disposes the running calls but leaves the container usable, so a later
        // attachView can start new calls on the same presenter.
        disposables.clear();
        view = null;
    }

    /** Runs the call and hands its reply to the view's thread while a view is attached. */
    protected <T> void call(Single<T> single, Consumer<T> onReply, Consumer<Throwable> onError) {
        // Both callbacks check the view again, so a reply or error arriving after onDetach set it
        // to null is dropped rather than passed on.
        disposables.add(single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    if (view != null) onReply.accept(reply);
                }, error -> {
                    if (view != null) onError.accept(error);
                }));
    }

    // The user and the login details.
    public boolean isLoggedIn() {
        return dataManager.isLoggedIn();
    }

    public UserBaseModel getLoggedInUser() {
        return dataManager.getLoggedInUser();
    }

    public String getUserId() {
        return dataManager.getUserId();
    }

    public int getUserType() {
        return dataManager.getUserType();
    }

    public boolean isTutor() {
        return getUserType() == AppConstants.UserType2.TUTOR.getValue();
    }

    public boolean isParent() {
        return getUserType() == AppConstants.UserType2.PARENT.getValue();
    }

    public String getProfilePicUrl() {
        return dataManager.getUserImageUrl();
    }

    public UserLoginDetails getLoginDetails() {
        return dataManager.getLoginDetails(UserLoginDetails.class);
    }

    public TutorLoginDetails getTutorLoginDetails() {
        return dataManager.getLoginDetails(TutorLoginDetails.class);
    }

    public StudentLoginDetails getStudentLoginDetails() {
        return dataManager.getLoginDetails(StudentLoginDetails.class);
    }

    public ParentLoginDetails getParentLoginDetails() {
        return dataManager.getLoginDetails(ParentLoginDetails.class);
    }

    public GuestLoginDetails getGuestLoginDetails() {
        return dataManager.getLoginDetails(GuestLoginDetails.class);
    }

    public boolean isPremium() {
        UserLoginDetails details = getLoginDetails();
        // Missing details give false, and comparing from the literal keeps a null premium type
        // from throwing.
        return details != null && "premium".equals(details.getPremiumType());
    }

    /** The parent's child whose data the home shows: -1 for none. */
    public int getSelectedStudentId() {
        return dataManager.getSelectedStudentId();
    }

    public void setSelectedStudentId(int studentId) {
        dataManager.setSelectedStudentId(studentId);
    }

    public boolean hasLinkedStudent() {
        ParentLoginDetails details = getParentLoginDetails();
        // False when no parent details are stored or the list of children is empty.
        return details != null && !details.getChildren().isEmpty();
    }

    public boolean isPermissionAccepted() {
        return dataManager.isPermissionAccepted();
    }

    public void setPermissionAccepted(boolean accepted) {
        dataManager.setPermissionAccepted(accepted);
    }

    public String getPushToken() {
        return dataManager.getPushToken();
    }

    public int getUnreadNotificationCount() {
        return dataManager.getUnreadNotificationCount();
    }

    public boolean isUtmSynced() {
        return dataManager.isUtmSynced();
    }

    /** Keeps the install's campaign details for UtmUpdateService to send. */
    public void saveUtmDetails(UtmModel utm, String referrerUrl) {
        // Starts from the campaign model's fields as JSON, then adds the referrer and the user id;
        // addProperty replaces a field of the same name, so these two win over any the model
        // carried.
        JsonObject body = gson.toJsonTree(utm).getAsJsonObject();
        body.addProperty("referrerUrl", referrerUrl);
        body.addProperty("userId", getUserId());
        dataManager.putString(UtmUpdateService.PREF_KEY_UTM, body.toString());
    }

    /** Loads the login details (premium state, declaration, children), then the unread count. */
    public void fetchUserDetails(String orgCode, Activity activity) {
        // The details are saved before the unread count is fetched, so onLoginDetailsLoaded reads
        // the fresh details back through getLoginDetails; it fires even if the count request
        // fails, with the stored count left as it was.
        call(dataManager.getApi().getItem("login_details", getUserId()), details -> {
            dataManager.saveLoginDetails(details);
            fetchUnreadCount(() -> view.onLoginDetailsLoaded(getLoginDetails()));
        }, error -> view.showRetryOption(new Bundle(), TAG_USER_DETAILS));
    }

    /** The user's own record again (name, picture, about): the drawer shows the change. */
    public void fetchUserProfile() {
        call(dataManager.getApi().getItem("users", getUserId()), user -> {
            // The user record is merged into the stored login details under "user"; with no stored
            // details nothing is saved, yet the home is still told to refresh.
            JsonObject details = dataManager.getLoginDetails(JsonObject.class);
            if (details != null) {
                details.add("user", user);
                dataManager.saveLoginDetails(details);
            }
            view.onHomeRefresh();
        }, error -> { });
    }

    public void syncHomeData() {
        JsonObject changes = new JsonObject();
        // Sends the app's version string and the current time in milliseconds since the epoch; the
        // reply and any error are ignored.
        changes.addProperty("appVersion", "1.4.29.1");
        changes.addProperty("lastOpenedAt", System.currentTimeMillis());
        call(dataManager.getApi().updateItem("users", getUserId(), changes), user -> { }, error -> { });
    }

    // The organization.
    public OrganizationDetails getOrganizationDetails() {
        return dataManager.getOrgDetails(OrganizationDetails.class);
    }

    public OrganizationDetails getAppConfig() {
        OrganizationDetails org = getOrganizationDetails();
        // Falls back to an empty OrganizationDetails so the getters below never call through null
        // before the settings arrive.
        return org == null ? new OrganizationDetails() : org;
    }

    public int getRevolveStatus() {
        return getAppConfig().getRevolveStatus();
    }

    public boolean isLimitedAccess() {
        return getAppConfig().isLimitedAccess();
    }

    public boolean isNotificationAllowed() {
        return getAppConfig().isNotificationAllowed();
    }

    public boolean isAnalyticsEnabled() {
        return getAppConfig().isAnalyticsEnabled();
    }

    public void fetchOrgSettings(String orgCode) {
        call(dataManager.getApi().getItem("org_settings", orgCode), org -> {
            dataManager.saveOrgDetails(org);
            view.refreshDrawer();
        }, error -> { });
    }

    public void checkForceUpdate(String orgCode, String appVersion) {
        // Fetches the same settings as fetchOrgSettings, saves them, then reads the force-update
        // block back from the saved copy; with no block, the view gets no callback.
        call(dataManager.getApi().getItem("org_settings", orgCode), org -> {
            dataManager.saveOrgDetails(org);
            ForceUpdateModel.ForceUpdate forceUpdate = getAppConfig().getForceUpdate();
            if (forceUpdate != null) view.onForceUpdateReceived(forceUpdate);
        }, error -> { });
    }

    // Notifications.
    public void fetchUnreadCount() {
        fetchUnreadCount(() -> { });
    }

    private void fetchUnreadCount(Runnable then) {
        // Asks for at most one unseen notification and reads the server's "total" instead of
        // counting the page: with 37 unseen, the page holds one item and the stored count becomes
        // 37. The follow-up runs on success and on error alike.
        call(dataManager.getApi().listItems("notifications", ServerList.query("userId", getUserId(), "seen", "false", "limit", "1")),
                page -> {
                    dataManager.setUnreadNotificationCount(page.get("total").getAsInt());
                    then.run();
                }, error -> then.run());
    }

    public void markNotificationsSeen() {
        // The local count drops to zero at once, before the server confirms; a failed request does
        // not restore it.
        dataManager.setUnreadNotificationCount(0);
        call(dataManager.getApi().createItem("notifications/seen", new JsonObject()), reply -> { }, error -> { });
    }

    // The drawer.
    public void loadDrawerData() {
        call(dataManager.getApi().listItems("drawer_options", ServerList.query("userType", String.valueOf(getUserType()), "limit", "50")),
                page -> {
                    // Parses the page's "data" array as drawer options and then tells the view to
                    // redraw the drawer.
                    drawerOptions = gson.fromJson(page.get("data"), new TypeToken<ArrayList<DrawerOptionsModel>>() { }.getType());
                    view.refreshDrawer();
                }, error -> { });
    }

    public ArrayList<DrawerOptionsModel> getDrawerOptions() {
        return drawerOptions;
    }

    // The home.
    /** The toolbar's icons. */
    public void loadInitialData() {
        call(dataManager.getApi().listItems("toolbar_items", ServerList.query("userType", String.valueOf(getUserType()))),
                page -> view.onToolbarItemsLoaded(gson.fromJson(page.get("data"), new TypeToken<ArrayList<ToolbarItem>>() { }.getType())),
                error -> { });
    }

    /** The home's tabs and what the server asks of the home (app sharing, blocked apps, categories). */
    public void loadHomeData() {
        call(dataManager.getApi().getItem("home_data", String.valueOf(getUserType())), home -> {
            // Tabs and the fixed model always go to the view; blocked packages and app sharing
            // only when their keys are present, and the category screen only when
            // "categoryPending" is present and true.
            ArrayList<BottomTabs> tabs = gson.fromJson(home.get("tabs"), new TypeToken<ArrayList<BottomTabs>>() { }.getType());
            view.setupTabs(tabs, gson.fromJson(home.get("fixed"), FixedModel.class));
            if (home.has("blockedPackages")) {
                view.saveBlockedPackages(gson.fromJson(home.get("blockedPackages"), new TypeToken<ArrayList<String>>() { }.getType()));
            }
            if (home.has("appSharing")) {
                view.showAppShareDialog(gson.fromJson(home.get("appSharing"), AppSharingData.class));
            }
            if (home.has("categoryPending") && home.get("categoryPending").getAsBoolean()) {
                view.openCategoryScreen();
            }
        }, error -> view.showRetryOption(new Bundle(), TAG_HOME_DATA));
    }

    public void retryApiCall(Bundle extras, String tag) {
        if (TAG_USER_DETAILS.equals(tag)) {
            // User details are reloaded with no organization code or activity; only the two known
            // tags lead to a call.
            fetchUserDetails(null, null);
        } else if (TAG_HOME_DATA.equals(tag)) {
            loadHomeData();
        }
    }

    /** Looks up the batch a push or link names: handleDeeplinkResult(0) when it exists, else 404. */
    public void fetchBatchByCode(String batchCode) {
        // Status 0 when the server counts at least one batch with the code, 404 when it counts
        // none, 500 when the request fails.
        call(dataManager.getApi().listItems("batches", ServerList.query("batchCode", batchCode)),
                page -> view.handleDeeplinkResult(page.get("total").getAsInt() > 0 ? 0 : 404, batchCode),
                error -> view.handleDeeplinkResult(500, batchCode));
    }

    /** Joins the student (a parent: the selected child) to the batch with the code. */
    public void openBatchByCode(String batchCode) {
        JsonObject body = new JsonObject();
        body.addProperty("code", batchCode);
        call(dataManager.getApi().createItem("batches/join", body), batch -> {
            view.showMessage("You joined " + ServerList.text(batch, "name"));
            // After a successful join, announces on the app's chat event bus that batches changed,
            // for whatever listens there.
            ValmeraApplication.getInstance().getChatEventBus().send(new GlobalSocketEvent("batches", "changed"));
        }, error -> view.showMessage(errorMessage(error)));
    }

    /** The server's message for a failed call. */
    public static String errorMessage(Throwable error) {
        // Delegates to the base presenter of the ui.base package so both presenters word errors
        // alike.
        return co.valmera.app.ui.base.BasePresenter.errorMessage(error);
    }

    /** A survey is shown once per hash. */
    public boolean isSurveyValid(String surveyHash) {
        // Checking also records the hash, so the first call for a hash returns true and every
        // later call returns false, even if the survey was never shown in between.
        if (dataManager.getString("PREF_KEY_SURVEY_" + surveyHash) != null) return false;
        dataManager.putString("PREF_KEY_SURVEY_" + surveyHash, "shown");
        return true;
    }

    public q.a.c_2[] fetchPendingRequests(String... topics) {
        // One element per topic, built from that topic and kept in the topics' order; no topics
        // give an empty array.
        q.a.c_2[] requests = new q.a.c_2[topics.length];
        for (int i = 0; i < topics.length; i++) requests[i] = new q.a.c_2(topics[i]);
        return requests;
    }
}
