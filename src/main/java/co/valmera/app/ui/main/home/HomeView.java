/*
 * Lists the callbacks a home screen gives BasePresenter2; the presenter's fetch callbacks reach it
 * on the main thread and only while it is attached, and the default methods let a home skip hooks
 * it does not need.
 */
package co.valmera.app.ui.main.home;

import android.os.Bundle;

import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import java.util.ArrayList;

/** A home screen, as its presenter (BasePresenter2) drives it. */
public interface HomeView {
    // Served by the homes' bases (BaseActivity, DrawerBaseActivity, BaseHomeActivity).
    void showMessage(String message);

    /**
     * The tag is TAG_USER_DETAILS or TAG_HOME_DATA from the presenter, to be passed back unchanged
     * with the extras to retryApiCall.
     */
    void showRetryOption(Bundle extras, String tag);

    void onLoginDetailsLoaded(UserLoginDetails loginDetails);

    void onForceUpdateReceived(ForceUpdateModel.ForceUpdate forceUpdate);

    void refreshDrawer();

    /**
     * Given by attachView; its search callback forwards the text to onSearchQueryChanged.
     */
    void setHomePresenter(shared.app.core.ui.home.search.HomePresenter homePresenter);

    void onGlobalSocketEvent(GlobalSocketEvent event);

    // Each home's own.
    void setupTabs(ArrayList<BottomTabs> tabs, FixedModel fixedModel);

    void onToolbarItemsLoaded(ArrayList<ToolbarItem> items);

    void showAppShareDialog(AppSharingData data);

    /** The batch of a push or link was looked up: status 0 found, 404 not found, else failed. */
    void handleDeeplinkResult(int status, String batchCode);

    void openCategoryScreen();

    void onSearchQueryChanged(String query);

    void setTabFilterEnabled(boolean enabled);

    void onHomeRefresh();

    boolean isHomeTabSelected();

    default void handleSurveyHash(String surveyHash) {
    }

    /**
     * The default yields an empty array whatever topics are asked for.
     */
    default q.a.c_2[] getPendingRequests(String... topics) {
        return new q.a.c_2[0];
    }

    /**
     * The default returns null; the presenter's getAppConfig has its own fallback to an empty
     * OrganizationDetails.
     */
    default OrganizationDetails getOrganizationDetails() {
        return null;
    }

    /**
     * The presenter calls this only when the home data carries "blockedPackages"; the default
     * drops the list.
     */
    default void saveBlockedPackages(ArrayList<String> packages) {
    }

    default void onMessageReceived(String type) {
    }
}
