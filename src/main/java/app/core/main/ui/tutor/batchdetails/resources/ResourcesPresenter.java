/*
 * Presenter between ResourcesView and the API. attachView starts background fetches of the
 * organization and the help videos. load pulls one page at a time, keyed by batch code (null for
 * free material), the current parent folder, tags, search and sort; page, loading and morePages
 * carry the paging state between calls. load skips the request while a page is in flight or after
 * the last page, so a new search, filter or folder needs resetPagination first. Edits go through
 * run, which reports failures as messages and calls back only while a view is attached.
 */
package app.core.main.ui.tutor.batchdetails.resources;

import app.core.main.data.DataManager;
import app.core.main.di.module.AppModule;
import app.core.main.utils.rx.ThreadSchedulers;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.content.VideoContent;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.utils.AppConstants;
import common.app.core.ui.tutor.attendance.AttendancePresenter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import javax.inject.Inject;

/**
 * The study material of a batch (or the free material, with no batch): pages of folders and
 * videos filtered by search, tags and sort, and the editors' changes.
 */
public class ResourcesPresenter<V extends ResourcesView> {
    /**
     * Sent as the page limit and used again to decide whether another page exists.
     */
    private static final int PAGE_SIZE = 20;
    private final DataManager dataManager;
    private final ThreadSchedulers schedulers;
    private final AppModule appModule;
    /**
     * Every request lands here, and detachView clears it, disposing whatever is still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<HelpVideoData> helpVideos = new ArrayList<>();
    private V view;
    private BatchBaseModel batch;
    private boolean freeResource;
    private int batchId = -1;
    /**
     * Sent with each page request, so changing it mid-list needs resetPagination before the next
     * load.
     */
    private int parentFolderId;
    private BatchCoownerSettings coowner;
    private OrganizationDetails organization;
    /**
     * The last page loaded; 0 means none, so the next load asks for page 1.
     */
    private int page = 0;
    /**
     * Set while a page request is in flight; load refuses to start a second one.
     */
    private boolean loading;
    private boolean morePages = true;
    private int trackedVideoId = -1;
    /**
     * Held apart from disposables so resetPagination can cancel just the page request.
     */
    private io.reactivex.disposables.Disposable pageLoad;

    @Inject
    public ResourcesPresenter(DataManager dataManager, ThreadSchedulers schedulers, AppModule appModule) {
        this.dataManager = dataManager;
        this.schedulers = schedulers;
        this.appModule = appModule;
    }

    /**
     * Both fetches ignore errors, so organization can stay null (getShareData then returns null)
     * and the help-video list can stay empty.
     */
    public void attachView(V view) {
        this.view = view;
        disposables.add(dataManager.getApi().getOrganization("1").subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(org -> organization = org, e -> { }));
        disposables.add(dataManager.getApi().getHelpVideos().subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(videos -> {
                    helpVideos.clear();
                    helpVideos.addAll(videos.getData());
                }, e -> { }));
    }

    /**
     * clear, unlike dispose, leaves the container usable for the next attachView. With view null,
     * late callbacks that check it skip the screen.
     */
    public void detachView() {
        disposables.clear();
        view = null;
    }

    public void setBatchDetails(BatchBaseModel batch) {
        this.batch = batch;
    }

    public BatchBaseModel getBatchDetails() {
        return batch;
    }

    public void setFreeResource(boolean freeResource) {
        this.freeResource = freeResource;
    }

    public boolean isFreeResource() {
        return freeResource;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public void updateCoowner(BatchCoownerSettings settings) {
        this.coowner = settings;
    }

    public boolean isTutor() {
        return dataManager.getUserType() == AppConstants.UserType.TUTOR.getValue();
    }

    /** A tutor teaching on their own: every tutor here. */
    public boolean isSelfTeacher() {
        return isTutor();
    }

    /** A parent: the batch material is for the child's own account. */
    public boolean isChildAccount() {
        return dataManager.getUserType() == AppConstants.UserType2.PARENT.getValue();
    }

    /** A guest (nobody logged in) may look, not open. */
    public boolean isReadOnlyMode() {
        return !dataManager.isLoggedIn();
    }

    /**
     * Compares as text with the stored user id: owner 42 matches only the id string "42".
     */
    public boolean isBatchOwner(int ownerId) {
        return String.valueOf(ownerId).equals(dataManager.getUserId());
    }

    public List<HelpVideoData> getHelpVideos() {
        return helpVideos;
    }

    public q.a.c[] getPermissionRequests(String... permissions) {
        return new q.a.c[0];
    }

    public OrganizationDetails getOrganization() {
        return organization;
    }

    public void loadFreeResources(String tags, String search, String sort) {
        load(null, tags, search, sort);
    }

    public void loadBatchResources(String batchCode, String tags, String search, String sort) {
        load(batchCode, tags, search, sort);
    }

    public void loadBatchFolderResources(String batchCode, String tags, String search) {
        load(batchCode, tags, search, AppConstants.SortType.CREATED_AT.getValue());
    }

    /** The next page; the screen adds it to what it shows. */
    private void load(String batchCode, String tags, String search, String sort) {
        // Hides the spinner so that a pull or scroll on a busy or finished list does not leave it
        // spinning.
        if (loading || !morePages) {
            view.hideLoading();
            return;
        }
        loading = true;
        // page moves only on success, so a failed request is retried with the same page number
        // next time.
        int next = page + 1;
        pageLoad = (dataManager.getApi().getResources(batchCode, parentFolderId, tags, search, sort, next, PAGE_SIZE)
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(model -> {
                    loading = false;
                    page = next;
                    FreeResourceV2ApiModel.Data data = model.getData();
                    // Folders and videos are counted separately and the larger count decides. On
                    // page 2 with 20 per page, 40 < max(15, 45) leaves more pages; with 40 videos,
                    // 40 < 40 is false and paging stops.
                    morePages = next * PAGE_SIZE < Math.max(data.getFoldersCount(), data.getVideoCount());
                    if (view != null) {
                        view.hideLoading();
                        view.onResourcesLoaded(model);
                    }
                }, e -> {
                    loading = false;
                    if (view != null) {
                        view.hideLoading();
                        view.showMessage(AttendancePresenter.message(e));
                    }
                }));
        disposables.add(pageLoad);
    }

    public void resetPagination() {
        // A disposed request never reaches its callbacks, so loading is reset by hand below.
        // Disposing also keeps a stale page from advancing page after the reset.
        if (pageLoad != null) {
            pageLoad.dispose();
        }
        page = 0;
        loading = false;
        morePages = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMorePages() {
        return morePages;
    }

    /** The tags to filter by, for the screen to merge with its choice. */
    public void openFilter() {
        disposables.add(dataManager.getApi().getResourceTags().subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(tags -> {
                    if (view != null) {
                        view.onTagsSelected(new ArrayList<NameId>(tags.getData()));
                    }
                }, e -> view.showMessage(AttendancePresenter.message(e))));
    }

    /** A fresh message to share a video with, once the institute is known. */
    public AppSharingData getShareData() {
        // Null until attachView's organization fetch has succeeded, so callers must handle it.
        if (organization == null) {
            return null;
        }
        AppSharingData data = new AppSharingData();
        // The {videoName} and {videoId} markers stay in the text; this method does not fill them.
        data.setMessage("Watch {videoName} on " + organization.getOrgName() + ": https://youtu.be/{videoId}");
        return data;
    }

    public int getTrackedVideoId() {
        return trackedVideoId;
    }

    public void markVideoShared(int videoId) {
        // Recorded before the request, whatever its outcome. Success calls back nothing; failure
        // shows a message.
        trackedVideoId = videoId;
        JsonObject body = new JsonObject();
        body.addProperty("resourceId", videoId);
        run(dataManager.getApi().markVideoShared(body), null);
    }

    public void updateVideoStatus(int videoId, boolean active) {
        JsonObject body = new JsonObject();
        // active means visible: true sends isHidden NO, false sends YES.
        body.addProperty("isHidden", active ? AppConstants.YesNo.NO.getValue() : AppConstants.YesNo.YES.getValue());
        run(dataManager.getApi().updateResource(videoId, body), () -> view.onVideoStatusChanged(active));
    }

    public void deleteResource(int videoId) {
        // On success the screen is told first, then reloads with its spinner shown.
        run(dataManager.getApi().deleteResource(videoId), () -> {
            view.onResourceDeleted();
            view.refreshResources(true);
        });
    }

    public void deleteFolder(int folderId, boolean isFree) {
        // Passes no batch code, as load does for free material; deleteBatchFolder below passes the
        // batch's code.
        run(dataManager.getApi().deleteResourceFolder(folderId, null), () -> view.refreshResources(true));
    }

    public void deleteBatchFolder(int folderId, String batchCode) {
        run(dataManager.getApi().deleteResourceFolder(folderId, batchCode), () -> view.refreshResources(true));
    }

    /** Downloads the server's video whose vidKey is the key, its url resolved against the server's address. */
    public void downloadVideo(String key) {
        // Takes the first element of the reply's data array. An empty array throws inside map and
        // ends in the error-message path.
        disposables.add(dataManager.getApi().fetchVideos(key)
                .map(reply -> new Gson().fromJson(reply.getAsJsonArray("data").get(0), VideoContent.class))
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(content -> {
                    // A relative url is resolved against the base. With a base ending in /api/,
                    // videos/a.mp4 lands under /api/, while /videos/a.mp4 replaces the whole path.
                    content.setUrl(HttpUrl.get(appModule.getBaseUrl()).resolve(content.getUrl()).toString());
                    ValmeraApplication.getInstance().getDownloadService().download(content);
                    if (view != null) {
                        view.showMessage("Download started");
                    }
                }, e -> {
                    if (view != null) {
                        view.showMessage(AttendancePresenter.message(e));
                    }
                }));
    }

    /** The folder shown: 0 for the top level. */
    public int getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    /**
     * Shared by the edit calls. done, which may be null, runs on the main thread only while a view
     * is attached; errors become a message on the screen.
     */
    private void run(Single<?> request, Runnable done) {
        disposables.add(request.subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(reply -> {
                    if (view != null && done != null) {
                        done.run();
                    }
                }, e -> {
                    if (view != null) {
                        view.showMessage(AttendancePresenter.message(e));
                    }
                }));
    }
}
