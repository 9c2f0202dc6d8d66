/*
 * The screen side of ResourcesPresenter: spinner control, each loaded page, reload requests after
 * edits, status and deletion notices, filter tags and messages.
 */
package app.core.main.ui.tutor.batchdetails.resources;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;

/** What ResourcesPresenter tells its screen. */
public interface ResourcesView {
    q.a.c[] getPermissionRequests(String... permissions);

    void onStoragePermissionResult(int requestCode, boolean granted);

    OrganizationDetails getOrganizationDetails();

    void loadResources();

    void onResourcesLoaded(FreeResourceV2ApiModel resources);

    void showLoading();

    void hideLoading();

    /**
     * The presenter calls this with true after each delete, so the list reloads under a spinner.
     */
    void refreshResources(boolean showLoader);

    /**
     * status is true when the resource was made visible.
     */
    void onVideoStatusChanged(boolean status);

    void onResourceDeleted();

    BaseActivity getBaseActivity();

    void onVideosLoaded(ArrayList<ResourceItem> list, int page);

    void onRetry();

    void onTagsSelected(ArrayList<NameId> tags);

    void showMessage(String message);
}
