/*
 * Drives the resources screen of a batch, or of the free study material when there is no batch,
 * showing folders and videos in a RecyclerView that pages in more as a NestedScrollView reaches
 * its bottom. ResourcesPresenter does the loading and the changes and calls back through
 * ResourcesView (onResourcesLoaded, onVideoStatusChanged, onResourceDeleted), while the fragment
 * holds the search text, sort order and tag filter that every load request sends. Setup order
 * matters: onCreateView binds views and injects and attaches the presenter, and only then does
 * onViewCreated copy arguments into it. Folder, tag and add-video screens return through
 * onActivityResult, which refreshes the list.
 */
package co.valmera.app.ui.tutor.batchdetails.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.freeresources.FolderModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.resources.FreeResourceV2ApiModel;
import co.valmera.app.data.model.resources.ResourceItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.CleverTapEventData;
import co.valmera.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity;
import co.valmera.app.ui.common.jwplayer.JWPlayerActivity;
import co.valmera.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity;
import co.valmera.kic.R;

import app.core.main.data.analytics.BatchEventTracker;
import app.core.main.data.analytics.ResourceEventTracker;
import app.core.main.data.analytics.VideoEventTracker;
import co.valmera.app.ui.base.BaseFragment;
import app.core.main.ui.common.sharing.ResourceActionsListener;
import app.core.main.ui.common.sharing.dialog.ShareDialog;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog;
import co.valmera.app.ui.common.utils.dialogs.RestrictionDialog;
import co.valmera.app.ui.common.utils.listeners.RestrictionDialogListener;
import app.core.main.ui.tutor.batchdetails.resources.ResourcesPresenter;
import app.core.main.ui.tutor.batchdetails.resources.ResourcesView;
import app.core.main.utils.ActionHelper;
import co.valmera.app.utils.AppConstants;
import app.shared.core.utils.DeeplinkHandler;
import shared.app.core.utils.ErrorLogger;
import app.core.main.utils.VideoUtils;
import app.shared.core.utils.events.BatchCodeEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Handles adapter row clicks itself unless the presenter is in read-only mode, where
 * getFolderListener is used instead; the host activity must implement ResourcesListener.
 */
public class ResourcesFragment extends BaseFragment implements ResourcesView, ResourceAdapter.ResourceAdapterListener, ResourceActionsListener {

    public static final String TAG = ResourcesFragment.class.getSimpleName();

    @BindView(R.id.iv_filter)
    public ImageView iv_filter;
    @BindView(R.id.tv_filter)
    public TextView tv_filter;
    @Inject
    public ResourcesPresenter<ResourcesView> presenter;

    @BindView(R.id.common_search_view)
    public LinearLayout common_search_view;
    @BindView(R.id.recycler_view)
    public RecyclerView recycler_view;
    @BindView(R.id.ll_no_resources)
    public View ll_no_resources;
    @BindView(R.id.ll_resource_parent)
    public View ll_resource_parent;
    @BindView(R.id.layout_section)
    public View layout_section;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.layout_header)
    public View layout_header;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.tv_empty_sub_msg)
    public TextView tv_empty_sub_msg;
    @BindView(R.id.nested_scroll_view)
    public NestedScrollView nestedScrollView;
    @BindView(R.id.button_add_resource)
    public Button button_add_resource;
    @BindView(R.id.ll_filter)
    public LinearLayout ll_filter;
    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.ll_sort_type)
    public LinearLayout ll_sort_type;
    @BindView(R.id.tv_sort_type)
    public TextView tv_sort_type;

    @BindView(R.id.tv_header_text)
    public TextView tv_header_text;

    @BindView(R.id.tv_heading)
    public TextView tv_heading;

    /**
     * Fed only by onVideosLoaded with the pages gathered in resourceList; the RecyclerView uses
     * resourceAdapter instead.
     */
    public ResourcesAdapter listAdapter = new ResourcesAdapter();
    public ResourcesListener listener;
    public HelpVideoData helpVideo = null;
    public BatchCoownerSettings coownerSettings;

    public Disposable subscription;
    public PopupMenu sortMenu;

    /**
     * Videos gathered across pages for listAdapter; refreshResources empties it so a fresh load
     * starts from nothing.
     */
    public ArrayList<ResourceItem> resourceList;

    /**
     * Tag choices for the filter, each marked selected or not; getSelectedTagIds turns the
     * selected ones into the tags parameter of each load.
     */
    public ArrayList<NameId> filterTags = new ArrayList<>();

    /**
     * True once the tag screen returns at least one selected tag; an empty result then still shows
     * the "Total (n)" heading.
     */
    public boolean filterApplied = false;
    public int count = 0;
    public ResourceAdapter.ResourceAdapterListener adapterListener;

    /**
     * Set when a non-tutor on a child account opens batch resources; loadResources then sends no
     * request and only stops the loader.
     */
    public Boolean childAccountOnly = false;

    /**
     * Search variables
     **/
    public String searchQuery = null;
    /**
     * Sort key sent with free and tutor batch loads; onViewCreated starts it at CREATED_AT and the
     * sort menu switches it between CREATED_AT and NAME.
     */
    public String sortType = null;
    /**
     * Gets the raw text on every search change; the debounced subscription in setupSearch turns it
     * into searchQuery.
     */
    public PublishSubject<String> searchSubject = null;
    /**
     * Owns the search subscription; onDestroyView disposes it so no debounced query reaches a view
     * that is gone.
     */
    public CompositeDisposable searchDisposable = null;
    /**
     * The adapter attached to recycler_view; onResourcesLoaded adds folders and videos to it page
     * by page.
     */
    public ResourceAdapter resourceAdapter;

    /**
     * Packs the batch, co-owner settings, free-resource flag and batch id under the same keys that
     * onViewCreated reads back.
     */
    public static ResourcesFragment newInstance(BatchBaseModel batchDetails, BatchCoownerSettings settings, boolean isFreeRes, int batchId) {
        Bundle args = new Bundle();

        args.putParcelable("param_batch_details", batchDetails);
        args.putParcelable("param_coowner_settings", settings);
        args.putBoolean("PARAM_FREE_RESOURCE", isFreeRes);
        args.putInt("PARAM_ID", batchId);

        ResourcesFragment fragment = new ResourcesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any host that does not implement ResourcesListener fails right away with a
        // RuntimeException, so later listener calls can expect an implementation.
        if (context instanceof ResourcesListener) {
            this.listener = (ResourcesListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resources, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Ends the debounced search stream with the view, so a query typed just before leaving cannot
     * trigger a refresh on released views.
     */
    @Override
    public void onDestroyView() {
        if (searchDisposable != null)
            searchDisposable.dispose();
        super.onDestroyView();
    }

    /**
     * Detaches the presenter, drops the host listener and ends the event-bus subscription that
     * setupSubscriptions made.
     */
    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();

        listener = null;

        if (!subscription.isDisposed())
            subscription.dispose();

        super.onDestroy();
    }

    /**
     * Runs after onCreateView, so the views are bound and the presenter is injected and attached;
     * it must copy the arguments into the presenter before any presenter checks below read them.
     */
    @Override
    public void onViewCreated(View view) {
        //setting arguments
        presenter.setBatchDetails(getArguments().getParcelable("param_batch_details"));
        presenter.setFreeResource(getArguments().getBoolean("PARAM_FREE_RESOURCE"));
        presenter.setBatchId(getArguments().getInt("PARAM_ID", -1));
        // newInstance never puts PARAM_PARENT_FOLDER, so for a fragment built there Bundle.getInt
        // returns its default of 0.
        presenter.setParentFolderId(getArguments().getInt("PARAM_PARENT_FOLDER"));
        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        presenter.updateCoowner(coownerSettings);

        tv_sort_type.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorSecondaryText));
        setupSortMenu();
        setupSearch();

        //setup empty view message
        if (presenter.isFreeResource() ? presenter.isTutor() && presenter.isSelfTeacher() : presenter.isTutor()) {
            // Reached for a tutor on batch resources, or for a tutor who is also a self teacher on
            // free resources; they see the add header and the longer empty message.
            tv_empty_sub_msg.setVisibility(View.VISIBLE);
            layout_header.setVisibility(View.VISIBLE);

        } else {
            // A child account sees the no-resources view with a note instead of the list, search
            // and section, and childAccountOnly later stops loadResources from fetching.
            if (presenter.isChildAccount()) {
                ll_no_resources.setVisibility(View.VISIBLE);
                layout_section.setVisibility(View.GONE);
                common_search_view.setVisibility(View.GONE);
                tv_title.setText("This will only be accessible by your \n child's account");
                childAccountOnly = true;
            }
            tv_empty_sub_msg.setVisibility(View.GONE);
            layout_header.setVisibility(View.GONE);
        }

        // Only batch resources get this header text, since files there are shared with the batch's
        // students.
        if (!presenter.isFreeResource()) {
            ((TextView) layout_header.findViewById(R.id.tv_header_text)).setText("File will be visible to all the students in batch");
        }

        setupHelpVideo();

        // The list sits inside the NestedScrollView, so nested scrolling is turned off and the
        // outer view does the scrolling; paging is then driven by its scroll listener.
        ViewCompat.setNestedScrollingEnabled(recycler_view, false);

        // Every scroll change runs loadMoreOnScroll, which asks for the next page once the list
        // bottom lines up with the visible bottom.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(this::loadMoreOnScroll);

        swipe_refresh_layout.setOnRefreshListener(this::onRefresh);
        // Default sort is by creation time, which matches the "Recent" label free resources show
        // below.
        sortType = AppConstants.SortType.CREATED_AT.getValue();
        tv_heading.setText("Total");

        // Free resources get the sort chooser and batch resources get the tag filter; neither
        // screen shows both.
        if (presenter.isFreeResource()) {
            // free resource
            ll_sort_type.setVisibility(View.VISIBLE);
            tv_sort_type.setText("Recent");
        } else {
            // batch resources, showing filters
            ll_filter.setVisibility(View.VISIBLE);
        }

        // Subscriptions and the adapter are set up before the host is told the fragment is ready,
        // so a load it starts can deliver into resourceAdapter.
        setupSubscriptions();
        setupRecyclerView();

        if (listener != null)
            listener.onFragmentReady();

    }

    @OnClick(R.id.iv_filter)
    public void onFilterClick() {
        presenter.openFilter();
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        // Opens the search field only when it is collapsed and hides the tv_search label that
        // stands in for it.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @OnClick(R.id.ll_sort_type)
    public void onSortClicked() {
        // sortMenu is built in setupSortMenu during onViewCreated; before that a click does
        // nothing.
        if (sortMenu == null)
            return;

        sortMenu.show();
    }

    /**
     * Binds the ButterKnife views, then injects, then attaches the presenter; attachView comes
     * after injection because the presenter field is filled by the inject call.
     */
    public final void bindViews(View view) {
        bindViews(ButterKnife.bind(this, view));

        getActivityComponent().inject(this);

        presenter.attachView(this);

        setupRootView((ViewGroup) view);
    }

    /**
     * Builds a fresh adapter with empty folder and video lists and decides once whether its rows
     * can be edited.
     */
    public final void setupRecyclerView() {

        // In read-only mode the rows get the listener whose delete and play actions open login and
        // registration, and whose other actions do nothing.
        ResourceAdapter.ResourceAdapterListener itemListener = presenter.isReadOnlyMode() ? getFolderListener() : this;
        resourceAdapter = new ResourceAdapter(requireBaseActivity(), new ArrayList<>(), new ArrayList<>(), itemListener);
        // No batch details means free resources, and the adapter is told so through
        // setNoBatchMode.
        resourceAdapter.setNoBatchMode(presenter.getBatchDetails() == null);
        resourceAdapter.setPresenter(presenter);
        // Editable when the user owns the batch (owner id -1 is used when there is no batch), when
        // co-owner settings grant resource management, or when a self-teaching tutor is on free
        // resources.
        resourceAdapter.setEditable(
                presenter.isBatchOwner(presenter.getBatchDetails() == null ? -1 : presenter.getBatchDetails().getOwnerId())
                        || (coownerSettings != null && coownerSettings.getResourceManagementPermission() == AppConstants.YesNo.YES.getValue())
                        || (presenter.isTutor() && presenter.isSelfTeacher() && presenter.isFreeResource())
        );
        resourceAdapter.setListener(itemListener);
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(requireBaseActivity()));
        recycler_view.setAdapter(resourceAdapter);

    }

    /**
     * Made once and cached in adapterListener; only video delete and video play do anything, and
     * both send the user to login and registration.
     */
    public final ResourceAdapter.ResourceAdapterListener getFolderListener() {

        if (adapterListener == null) {
            adapterListener = new ResourceAdapter.ResourceAdapterListener() {
                @Override
                public void onShareVideo(ResourceItem resourceItem) {

                }

                @Override
                public void onFolderEditClicked(FolderModel folderModel) {

                }

                @Override
                public void onVideoDeleteClicked(ResourceItem resourceItem) {
                    openLoginRegistration();
                }

                @Override
                public void onFolderClicked(FolderModel folderModel) {

                }

                @Override
                public void onFolderDeleteClicked(FolderModel folderModel) {

                }

                @Override
                public void onDataCleared() {

                }

                @Override
                public void onVideoVisibilityClicked(ResourceItem resourceItem) {

                }

                @Override
                public void onVideoClicked(ResourceItem resourceItem) {
                    openLoginRegistration();
                }
            };
        }

        return adapterListener;
    }

    /**
     * Disposes any earlier subscription before subscribing again, so calling this twice leaves one
     * live subscription to the event bus.
     */
    public final void setupSubscriptions() {
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
        subscription = new CompositeDisposable();

        // Every event from the app's chat event bus is passed to onBatchCodeUpdated, which ignores
        // all but BatchCodeEvent.
        subscription = ((ValmeraApplication) requireActivity().getApplicationContext()).getChatEventBus().getEvents()
                .subscribe(this::onBatchCodeUpdated);

    }

    /**
     * For batch resources, writes the new code from a BatchCodeEvent into the presenter's batch
     * details, so later loads, deletes and folder screens use it; free resources ignore the event.
     */
    private void onBatchCodeUpdated(Object event) throws Exception {
        if (event instanceof BatchCodeEvent) {
            if (presenter.isFreeResource())
                return;

            BatchBaseModel batchDetails = presenter.getBatchDetails();
            batchDetails.setBatchCode(((BatchCodeEvent) event).getBatchCode());
            presenter.setBatchDetails(batchDetails);
        }
    }

    /**
     * Does nothing when the presenter has no help videos; otherwise it takes the first non-null
     * entry whose type is ADD_BATCH_MATERIAL.
     */
    public final void setupHelpVideo() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData helpVideoData : presenter.getHelpVideos()) {
                if (helpVideoData != null) {
                    if (helpVideoData.getType().equals(AppConstants.HelpVideoType.ADD_BATCH_MATERIAL.getValue())) {
                        helpVideo = helpVideoData;
                        break;
                    }
                }
            }
            // The help button shows only for tutors with a matching video, and its label comes
            // from that video's button text.
            if (helpVideo != null && presenter.isTutor()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help.setText(helpVideo.getButtonText());
            } else ll_help_videos.setVisibility(View.GONE);

            // The click handler is set even when the row is hidden; openHelpVideo passes the
            // stored helpVideo to the deeplink navigator.
            ll_help_videos.setOnClickListener(this::openHelpVideo);
        }
    }

    @Override
    public q.a.c[] getPermissionRequests(String... permissions) {
        return presenter.getPermissionRequests(permissions);
    }

    @Override
    public void onStoragePermissionResult(int requestCode, boolean granted) {
        // A granted permission needs no action; a refusal only shows a message.
        if (!granted)
            showMessage("Storage permission required for viewing Resources !!");
    }

    @Override
    public OrganizationDetails getOrganizationDetails() {
        return presenter.getOrganization();
    }

    @Override
    public void loadResources() {
        f.v.a.p_2.e("SCREEN_RESOURCES");
        // Picks the request from the current state: no batch details loads free resources with
        // tags, search and sort; a tutor loads batch resources with sort; anyone else loads batch
        // folder resources with no sort key unless the account is child-only.
        if (presenter != null && presenter.getBatchDetails() == null) {
            //no batch is free resources
            presenter.loadFreeResources(getSelectedTagIds(), searchQuery, sortType);
        } else if (presenter != null && presenter.isTutor()) {
            // batch resources for tutor
            presenter.loadBatchResources(presenter.getBatchDetails().getBatchCode(), getSelectedTagIds(), searchQuery, sortType);
        } else if (presenter != null && !childAccountOnly) {
            // This call sends no sortType, so the sort menu has no effect on the non-tutor batch
            // request.
            presenter.loadBatchFolderResources(presenter.getBatchDetails().getBatchCode(), getSelectedTagIds(), searchQuery);
        } else {
            // Child-only accounts send no request, so the loader is only stopped here.
            hideLoading();
        }
        // Runs on every path, including the child-only one that sent no request.
        setLoadingState(true);

    }

    /**
     * Joins the ids of the selected tags with commas; for tags 4 (selected), 7 (not) and 9
     * (selected) it returns "4,9". It returns null with no tags or no attached listener, and an
     * empty string when tags exist but none is selected.
     */
    public final String getSelectedTagIds() {

        if (listener != null && filterTags != null && filterTags.size() > 0) {

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < filterTags.size(); i++) {

                NameId tag = filterTags.get(i);

                if (tag.isSelected()) {
                    // The comma is written only before the second and later ids, so there is never
                    // a leading or trailing comma.
                    if (builder.length() == 0) {
                        builder.append(tag.getId());
                    } else {
                        builder.append(",").append(tag.getId());
                    }
                }
            }

            return builder.toString();
        }
        return null;
    }

    public void setFilterTags(ArrayList<NameId> itemList) {
        filterTags = itemList;
    }


    /**
     * Folders go into the adapter before videos, and each is matched against searchQuery; page
     * results are added to what the adapter already holds, since only refreshResources clears it.
     */
    @Override
    public void onResourcesLoaded(FreeResourceV2ApiModel freeResourceApiModel) {

        if (freeResourceApiModel != null && freeResourceApiModel.getData() != null && freeResourceApiModel.getData().getFolders() != null) {
            ArrayList<FolderModel> folders = freeResourceApiModel.getData().getFolders();
            resourceAdapter.addFolders(folders, searchQuery);
        }
        if (freeResourceApiModel != null && freeResourceApiModel.getData() != null && freeResourceApiModel.getData().getVideos() != null) {
            ArrayList<ResourceItem> items = freeResourceApiModel.getData().getVideos();
            resourceAdapter.addVideos(items, searchQuery, presenter.getShareData() != null);
        }
        // Decided from the adapter's total after this page is added, not from this page alone, so
        // a later empty page does not bring back the empty view.
        if (resourceAdapter.getItemCount() < 1) {
            layout_section.setVisibility(View.GONE);
            ll_no_resources.setVisibility(View.VISIBLE);
            common_search_view.setVisibility(View.GONE);

            // Tutors who could add content (self-teaching on free resources, or with edit rights
            // on a batch) keep the add header and longer message; everyone else gets the plain "no
            // videos" text.
            if (presenter.isFreeResource() ? presenter.isTutor() && presenter.isSelfTeacher() : presenter.isTutor() && hasEditPermission()) {
                tv_empty_sub_msg.setVisibility(View.VISIBLE);
                layout_header.setVisibility(View.VISIBLE);
            } else {
                tv_title.setText(R.string.not_videos);
                tv_empty_sub_msg.setVisibility(View.GONE);
                layout_header.setVisibility(View.GONE);
            }
            // With a tag filter on, the heading stays visible even with no rows; for 3 folders and
            // 5 videos it reads "Total (8)".
            if (filterApplied) {
                layout_section.setVisibility(View.VISIBLE);
                if (freeResourceApiModel != null)
                    tv_heading.setText(String.format(Locale.ENGLISH, "Total (%d)", freeResourceApiModel.getData().getFoldersCount() + freeResourceApiModel.getData().getVideoCount()));
            }

            // An active search changes the empty text to a no-result message and keeps the search
            // bar so the query can be cleared.
            if (ViewUtils.isNotEmpty(searchQuery)) {
                tv_title.setText(R.string.no_result_found);
                common_search_view.setVisibility(View.VISIBLE);
            } else tv_title.setText(R.string.not_videos);
        } else {
            // The total is the server's folder count plus video count, not the number of rows
            // loaded so far.
            if (freeResourceApiModel != null && freeResourceApiModel.getData() != null) {
                layout_section.setVisibility(View.VISIBLE);
                tv_heading.setText(String.format(Locale.ENGLISH, "Total (%d)", freeResourceApiModel.getData().getFoldersCount() + freeResourceApiModel.getData().getVideoCount()));
            }

            ll_no_resources.setVisibility(View.GONE);
            common_search_view.setVisibility(View.VISIBLE);
            if (presenter.isFreeResource() ? presenter.isTutor() && presenter.isSelfTeacher() : presenter.isTutor() && hasEditPermission()) {
                layout_header.setVisibility(View.VISIBLE);
            } else layout_header.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        this.swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        this.swipe_refresh_layout.setRefreshing(true);
    }

    public void showAddOptions() {
        showAddOptionsSheet();
    }

    @OnClick(R.id.button_add_resource)
    public void onAddFolderClicked() {
        if (listener != null && listener.isUserAllowed())
            showAddOptionsSheet();
    }

    private void openHelpVideo(View view) {
        DeeplinkHandler.DeeplinkNavigator.openHelpVideo(getActivity(), helpVideo);
    }

    private void onRefresh() {
        if (!isRefreshing())
            refreshResources(true);
    }

    /**
     * Returns true when the layout exists and its refresh indicator is not spinning; onRefresh
     * calls refreshResources only when this returns false.
     */
    public boolean isRefreshing() {
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    /**
     * Empties the gathered video list and resets the presenter's paging before loading again; the
     * adapter is cleared only when showLoader is true.
     */
    @Override
    public void refreshResources(boolean showLoader) {
        if (resourceList != null)
            resourceList.clear();
        if(showLoader)
            resourceAdapter.clear();
        presenter.resetPagination();
        loadResources();
    }

    /**
     * Search is wired through a subject so typing is debounced before it reaches the presenter.
     */
    public final void setupSearch() {

        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));

        searchSubject = PublishSubject.create();

        searchDisposable = new CompositeDisposable();
        // Only text that stays unchanged for 750 ms is delivered, on the main thread; typing "alg"
        // quickly sends one search for "alg" rather than three.
        searchDisposable.add(searchSubject
                .debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchQueryChanged, Throwable::printStackTrace));

        search_view.setOnCloseListener(this::onSearchClose);

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Returning false leaves submit handling to SearchView itself; search runs from
                // text changes only.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                searchSubject.onNext(newText);
                // Every change, including clearing the text, goes to the subject; an empty string
                // becomes the new searchQuery after the debounce.
                return true;
            }
        });

        search_view.setOnSearchClickListener(this::onSearchClick);

        search_view.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);

    }

    /**
     * Stores the query and reloads from the first page, clearing the adapter so earlier results
     * are not mixed with the new ones.
     */
    private void onSearchQueryChanged(String query) throws Exception {
        searchQuery = query;
        refreshResources(true);
    }

    private boolean onSearchClose() {
        tv_search.setVisibility(View.VISIBLE);
        return false;
    }

    private void onSearchClick(View view) {
        tv_search.setVisibility(View.GONE);
    }

    /**
     * Collapses the search only when it loses focus with no text, then shows the tv_search label
     * again.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus && search_view.getQuery().toString().isEmpty()) {
            search_view.onActionViewCollapsed();
            tv_search.setVisibility(View.VISIBLE);
        }
    }

    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
    }

    /**
     * Shows the outcome, records analytics (the batch tracker only for tutors on batch resources),
     * then reloads the list so the row shows its new state.
     */
    @Override
    public void onVideoStatusChanged(boolean status) {
        showMessage(status ? "Successfully made Active" : "Successfully made Inactive");
        if (status) {
            if (!presenter.isFreeResource() && presenter.isTutor()) {
                trackEvent("Batch video active", getSourceCode());
                AppConstants.trackEvent(getContext(), "Batch video active");
            }
            AppConstants.logEvent("Batch video active");

        } else {
            if (!presenter.isFreeResource() && presenter.isTutor()) {
                trackEvent("Batch video inactive", getSourceCode());
            }
            AppConstants.logEvent("Batch video inactive");

            if (!presenter.isFreeResource() && presenter.isTutor())
                AppConstants.trackEvent(getContext(), "Batch video inactive");
        }

        refreshResources(true);
    }

    /**
     * Free resources report "freeResources"; batch resources report the batch code, so batch
     * details must be set.
     */
    public String getSourceCode() {
        return (presenter.isFreeResource() ? "freeResources" : presenter.getBatchDetails().getBatchCode());
    }

    /**
     * Completes the pending action through ActionHelper and logs the delete; it does not reload
     * the list itself.
     */
    @Override
    public void onResourceDeleted() {
        ActionHelper.getInstance().onActionCompleted(requireBaseActivity());
        AppConstants.logEvent("Resource Delete");
    }

    @Override
    public void onDataCleared() {
    }

    /**
     * Free resources open the editor as type 5 without asking the host; batch folders need
     * isUserAllowed and use type 6, which also carries the batch code.
     */
    @Override
    public void onFolderEditClicked(FolderModel folder) {
        if (presenter.isFreeResource())
            openFolderEditor(5, folder);
        else if (listener.isUserAllowed())
            openFolderEditor(6, folder);
    }

    @Override
    public void onFolderDeleteClicked(final FolderModel folder) {
        if (listener.isUserAllowed()) {
            confirmDeleteFolder(folder);
        }
    }

    /**
     * The folder is deleted only after the user confirms; the presenter call differs for free and
     * batch folders.
     */
    public final void confirmDeleteFolder(final FolderModel folder) {

        ConfirmationDialog dialog = new ConfirmationDialog(requireContext(), 4, R.drawable.ic_delete_dialog, "Delete Folder ?",
                "Are you sure want to delete the Folder ?",
                "YES, DELETE", new ConfirmationDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int posBtnAction) {

                // Free folders are deleted by id alone, batch folders by id plus the current batch
                // code.
                if (presenter.isFreeResource()) {
                    presenter.deleteFolder(folder.getId(), true);
                } else {
                    presenter.deleteBatchFolder(folder.getId(), presenter.getBatchDetails().getBatchCode());
                }
            }

            @Override
            public void onNegativeClick(int negBtnAction) {

            }
        }, true, "CANCEL", true);
        dialog.show();
    }

    /**
     * Opens the folder's own screen with the same batch, co-owner and free-resource context plus
     * the folder tags, for request code 456.
     */
    @Override
    public void onFolderClicked(FolderModel folder) {

        if (listener.isUserAllowed()) {
            // The result comes back with code 456, which onActivityResult has no branch for, so
            // returning from a folder does not refresh this list.
            startActivityForResult(new Intent(getActivity(), MultilevelFolderDetailsActivity.class)
                    .putExtra("PARAM_FOLDER_NAME", folder.getName())
                    .putExtra("PARAM_ID", folder.getId())
                    .putExtra("param_batch_details", presenter.getBatchDetails())
                    .putExtra("param_coowner_settings", coownerSettings)
                    .putExtra("PARAM_FREE_RESOURCE", presenter.isFreeResource())
                    .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", folder.getTags()), 456);

            requireActivity().overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left);
        }

    }

    /**
     * Needs host permission and then edit rights; a user without edit rights gets the faculty
     * access error instead of the dialog.
     */
    @Override
    public void onVideoDeleteClicked(final ResourceItem item) {
        if (listener.isUserAllowed()) {
            if (hasEditPermission()) {
                confirmDeleteVideo(item);
            } else showErrorMessage(R.string.faculty_access_error);
        }
    }

    @Override
    public void onVideoVisibilityClicked(ResourceItem item) {
        if (listener.isUserAllowed()) {
            if (hasEditPermission()) {
                toggleVideoVisibility(item);
            } else showErrorMessage(R.string.faculty_access_error);
        }
    }

    /**
     * Free resources always count as editable; for a batch it is the owner or a co-owner with
     * resource management set to YES, and the owner check reads the batch details, so batch mode
     * needs them set.
     */
    public final boolean hasEditPermission() {
        return presenter.isFreeResource() || (presenter.isBatchOwner(presenter.getBatchDetails().getOwnerId()))
                || (coownerSettings != null && coownerSettings.getResourceManagementPermission() == AppConstants.YesNo.YES.getValue());
    }

    /**
     * Asks for confirmation with texts that depend on the current state, then sends the opposite
     * state to the presenter.
     */
    public final void toggleVideoVisibility(final ResourceItem resourceItem) {
        // A video whose hidden flag equals NO is visible now, so the action is to hide it.
        final boolean deactivate = resourceItem.getIsHidden() == AppConstants.YesNo.NO.getValue();

        String title = deactivate ? "Make InActive" : "Make Active";
        String confirmationMessage = deactivate ? "Make Video Inactive?" : "Make Video Active?";
        final String description = deactivate ? "Video won't be visible to any student in the batch" : "Video will be visible to all students in the batch?";
        final RestrictionDialog dialog = RestrictionDialog.newInstance("Cancel", title, confirmationMessage, description);

        dialog.setListener(new RestrictionDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // A visible video (deactivate true) is sent status false, a hidden one status
                // true; the dialog closes after the call is made.
                presenter.updateVideoStatus(resourceItem.getId(), !deactivate);
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), RestrictionDialog.TAG);
    }

    /**
     * Videos that ViewUtils.isYoutubeVideo accepts open YTPlayerActivity; all others go through
     * openVideoPlayer.
     */
    @Override
    public void onVideoClicked(ResourceItem item) {
        if (ViewUtils.isYoutubeVideo(item.getType())) {
            String id = null;
            String source = null;
            // Batch id and "Batch" source are passed only when there is a batch; for free
            // resources both stay null.
            if (presenter.getBatchDetails() != null) {
                id = String.valueOf(presenter.getBatchDetails().getBatchId());
                source = "Batch";
            }
            // The first flag is true when the type is YOUTUBE_HTML and the second when speed
            // control is YES; share data is built from this item.
            startActivity(YTPlayerActivity.launcher.createIntent(requireContext(), item.getType().contentEquals(VideoUtils.ResourceType.YOUTUBE_HTML.getType()),
                    item.getSpeedControl() == AppConstants.YesNo.YES.getValue(), item.getKey(), id, source, item.getId(), buildShareData(item)));
        } else
            openVideoPlayer(item);
    }

    /**
     * Builds the player intent first, then lets the user choose between playing it now and
     * downloading the video by its key.
     */
    public final void openVideoPlayer(ResourceItem item) {
        // Suggestions are hidden for any non-empty type other than YOUTUBE_LIVE; an empty type or
        // a live type keeps them.
        boolean hideSuggestion = !TextUtils.isEmpty(item.getType()) && !item.getType().contentEquals(VideoUtils.ResourceType.YOUTUBE_LIVE.getType());
        Intent intent = new Intent(getActivity(), JWPlayerActivity.class);

        // Any error while adding the batch source extras is logged, and the player still opens
        // without them.
        try {
            if (presenter.getBatchDetails() != null) {
                intent.putExtra("PARAM_SOURCE", "Batch");
                intent.putExtra("PARAM_SOURCE_ID", String.valueOf(presenter.getBatchDetails().getBatchId()));
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        intent.putExtra("PARAM_IS_HIDE_SUGGESTION", hideSuggestion);
        intent.putExtra(JWPlayerActivity.PARAM_KEY, item.getKey());
        intent.putExtra(JWPlayerActivity.PARAM_CONTENT_ID, item.getId());
        intent.putExtra("PARAM_SHAREABILITY_DATA", buildShareData(item));
        // The video plays here or is downloaded for the offline player.
        new AlertDialog.Builder(requireContext()).setItems(new String[]{"Play", "Download"}, (dialog, which) -> {
            if (which == 0) startActivity(intent);
            else presenter.downloadVideo(item.getKey());
        }).show();
    }

    /**
     * Sets this item's title and key on the presenter's share data, plus the organization icon and
     * name when known, and fills the placeholders in its message; it returns null when the
     * presenter has no share data.
     */
    public final AppSharingData buildShareData(ResourceItem item) {
        AppSharingData sharingData = presenter.getShareData();
        // With share data present but no details, the data is returned as it came, without the
        // item's title and message.
        if (sharingData != null && sharingData.getDetails() != null) {
            sharingData.getDetails().setTitle(item.getTitle());
            sharingData.getDetails().setKey(item.getKey());
            if (presenter.getOrganization() != null) {
                sharingData.getDetails().setIconUrl(presenter.getOrganization().getAppIconUrl());
                sharingData.getDetails().setOrgName(presenter.getOrganization().getOrgName());
            }
            sharingData.setMessage(formatShareMessage(sharingData.getMessage(), item.getTitle(), item.getKey()));
        }
        return sharingData;
    }

    /**
     * The video is deleted only after confirmation; cancelling does nothing.
     */
    public final void confirmDeleteVideo(final ResourceItem item) {
        ConfirmationDialog dialog = new ConfirmationDialog(requireContext(), 4,
                R.drawable.ic_delete_dialog, "Delete Video ?", "Are you sure want to delete the video ?",
                "YES, DELETE", new ConfirmationDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int posBtnAction) {
                // The batch delete event is sent only for tutors on batch resources, before the
                // delete request.
                if (!presenter.isFreeResource() && presenter.isTutor()) {
                    trackEvent("Batch video deleted", getSourceCode());
                }

                presenter.deleteResource(item.getId());
            }

            @Override
            public void onNegativeClick(int negBtnAction) {
                // no action needed
            }

        }, true, "CANCEL", true);
        dialog.show();
    }

    /**
     * Sends the current filterTags to the tag picker; the chosen list returns under request code
     * 1234.
     */
    public final void openTagSelection() {
        startActivityForResult(new Intent(getActivity(), SelectTagsActivity.class)
                .putParcelableArrayListExtra("param_selectable_list", filterTags)
                .putExtra("PARAM_SHOW_ADD_OPTION", false), 1234);
    }

    /**
     * Builds a deeplink to the login and registration screen and opens it as a guest user.
     */
    public final void openLoginRegistration() {
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), deeplinkModel, AppConstants.UserType.GUEST.getValue());
    }

    /**
     * Paging trigger for the list inside the NestedScrollView.
     */
    private void loadMoreOnScroll() {
        // Distance from the visible bottom to the list's bottom; with the list bottom at 2400,
        // view height 800 and scrollY 1600 it is 0.
        int diff = (nestedScrollView.findViewById(R.id.recycler_view).getBottom()
                - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));

        //if diff is zero, then the bottom has been reached
        if (diff == 0) {
            // A request is made only when none is running and the presenter reports more pages, so
            // repeated scroll events at the bottom do not load the same page twice.
            if (!presenter.isLoading() && presenter.hasMorePages()) {
                loadResources();
            }
        }
    }

    /**
     * Merges the received tags with the current choices, then opens the tag picker on the merged
     * list.
     */
    @Override
    public void onTagsSelected(ArrayList<NameId> tagList) {
        mergeTags(tagList);
        openTagSelection();
    }

    /**
     * The result keeps only tags from tagList, with the selected state copied over from
     * filterTags; a duplicate id in tagList keeps its last entry.
     */
    public final void mergeTags(ArrayList<NameId> tagList) {

        SparseArray<NameId> itemsById = new SparseArray<>();
        for (NameId item : tagList)
            itemsById.put(item.getId(), item);

        // Tag 2 selected in filterTags and present in tagList comes out selected; a selected tag
        // missing from tagList is dropped.
        for (NameId item : filterTags) {
            if (item.isSelected()) {
                NameId chosenItem = itemsById.get(item.getId());
                if (chosenItem != null)
                    chosenItem.setIsSelected(true);
            }
        }

        // SparseArray keeps keys in ascending order, so the merged list is sorted by tag id.
        ArrayList<NameId> mergedList = new ArrayList<>();
        for (int i = 0; i < itemsById.size(); i++) {
            mergedList.add(itemsById.valueAt(i));
        }
        filterTags = mergedList;
    }

    /**
     * Sends an analytics event, then shows a two-option sheet for adding a folder or a video.
     */
    public final void showAddOptionsSheet() {

        // With no batch details the batch fields cannot be read; any exception here is logged and
        // the sheet still opens.
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("batchId", presenter.getBatchDetails().getBatchId());
            props.put("batchCode", presenter.getBatchDetails().getBatchCode());
            ResourceEventTracker.INSTANCE.sendEvent(requireContext(), props);

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        // The sheet's own header is hidden, and only the new folder, new video and cancel rows are
        // used.
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());

        final View dialogView = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);
        final TextView tv_option_1 = (TextView) dialogView.findViewById(R.id.tv_option_1);
        final TextView tv_option_2 = (TextView) dialogView.findViewById(R.id.tv_option_2);
        final TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final LinearLayout layoutHeader = dialogView.findViewById(R.id.ll_header);
        layoutHeader.setVisibility(View.GONE);

        tv_option_1.setText("New Folder");
        tv_option_2.setText("New Video");

        tv_option_1.setVisibility(View.VISIBLE);
        tv_option_2.setVisibility(View.VISIBLE);

        tv_option_1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_folder, 0, 0, 0);
        tv_option_2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_video, 0, 0, 0);

        tv_option_1.setOnClickListener(view -> onAddFolderOptionClicked(dialog, view));

        tv_option_2.setOnClickListener(view -> onAddVideoClicked(dialog, view));

        tv_cancel.setOnClickListener(view -> dialog.dismiss());

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * The sheet closes first; free resources open the new-folder editor as type 2 without asking
     * the host, while batch resources need isUserAllowed and edit rights for type 3.
     */
    private void onAddFolderOptionClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();

        if (presenter.isFreeResource())
            openFolderEditor(2, null);
        else if (listener.isUserAllowed()) {
            if (hasEditPermission())
                openFolderEditor(3, null);
            else showErrorMessage(R.string.owner_access_error);
        }

    }

    /**
     * Types 2 and 3 create a folder and 5 and 6 edit the given one, so 5 and 6 need a non-null
     * folderModel; 3 and 6 also send the batch code and need batch details. Any other type does
     * nothing.
     */
    public final void openFolderEditor(int type, FolderModel folderModel) {
        switch (type) {
            // Each case uses request code 123, which onActivityResult answers with a refresh.
            case 2:
                startActivityForResult(new Intent(getActivity(), NewFolderActivity.class)
                        .putExtra("PARAM_TYPE", 2)
                        .putExtra("PARAM_PARENT_FOLDER", presenter.getParentFolderId()), 123);
                break;

            case 3:
                startActivityForResult(new Intent(getActivity(), NewFolderActivity.class)
                        .putExtra("PARAM_TYPE", 3)
                        .putExtra("PARAM_PARENT_FOLDER", presenter.getParentFolderId()).putExtra("PARAM_BATCH_RESOURCE", presenter.getBatchDetails().getBatchCode()), 123);
                break;

            case 5:
                startActivityForResult(new Intent(getActivity(), NewFolderActivity.class)
                        .putExtra("PARAM_TYPE", 5)
                        .putExtra("PARAM_ID", folderModel.getId())
                        .putExtra("PARAM_NAME", folderModel.getName())
                        .putExtra("PARAM_PARENT_FOLDER", presenter.getParentFolderId())
                        .putParcelableArrayListExtra("PARAM_TAGS", folderModel.getTags()), 123);
                break;

            case 6:
                startActivityForResult(new Intent(getActivity(), NewFolderActivity.class)
                        .putExtra("PARAM_TYPE", 6)
                        .putExtra("PARAM_ID", folderModel.getId())
                        .putExtra("PARAM_NAME", folderModel.getName())
                        .putExtra("PARAM_PARENT_FOLDER", presenter.getParentFolderId())
                        .putExtra("PARAM_BATCH_RESOURCE", presenter.getBatchDetails().getBatchCode())
                        .putParcelableArrayListExtra("PARAM_TAGS", folderModel.getTags()), 123);
                break;

        }
    }

    /**
     * For free resources hasEditPermission is always true, so only the host's isUserAllowed can
     * stop the add screen from opening.
     */
    private void onAddVideoClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();

        if (listener.isUserAllowed()) {
            if (hasEditPermission()) {
                Intent intent = new Intent(getActivity(), AddResourceActivity.class);
                intent.putExtra("param_batch_details", presenter.getBatchDetails());
                intent.putExtra("PARAM_FREE_RESOURCE", presenter.isFreeResource());
                intent.putExtra("PARENT_FOLDER_ID", presenter.getParentFolderId());
                startActivityForResult(intent, 4400);
            } else showErrorMessage(R.string.owner_access_error);
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        return requireBaseActivity();
    }

    /**
     * Adds the page to the gathered list and gives the whole list to listAdapter with the page
     * number; the header rule matches the one in onViewCreated.
     */
    @Override
    public void onVideosLoaded(ArrayList<ResourceItem> list, int page) {
        // Made on the first page and emptied, not replaced, by refreshResources.
        if (resourceList == null)
            resourceList = new ArrayList<>();
        resourceList.addAll(list);
        listAdapter.setPage(page);
        listAdapter.setItems(resourceList);
        if (presenter.isFreeResource() ? presenter.isTutor() && presenter.isSelfTeacher() : presenter.isTutor())
            layout_header.setVisibility(View.VISIBLE);
        else layout_header.setVisibility(View.GONE);
        // Tutors and other users use different item-count thresholds (3 and 2) together with
        // hasNoItems to choose between the no-resources view and the list with search.
        if (presenter.isTutor()) {
            if (listAdapter.getItemCount() < 3 && !listAdapter.hasNoItems()) {
                ll_no_resources.setVisibility(View.VISIBLE);
                ll_resource_parent.setVisibility(View.GONE);
                common_search_view.setVisibility(View.GONE);
                search_view.setVisibility(View.GONE);
            } else {
                ll_no_resources.setVisibility(View.GONE);
                ll_resource_parent.setVisibility(View.VISIBLE);
                common_search_view.setVisibility(View.VISIBLE);
                search_view.setVisibility(View.VISIBLE);
            }
        } else {
            if (listAdapter.getItemCount() < 2 && !listAdapter.hasNoItems()) {
                ll_no_resources.setVisibility(View.VISIBLE);
                ll_resource_parent.setVisibility(View.GONE);
                common_search_view.setVisibility(View.GONE);
                search_view.setVisibility(View.GONE);
            } else {
                ll_no_resources.setVisibility(View.GONE);
                ll_resource_parent.setVisibility(View.VISIBLE);
                common_search_view.setVisibility(View.VISIBLE);
                search_view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRetry() {
        refreshResources(true);
    }

    /**
     * The popup is anchored to the sort row, and its items are handled by onSortMenuItemClicked.
     */
    public void setupSortMenu() {
        sortMenu = new PopupMenu(getContext(), ll_sort_type);
        sortMenu.inflate(R.menu.menu_sort);
        sortMenu.setOnMenuItemClickListener(this::onSortMenuItemClicked);
    }

    /**
     * Each known item sets the sort key and label and reloads from the first page; returning true
     * marks the click as handled.
     */
    private boolean onSortMenuItemClicked(MenuItem item) {

        if (item.getItemId() == R.id.sort_option_recently_added) {
            sortType = AppConstants.SortType.CREATED_AT.getValue();
            tv_sort_type.setText("Recent");
            refreshResources(true);
            return true;
        }

        if (item.getItemId() == R.id.sort_option_name) {
            sortType = AppConstants.SortType.NAME.getValue();
            tv_sort_type.setText("Name");
            refreshResources(true);
            return true;
        }

        // Any other menu item is not handled here.
        return false;
    }

    /**
     * Fills the presenter's share data with this video's title and key, an event name and
     * properties, and opens the share dialog; with no share data or details no dialog opens.
     */
    @Override
    public void onShareVideo(ResourceItem item) {
        AppSharingData sharingData = presenter.getShareData();
        if (sharingData != null && sharingData.getDetails() != null) {
            sharingData.getDetails().setTitle(item.getTitle());
            sharingData.getDetails().setKey(item.getKey());
            sharingData.setMessage(formatShareMessage(sharingData.getMessage(), item.getTitle(), item.getKey()));
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("Video ID", item.getId());
            String source = presenter.isFreeResource() ? "Free Study Material" : "Batch Video";
            properties.put("source", source);
            CleverTapEventData cleverTapEventData = new CleverTapEventData("SHARE_VIDEO_ACTION", properties);
            sharingData.setCleverTapEventData(cleverTapEventData);
            showShareDialog(sharingData);
        }
        // Marks the video as shared and logs the click even when no dialog was shown.
        presenter.markVideoShared(item.getId());
        trackAction("Share video icon click");
    }

    public final void showShareDialog(AppSharingData sharingData) {
        ShareDialog.builder.create(requireContext(), sharingData, this).show();
    }

    /**
     * A null message becomes empty, and a null video id from ViewUtils.getVideoId becomes empty;
     * "Watch {videoName}" with title "Algebra" gives "Watch Algebra".
     */
    public final String formatShareMessage(String message, String title, String key) {
        message = message == null ? "" : message;
        // The key is swapped for what ViewUtils.getVideoId returns, and that value fills
        // {videoId}.
        key = ViewUtils.getVideoId(key);
        if (key == null) {
            key = "";
        }
        // String.replace changes every occurrence of each placeholder, not only the first.
        return message.replace("{videoName}", title)
                .replace("{videoId}", key);
    }

    /**
     * Sends a video action event with the presenter's tracked video id and the source type; any
     * exception is logged and not thrown.
     */
    public final void trackAction(String action) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", action);
            props.put("Video ID", presenter.getTrackedVideoId());
            props.put("source", presenter.isFreeResource() ? "Free Study Material" : "Batch Video");

            VideoEventTracker.INSTANCE.trackEvent(props, requireContext());
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Codes sent from here: 4400 add video, 1234 tag picker, 123 folder editor and 456 folder
     * screen; 456 and unknown codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a video is added, the list reloads and, if the add screen sent share data, the
        // share dialog opens with the added-video event.
        if (requestCode == 4400) {
            if (resultCode == Activity.RESULT_OK) {
                // Only track on batch resources.
                if (!presenter.isFreeResource()) {
                    trackVideoAdded();
                }
                refreshResources(true);
                // data is read only after RESULT_OK, when the add screen is expected to return an
                // intent.
                AppSharingData sharingData = data.getParcelableExtra("PARAM_SHAREABILITY_DATA");
                if (sharingData != null) {
                    CleverTapEventData cleverTapEventData = new CleverTapEventData("BATCH_VIDEO_ADDED", null);
                    sharingData.setCleverTapEventData(cleverTapEventData);
                    showShareDialog(sharingData);
                }
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {

            // The returned list replaces the current tags before the reload, so getSelectedTagIds
            // uses the new choice.
            setFilterTags(filterTags = data.getParcelableArrayListExtra("PARAM_ITEMS"));
            refreshResources(true);

            // The filter counts as applied if any returned tag is selected; the filter icon then
            // shows its dot.
            filterApplied = false;
            for (NameId item : filterTags) {
                if (item.isSelected()) {
                    filterApplied = true;
                    break;
                }
            }

            if (filterApplied)
                iv_filter.setBackgroundResource(R.drawable.ic_filter_green_dot_color_stroke);
            else
                iv_filter.setBackgroundResource(R.drawable.ic_filter_outline);
            return;
        } else if (requestCode == 123) {
            // Any result from the folder editor, OK or cancelled, reloads the list.
            refreshResources(true);
        }

    }

    /**
     * Always logs the add, but sends the tracked event only for tutors.
     */
    public final void trackVideoAdded() {
        AppConstants.logEvent("Batch video added");
        if (presenter.isTutor())
            AppConstants.trackEvent(getContext(), "Batch video added");
    }

    /**
     * Sends a batch event with the action name and batch code; any exception is logged and not
     * thrown.
     */
    public final void trackEvent(String eventName, String batchCode) {
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("ACTION", eventName);
            props.put("batchCode", batchCode);
            BatchEventTracker.INSTANCE.trackEvent(props, requireContext());
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Callbacks the host activity must provide: onFragmentReady after view setup, and
     * isUserAllowed, which gates most edit, delete and open actions.
     */
    public interface ResourcesListener {
        void onFragmentReady();

        boolean isUserAllowed();
    }

}
