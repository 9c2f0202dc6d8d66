/*
 * Shows a user's chat conversations as one paged vertical list plus two horizontal strips
 * (un-replied conversations and disappearing groups), all filled page by page through the injected
 * presenter, which calls back into the ChatsView methods here. The lifecycle order matters:
 * onAttach reads the arguments and the host listener, initViews binds views, injects and attaches
 * the presenter and starts the debounced search stream, and the non-guest branch of
 * onEmptyViewInflated then builds the adapters, search box and socket subscription. Socket events
 * from the application's event bus are posted to the main-thread handler and applied to the
 * adapters as they arrive. Search text from the search view and from the home tab shares one
 * subject, so both feed the same debounced first-page load.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.chat.DbMessage;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.BottomSheetOption;
import co.valmera.app.data.model.chatV2.Conversation;
import co.valmera.app.data.model.chatV2.ConversationModelV2;
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;
import co.valmera.app.data.model.chatV2.events.ConversationSocketEvent;
import co.valmera.app.data.model.chatV2.events.MessageSocketEvent;
import co.valmera.app.data.model.chatV2.events.OnlineOfflineSocketEvent;
import co.valmera.app.data.model.chatV2.events.TypingSocketEvent;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.kic.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import shared.app.core.data.tracking.ChatNavigator;
import co.valmera.app.ui.base.BaseFragment;
import shared.app.core.ui.common.chat.ChatAnalytics;
import shared.app.core.ui.common.conversations.ConversationListAdapter;
import shared.app.core.ui.common.conversations.ConversationAdapterType;
import shared.app.core.ui.screens.home.chats.BottomSheetOptionsAdapter;
import shared.app.core.ui.screens.home.chats.ChatsPresenter;
import shared.app.core.ui.screens.home.chats.ChatsView;
import co.valmera.app.utils.AppConstants;
import app.shared.core.utils.DeeplinkHandler;
import shared.app.core.utils.ErrorLogger;
import shared.app.core.utils.events.ConversationEvent;

import f.v.a.p_2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Acts both as the presenter's view and as the click listener for all three conversation adapters,
 * so taps in any strip reach onConversationClicked.
 */
public class ChatsListFragment extends BaseFragment implements ChatsView, ConversationListAdapter.Listener {

    /**
     * Used as the log tag when the socket event stream reports an error.
     */
    public static final String TAG = ChatsListFragment.class.getSimpleName();

    @BindView(R.id.conversationsList)
    public RecyclerView recyclerViewConversations;

    @BindView(R.id.disappearingGroupsList)
    public RecyclerView rvDisappearingGroup;

    @BindView(R.id.batches_search)
    public SearchView svBatches;

    @BindView(R.id.no_chat_layout)
    public View ll_no_chat;

    @BindView(R.id.llSearchLayout)
    public LinearLayout llSearchLayout;

    @BindView(R.id.tv_search)
    public TextView tvSearch;

    @BindView(R.id.llHelpVideos)
    public LinearLayout ll_help_videos;

    /**
     * Injected in initViews rather than at construction, so it is null until onCreateView has run;
     * refreshOnFocus and reloadFirstPage check for that.
     */
    @Inject
    public ChatsPresenter<ChatsView> presenter;

    @BindView(R.id.tvMessages)
    public TextView tvMessages;

    @BindView(R.id.tvStudentGroups)
    public TextView tvStudentGroups;

    @BindView(R.id.rvUnRepliedConversations)
    public RecyclerView rvUnRepliedConversations;

    @BindView(R.id.swipeLayout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.fabChat)
    public FloatingActionButton fabChat;

    @BindView(R.id.llDisappearingGroupsContainer)
    public LinearLayout llDisappearingGroupsContainer;

    @BindView(R.id.tvDisappearingGroupTitle)
    public TextView tvDisappearingGroupTitle;

    @BindView(R.id.tvUnReadConversationTitle)
    public TextView tvUnreadConversationTitle;

    /**
     * Assigned only in setupDisappearingGroupsList, which runs from the non-guest branch of
     * onEmptyViewInflated, so it stays null for guest users.
     */
    public ConversationListAdapter disappearingGroupsAdapter;

    @BindView(R.id.llUnReadConversationsContainer)
    public LinearLayout llUnRepliedConversationContainer;

    @BindView(R.id.tvHeaderTitle)
    public TextView tvHeaderTitle;

    @BindView(R.id.llHeader)
    public LinearLayout llHeader;

    /**
     * Built at most once by setupBottomSheet; a non-null value makes later calls return early.
     */
    public BottomSheetDialog bottomSheetDialog;

    /**
     * Set in onAttach, which throws if the host context does not implement the interface, so it is
     * non-null once the fragment is attached.
     */
    public OnFragmentInteractionListener listener;
    public ConversationListAdapter conversationsAdapter;
    public ConversationListAdapter unRepliedAdapter;
    public ChatAnalytics chatAnalytics;
    /**
     * Remembers the conversation opened in the chat window and is passed to the adapter when a
     * socket "add" event arrives; onResume resets it to 0.
     */
    public int selectedConversationId;
    public boolean firstLoad = true;
    public Handler handler;
    /**
     * Bound to the main looper, so runnables posted from socket handling touch the adapters on the
     * UI thread; it also carries the delayed typing-clear task and the 1 s refresh.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by setupHelpVideo with the first help video whose type matches the chat type; the
     * click handler opens whatever is stored here.
     */
    public HelpVideoData helpVideo = null;
    /**
     * Copy of the first non-empty option list received; later lists do not replace it, so the
     * bottom sheet keeps its first options.
     */
    public ArrayList<BottomSheetOption> bottomSheetOptions;
    /**
     * Holds the search-stream subscription and the socket-bus subscription; recreated in initViews
     * and disposed in onDestroy.
     */
    public CompositeDisposable disposables = null;
    /**
     * Receives raw query text from the search view and the home tab; initViews subscribes to it
     * with a 750 ms debounce.
     */
    public PublishSubject<String> searchSubject = null;
    /**
     * Read from the arguments with a default of 1; the value 2 skips the help video and, for
     * student users, changes the empty-state texts.
     */
    public int conversationType = 1;

    public ChatsListFragment() {
        // Required empty public constructor
    }

    /**
     * One task instance is reused for every typing event, so removing and reposting it keeps at
     * most one pending clear.
     */
    public TypingTimerTask typingTimerTask = new TypingTimerTask();


    /**
     * Only the message parcelable goes into the arguments; with no "TO_PERFORM_API_WORK" key,
     * onAttach reads performApiWork as false and the conversation type as 1.
     */
    public static ChatsListFragment newInstanceWithMessage(DbMessage message) {
        Bundle args = new Bundle();
        args.putParcelable("param_message", message);
        ChatsListFragment fragment = new ChatsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The flag is read back in onAttach and decides whether onEmptyViewInflated triggers
     * refreshOnFocus when the fragment is not visible.
     */
    public static ChatsListFragment newInstanceForApiWork(boolean performApiWork) {
        Bundle args = new Bundle();
        ChatsListFragment fragment = new ChatsListFragment();
        args.putBoolean("TO_PERFORM_API_WORK", performApiWork);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChatsListFragment newInstanceWithType(boolean performApiWork, int conversationType) {
        // Builds on newInstanceForApiWork so both the flag and the type end up in the same Bundle.
        ChatsListFragment fragment = newInstanceForApiWork(performApiWork);
        // newInstanceForApiWork always sets arguments, so this check passes here; without it a
        // null Bundle would throw.
        if (fragment.getArguments() != null) {
            fragment.getArguments().putInt("EXTRA_COVERSATION_TYPE", conversationType);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new analytics object is created here and again on every onResume, each bound to the
        // current context.
        this.chatAnalytics = new ChatAnalytics(context);

        // Failing fast here guarantees that onResume can call listener.isHomeTabSelected() without
        // a null check.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Arguments are read at attach time so conversationType is set before initViews passes it
        // to the presenter.
        if (getArguments() != null) {
            performApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
            conversationType = getArguments().getInt("EXTRA_COVERSATION_TYPE", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chats_list, container, false);
        initViews(view);
        return view;
    }

    /**
     * Called from onCreateView each time a view is created, so every step here must tolerate
     * repeated runs on the same fragment instance.
     */
    public final void initViews(View view) {
        // Views must be bound before injection and attachView, because presenter callbacks may
        // touch the bound views.
        Unbinder unbinder = ButterKnife.bind(this, view);
        bindViews(unbinder);
        getFragmentComponent().inject(this);
        presenter.attachView(this);
        // Passes the type read in onAttach, so the presenter loads the matching kind of
        // conversations.
        presenter.setConversationType(conversationType);
        // A fresh subject per view; any earlier subject is left behind together with its disposed
        // subscription.
        searchSubject = PublishSubject.create();
        // Disposing the previous set before replacing it prevents a recreated view from keeping a
        // second search or socket subscription alive.
        if (disposables != null && !disposables.isDisposed())
            disposables.dispose();
        disposables = new CompositeDisposable();

        // Debounce waits for 750 ms of silence: typing "a", "ab", "abc" within 750 ms of each
        // other gives one fetchConversations("abc") about 750 ms after the last key. Results are
        // delivered on the main thread.
        disposables.add(searchSubject
                .debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> fetchConversations(query), Throwable::printStackTrace));
    }

    /**
     * The cast fails when the host activity is not a BaseHomeActivity; the exception is logged and
     * no query forwarding is installed.
     */
    public void registerHomeTabListener() {
        try {
            ((BaseHomeActivity) getActivity()).setHomePresenter((key, query) -> forwardHomeTabQuery(key, query));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Queries arriving for other home tabs are ignored; only the key equal to the chats tab string
     * feeds the debounced search.
     */
    private void forwardHomeTabQuery(String key, String query) {
        if (key.equals(getString(R.string.view_pager_home_chats))) {
            searchSubject.onNext(query);
        }
    }

    /**
     * Always requests the first page, so each new query replaces the list instead of appending to
     * it.
     */
    private void fetchConversations(String query) throws Exception {
        presenter.loadConversations(true, query);
    }

    /**
     * Called by the presenter for each loaded page; the first page resets the list, later pages
     * are passed to setItems after the existing items.
     */
    @Override
    public void onConversationsLoaded(boolean isFromFirstPage, ConversationModelV2.ConversationResponse data,
                                      String pageToken) {
        // Clearing the loading flag first lets the scroll listener request the next page once the
        // user reaches the end again.
        presenter.setConversationsLoading(false);
        if (isFromFirstPage) {
            conversationsAdapter.clearItems();
        }

        // A null conversation list leaves the adapter untouched, but the empty-state check below
        // still runs.
        if (data.getConversationList() != null) {
            conversationsAdapter.setItems(data.getConversationList());
        }

        // When non-empty, the pageToken string becomes the text of the messages label; an empty
        // token keeps the previous text.
        if (!TextUtils.isEmpty(pageToken)) {
            tvMessages.setText(pageToken);
        }

        // The student-groups label is only shown when a non-empty title arrives; nothing here
        // hides it again when a later response lacks one.
        if (data.getStudentGroups() != null && !TextUtils.isEmpty(data.getStudentGroups().getTitle())) {
            tvStudentGroups.setVisibility(View.VISIBLE);
            tvStudentGroups.setText(data.getStudentGroups().getTitle());
            tvStudentGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the deeplink from the response captured at load time, so a
                    // later response only takes effect by installing a new listener.
                    if (data.getStudentGroups().getDeeplink() != null) {
                        DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), data.getStudentGroups().getDeeplink(), null);
                    }
                }
            });
        }

        // The empty view is toggled from the adapter's total count after the update, not from this
        // page alone.
        if (conversationsAdapter.getItemCount() <= 0) {
            updateEmptyState(true);
        } else {
            updateEmptyState(false);
        }
    }

    @Override
    public void hideSwipeLoader() {
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void showSwipeLoader() {
        swipe_refresh_layout.setRefreshing(true);
    }

    /**
     * Builds the horizontal disappearing-groups strip with an empty list; onDisappearingLoaded
     * fills it.
     */
    public final void setupDisappearingGroupsList() {
        disappearingGroupsAdapter = new ConversationListAdapter(requireContext(), new ArrayList<>(0), this,
                new ConversationAdapterType.Disappearing());
        rvDisappearingGroup.setAdapter(disappearingGroupsAdapter);
        // The third argument false keeps normal left-to-right order for the horizontal strip.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        rvDisappearingGroup.setLayoutManager(linearLayoutManager);
        rvDisappearingGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last item is visible: with 20 items and last visible position 19,
                // 19 + 1 equals 20 and the next page is requested.
                if (recyclerView.getLayoutManager() != null
                        && (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1)
                        == rvDisappearingGroup.getAdapter().getItemCount()) {
                    // The loading flag stops repeated scroll callbacks from starting parallel
                    // loads, and hasMoreDisappearing stops requests after the last page.
                    if (!presenter.isDisappearingLoading() && presenter.hasMoreDisappearing()) {
                        presenter.loadDisappearingGroups(false);
                    }
                }
            }
        });
    }

    /**
     * Builds the options sheet and wires the chat button; called only from setBottomSheetOptions
     * after the options list is stored.
     */
    public final void setupBottomSheet() {
        // Guard keeps a single dialog and a single button listener even if called again.
        if (bottomSheetDialog != null) {
            return;
        }

        bottomSheetDialog = new BottomSheetDialog(requireActivity());

        View sheetView = requireActivity().getLayoutInflater().inflate(R.layout.layout_bottom_sheet_options, null, false);

        RecyclerView rvBottomSheetOptions = sheetView.findViewById(R.id.rvBottomSheetOptions);

        rvBottomSheetOptions.setLayoutManager(new LinearLayoutManager(requireContext()));

        // The adapter receives the stored option list; a click opens the option's deeplink and
        // closes the sheet, while an option without a deeplink leaves the sheet open.
        rvBottomSheetOptions.setAdapter(new BottomSheetOptionsAdapter(bottomSheetOptions,
                new BottomSheetOptionsAdapter.OptionClickListener() {
                    @Override
                    public void onOptionClicked(DeeplinkModel deeplink) {
                        if (deeplink != null) {
                            DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), deeplink, null);
                            bottomSheetDialog.dismiss();
                        }
                    }
                }));

        TextView tvCancel = sheetView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.setContentView(sheetView);

        // A tap first asks the chat navigator for a new-chat screen, logs any exception, and then
        // shows the options sheet in either case.
        fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ChatNavigator navigator = ChatNavigator.INSTANCE;
                    navigator.openChatScreen(requireContext(), navigator.getNewChatType(), null, null);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
                bottomSheetDialog.show();
            }
        });
    }

    /**
     * Called by all three adapters when a conversation is tapped.
     */
    @Override
    public void onConversationClicked(Conversation conversation) {

        // Student users are sent through the chat navigator first; the permission check below then
        // runs for every user type.
        if (presenter.isStudentUser()) {
            try {
                ChatNavigator navigator = ChatNavigator.INSTANCE;
                navigator.openChatScreen(requireContext(), navigator.getExistingChatType(),
                        conversation.getConversationSource(), conversation.getConversationId());
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }

        // The chat window is opened only when both storage and camera permission are already held;
        // otherwise the missing ones are requested with code 1.
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && hasPermission("android.permission.CAMERA")) {
            // Stored before launching so socket "add" events for this conversation can be handled
            // with it while the window is open.
            selectedConversationId = conversation.getConversationId();
            Intent i = new Intent(getHostContext(), ChatWindowActivity.class);
            i.putExtra("Conversation_Parcel", conversation);
            // isOnline() is an int here; only the value 1 is passed as online.
            i.putExtra("PARAM_IS_ONLINE", conversation.isOnline() == 1);
            DbParticipant participant = new DbParticipant();
            participant.setImageUrl(conversation.getConversationImage());
            participant.setName(conversation.getConversationName());
            i.putExtra("Participant_Parcel", participant);
            i.putExtra("PARAM_CONVERSATION_ID", conversation.getConversationId());
            // Request code 6022 is matched in onActivityResult to refresh the conversation after
            // the window closes.
            startActivityForResult(i, 6022);
        } else {
            // The presenter filters the two permissions down to those not granted; the result for
            // code 1 arrives in onPermissionResult.
            requestPermissionsSafely(1, presenter.getMissingPermissions("android.permission.CAMERA",
                    "android.permission.WRITE_EXTERNAL_STORAGE"));
        }
    }

    /**
     * Ignored until the main adapter exists and when no conversation is given.
     */
    @Override
    public void onConversationUpdated(Conversation conversation) {
        if (conversationsAdapter != null) {
            if (conversation != null)
                conversationsAdapter.updateConversation(conversation);
        }
    }

    /**
     * Only request code 1, the chat permissions request, is handled; a denial shows a toast and
     * nothing is retried.
     */
    @Override
    public void onPermissionResult(int requestCode, boolean isPermissionGranted) {
        switch (requestCode) {
            case 1: {
                if (!isPermissionGranted) {
                    showToast("Camera and Storage permission required for Chat functionality !!");
                }
            }
            break;
        }
    }

    /**
     * Type 2 never shows the help video, so the row keeps its layout visibility.
     */
    public final void setupHelpVideo() {
        if (conversationType == 2) {
            return;
        }

        // With no help video list from the presenter, the row is neither shown, hidden nor given a
        // click listener.
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData videoData : presenter.getHelpVideos()) {
                // Takes the first video whose type matches the chat help type and stops; a null
                // type would throw here.
                if (videoData != null && videoData.getType().equals(AppConstants.HelpVideoType.CHAT.getValue())) {
                    this.helpVideo = videoData;
                    break;
                }
            }

            // The row is visible only for student users with a matching video; everyone else gets
            // it hidden.
            if (helpVideo != null && presenter.isStudentUser()) {
                this.ll_help_videos.setVisibility(View.VISIBLE);
                TextView tvText = ll_help_videos.findViewById(R.id.tv_help_text);
                tvText.setText(helpVideo.getButtonText());
            } else {
                this.ll_help_videos.setVisibility(View.GONE);
            }

            // The listener is set even when the row is hidden, and it opens whatever helpVideo
            // holds at click time.
            this.ll_help_videos.setOnClickListener(view -> onHelpVideoClicked(view));
        }
    }

    private void onHelpVideoClicked(View view) {
        DeeplinkHandler.DeeplinkNavigator.openHelpVideo(getActivity(), helpVideo);
    }

    /**
     * Builds the horizontal un-replied strip with the same Disappearing adapter type as the groups
     * strip; onUnRepliedLoaded fills it.
     */
    public final void setupUnRepliedList() {
        unRepliedAdapter = new ConversationListAdapter(requireContext(), new ArrayList<>(0), this,
                new ConversationAdapterType.Disappearing());
        rvUnRepliedConversations.setAdapter(unRepliedAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        rvUnRepliedConversations.setLayoutManager(linearLayoutManager);
        rvUnRepliedConversations.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() != null
                        && (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1)
                        == rvUnRepliedConversations.getAdapter().getItemCount()) {
                    // Same end-of-list check as the other strips: the next page is requested only
                    // when no load is running and the presenter reports more pages.
                    if (!presenter.isUnRepliedLoading() && presenter.hasMoreUnReplied()) {
                        presenter.loadUnRepliedConversations(false);
                    }
                }
            }
        });
    }

    /**
     * Called by the presenter for each page of un-replied conversations.
     */
    @Override
    public void onUnRepliedLoaded(boolean isFromFirstPage, ArrayList<Conversation> unRepliedItems, String title) {
        // Cleared first so the scroll listener may ask for the next page.
        presenter.setUnRepliedLoading(false);
        if (isFromFirstPage) {
            unRepliedAdapter.clearItems();
        }
        // Items are passed to the adapter even when the list is empty, so an empty first page
        // leaves the strip empty after clearItems.
        unRepliedAdapter.setItems(unRepliedItems);

        if (!TextUtils.isEmpty(title)) {
            tvUnreadConversationTitle.setText(title);
        }
        // The whole container, title included, is hidden whenever the adapter holds zero items.
        if (unRepliedAdapter.getItemCount() == 0) {
            llUnRepliedConversationContainer.setVisibility(View.GONE);
        } else {
            llUnRepliedConversationContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the screen once the empty-state view is inflated; the adapters, search, help video
     * and socket subscription exist only after the non-guest branch here has run.
     */
    @Override
    public void onEmptyViewInflated(View view) {
        // Guests see the sign-up button and guest image, lose search and swipe-to-refresh, and get
        // no lists or socket subscription.
        if (presenter.isGuestUser()) {
            view.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
            view.findViewById(R.id.llMessagesHeader).setVisibility(View.GONE);
            view.findViewById(R.id.tvEmptyTitle).setVisibility(View.GONE);
            view.findViewById(R.id.bt_signup).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_nochat_common).setVisibility(View.GONE);
            view.findViewById(R.id.iv_nochat_guest).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bt_signup).setOnClickListener(view1 -> onSignUpClicked(view1));

            llSearchLayout.setVisibility(View.GONE);
            swipe_refresh_layout.setEnabled(false);
        } else {
            // Non-students lose the subtitle; students on type 2 get the student-groups empty
            // texts; students on other types keep the layout defaults.
            if (!presenter.isStudentUser()) {
                view.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
            } else if (conversationType == 2) {
                ((TextView) view.findViewById(R.id.tvEmptyTitle)).setText("No student groups yet");
                ((TextView) view.findViewById(R.id.tv_sub_title)).setText("Students will be able to create study groups. They will not know that you can view these chats");
            }
            // Both strips are created before the main list so their adapters exist when presenter
            // callbacks or socket events reach them.
            setupUnRepliedList();
            setupDisappearingGroupsList();
            recyclerViewConversations.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerViewConversations.setLayoutManager(linearLayoutManager);
            // The main list uses the Default adapter type with a vertical layout, unlike the two
            // horizontal strips.
            conversationsAdapter = new ConversationListAdapter(requireActivity(), new ArrayList<>(), this,
                    new ConversationAdapterType.Default());
            recyclerViewConversations.setAdapter(conversationsAdapter);
            recyclerViewConversations.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // At the end of the main list the next page is requested with the search
                    // view's current query, so paging stays within the active search.
                    if (recyclerView.getLayoutManager() != null
                            && (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1)
                            == recyclerViewConversations.getAdapter().getItemCount()) {
                        if (!presenter.isConversationsLoading() && presenter.hasMoreConversations()) {
                            presenter.loadConversations(false, svBatches.getQuery().toString());
                        }
                    }
                }
            });

            // The swipe shows its spinner before calling this listener, so it is hidden first to
            // let refreshConversations pass its isRefreshing check.
            swipe_refresh_layout.setOnRefreshListener(() -> { hideSwipeLoader(); refreshConversations(); });

            setupSearch();
            setupHelpVideo();

            // The subscription goes into the same disposable set as the search stream, so
            // onDestroy or the next initViews ends both.
            disposables.add(((ValmeraApplication) requireActivity().getApplicationContext()).getSocketEventRxBus().toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseSocketEvent>() {
                        @Override
                        public void accept(BaseSocketEvent baseSocketEvent) {

                            // Each instanceof check is independent, so an event of several
                            // matching types is handled by each matching branch.
                            if (baseSocketEvent instanceof ConversationSocketEvent) {
                                ConversationSocketEvent conversationSocketEvent = (ConversationSocketEvent) baseSocketEvent;
                                processConversationEvent(conversationSocketEvent);
                            }

                            if (baseSocketEvent instanceof TypingSocketEvent) {
                                TypingSocketEvent typingSocketEvent = (TypingSocketEvent) baseSocketEvent;
                                processTypingEvent(typingSocketEvent);
                            }

                            if (baseSocketEvent instanceof OnlineOfflineSocketEvent) {
                                OnlineOfflineSocketEvent onlineOfflineSocketEvent = (OnlineOfflineSocketEvent) baseSocketEvent;
                                processOnlineOfflineEvent(onlineOfflineSocketEvent);
                            }

                            if (baseSocketEvent instanceof ConversationEvent) {
                                // The list is refreshed after a 1 s delay; the group screen
                                // opens the new group's chat window itself.
                                mainHandler.postDelayed(ChatsListFragment.this::refreshConversations, 1000);
                                showToast("Group created successfully!");
                            }

                            // New messages update only the main list, not the two strips.
                            if (baseSocketEvent instanceof MessageSocketEvent) {
                                processMessageEvent((MessageSocketEvent) baseSocketEvent);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // After onError the subscription ends under RxJava rules, so later
                            // socket events reach this fragment only after the view is rebuilt.
                            Log.d(TAG, throwable.getMessage());
                        }
                    }));
            // Created on the thread running this callback, so it uses that thread's looper.
            handler = new Handler();

            // A fragment created to do API work but not yet visible loads its data here instead of
            // waiting for focus.
            if (performApiWork && !isUserVisible()) {
                refreshOnFocus();
            }
        }
    }

    /**
     * Reloads the first page of all three lists with an empty query, without the visibility and
     * spinner checks of refreshConversations.
     */
    public void reloadFirstPage() {
        if (presenter != null) {
            presenter.loadConversations(true, "");
            presenter.loadUnRepliedConversations(true);
            presenter.loadDisappearingGroups(true);
        }
    }

    /**
     * Does nothing before injection; the three first-page loads run only while the fragment is not
     * visible, and requestLoad(true) runs whenever the presenter exists.
     */
    @Override
    public void refreshOnFocus() {
        p_2.e("SCREEN_CHATS");
        if (presenter == null) {
            return;
        }
        if (!isUserVisible()) {
            presenter.loadConversations(true, "");
            presenter.loadUnRepliedConversations(true);
            presenter.loadDisappearingGroups(true);
        }
        requestLoad(true);
    }

    public void clearSelection() {

    }

    /**
     * An empty title leaves the current header unchanged; a non-empty one also makes a hidden
     * header visible.
     */
    @Override
    public void setHeaderTitle(String headerTitle) {
        if (!TextUtils.isEmpty(headerTitle)) {
            if (tvHeaderTitle.getVisibility() == View.GONE) {
                tvHeaderTitle.setVisibility(View.VISIBLE);
            }
            tvHeaderTitle.setText(headerTitle);
        }
    }

    /**
     * Logs the tap as an analytics action before opening registration.
     */
    private void onSignUpClicked(View view) {
        logAnalyticsAction("Sign up button click");
        openRegistration();
    }

    /**
     * Opens the login and registration screen through a deeplink built here, passing the guest
     * user type value.
     */
    public final void openRegistration() {
        DeeplinkModel deeplinkModel = new DeeplinkModel();
        deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
        deeplinkModel.setParamOne("level_0");
        DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), deeplinkModel, AppConstants.UserType2.GUEST.getValue());
    }

    /**
     * A tap on the search label expands the search view and hides the label; taps while it is
     * already expanded do nothing.
     */
    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        if (svBatches.isIconified()) {
            tvSearch.setVisibility(View.GONE);
            svBatches.setIconified(false);
        }
    }

    // True when the layout exists and is currently refreshing.
    public boolean isRefreshing() {
        return swipe_refresh_layout != null && swipe_refresh_layout.isRefreshing();
    }

    /**
     * Shows the no-chat layout for true and hides it for false; callers pass the main adapter's
     * count check.
     */
    public void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            ll_no_chat.setVisibility(View.VISIBLE);
        } else {
            ll_no_chat.setVisibility(View.GONE);
        }
    }

    public final void refreshConversations() {
        // Runs only while visible and while no refresh is showing its spinner. A swipe shows the
        // spinner before calling its listener, so the listener hides it first; the load shows it
        // again. Collapsing the search view drops the typed query to match the empty-query load.
        if (isUserVisible() && !isRefreshing()) {
            presenter.loadConversations(true, "");
            presenter.loadUnRepliedConversations(true);
            presenter.loadDisappearingGroups(true);
            if (svBatches != null) {
                svBatches.setIconified(true);
            }
        }
    }

    /**
     * Code 169 with RESULT_OK reloads the first page using the current search query.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 169:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.loadConversations(true, svBatches.getQuery().toString());
                }
                break;

            // Returning from the chat window opened in onConversationClicked; a cancelled result
            // changes nothing.
            case 6022:
                if (resultCode == Activity.RESULT_OK) {
                    // The presence of the update extra decides between refreshing one conversation
                    // and reloading the whole first page.
                    if (data != null && data.hasExtra("EXT_TO_UPDATE_CONVERSTAION")) {
                        // A missing id falls back to -1, which is passed to the presenter as is.
                        int conversationId = data.getIntExtra("PARAM_CONVERSATION_ID", -1);
                        presenter.updateConversation(conversationId);
                    } else {
                        presenter.loadConversations(true, svBatches.getQuery().toString());
                    }
                }
                break;
        }
    }

    /**
     * Disposing before detachView stops socket and search callbacks from reaching the presenter
     * after it lets go of the view.
     */
    @Override
    public void onDestroy() {
        if (disposables != null && !disposables.isDisposed())
            disposables.dispose();

        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    /**
     * Guests return before any loading; onResume reloads only the two strips, not the main list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter.isGuestUser())
            return;

        // The home tab query forwarding is installed only when this fragment is visible and the
        // host reports the home tab as selected.
        if (isUserVisible() && listener.isHomeTabSelected())
            registerHomeTabListener();

        // Reset because any chat window opened from here has closed by the time the fragment
        // resumes.
        selectedConversationId = 0;
        presenter.loadUnRepliedConversations(true);
        presenter.loadDisappearingGroups(true);

        // Rebuilt on each resume and given the current user id and type before any analytics event
        // is logged.
        chatAnalytics = new ChatAnalytics(requireActivity());
        chatAnalytics.setUserProperties(presenter.getUserId(), presenter.getUserType());
    }

    /**
     * Wires the search view; called once from the non-guest setup.
     */
    public final void setupSearch() {
        // Paints the search plate white with the deprecated getColor(int) overload, which uses the
        // fragment's resources.
        svBatches.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));

        svBatches.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer.MAX_VALUE removes the width cap so the expanded search fills the row.
                svBatches.setMaxWidth(Integer.MAX_VALUE);
                tvSearch.setVisibility(View.GONE);
            }
        });

        svBatches.setOnCloseListener(() -> {
            tvSearch.setVisibility(View.VISIBLE);
            // Returning false lets the search view carry out its default close behaviour after the
            // label is shown again.
            return false;
        });

        svBatches.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit handling to the search view; searching already
                // happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing to an empty string, goes through the 750 ms
                // debounce before a first-page load.
                searchSubject.onNext(newText);
                return true;
            }
        });
    }

    /**
     * Updates online status in the un-replied strip and the main list, not in the
     * disappearing-groups strip.
     */
    public final void processOnlineOfflineEvent(OnlineOfflineSocketEvent e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                unRepliedAdapter.onOnlineOfflineEvent(e);
                conversationsAdapter.onOnlineOfflineEvent(e);
            }
        });
    }

    /**
     * Shows the typing state now and clears it after three seconds without a newer event.
     */
    public final void processTypingEvent(TypingSocketEvent e) {
        // Example: an event at 0 s schedules a clear at 3 s; another at 2 s removes that clear and
        // schedules one at 5 s, so the typing state stays on until 5 s.
        mainHandler.post(() -> onTypingEvent(e));
        mainHandler.removeCallbacks(typingTimerTask);
        typingTimerTask.setEvent(e);
        mainHandler.postDelayed(typingTimerTask, 3000);
    }

    /**
     * Posted to the main handler, so the main adapter must exist when the runnable runs.
     */
    public final void processMessageEvent(MessageSocketEvent e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                conversationsAdapter.onMessageEvent(e);
            }
        });
    }

    /**
     * Marks typing for the event's conversation in the main list only.
     */
    private void onTypingEvent(TypingSocketEvent e) {
        conversationsAdapter.setTyping(e, true);
    }

    /**
     * A null or empty list hides the chat button; a non-empty list shows it and, only the first
     * time, copies the list and builds the sheet.
     */
    @Override
    public void setBottomSheetOptions(ArrayList<BottomSheetOption> bottomSheetOptions) {
        if (bottomSheetOptions != null && bottomSheetOptions.size() > 0) {
            fabChat.show();
            if (this.bottomSheetOptions == null) {
                this.bottomSheetOptions = new ArrayList<>(bottomSheetOptions);
                setupBottomSheet();
            }
        } else {
            fabChat.hide();
        }
    }

    /**
     * Applies added, permission-changed and deleted conversations from the socket to the lists.
     */
    public final void processConversationEvent(ConversationSocketEvent conversationSocketEvent) {
        // The three type checks are separate and case-insensitive, so "Add", "ADD" and "add" are
        // handled alike; an empty type matches none.
        if (!TextUtils.isEmpty(conversationSocketEvent.getType()) && conversationSocketEvent.getType().equalsIgnoreCase("add")) {
            if (conversationSocketEvent.getConversation() != null) {
                mainHandler.post(new Runnable() {
                    public void run() {

                        // When the current user wrote the last message, the unread count is zeroed
                        // before the conversation is added.
                        if (conversationSocketEvent.getConversation().getLastMessageDetails().getLastMessageCreatedBy() == presenter.getCurrentUser().getId()) {
                            conversationSocketEvent.getConversation().setUnreadMessageCount(0);
                        }

                        // The selected id goes along so the adapter can treat the conversation
                        // that is open in the chat window accordingly.
                        conversationsAdapter.addConversation(conversationSocketEvent.getConversation(), selectedConversationId);
                        chatAnalytics.logReceiveEvent(conversationSocketEvent.getConversation().getConversationId(),
                                conversationSocketEvent.getConversation().getLastMessageDetails().getLastMessageId(), "receive");
                        // A newly added conversation hides the empty view once the list holds at
                        // least one item.
                        updateEmptyState(conversationsAdapter.getItemCount() <= 0);
                    }
                });
            }
        }

        // A permissions change replaces the matching conversation in the main list and re-checks
        // the empty state.
        if (!TextUtils.isEmpty(conversationSocketEvent.getType()) &&
                conversationSocketEvent.getType().equalsIgnoreCase("permissions")) {
            if (conversationSocketEvent.getConversation() != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        conversationsAdapter.updateConversation(conversationSocketEvent.getConversation());
                        if (conversationsAdapter.getItemCount() <= 0) {
                            updateEmptyState(true);
                        } else {
                            updateEmptyState(false);
                        }
                    }
                });
            }
        }

        // Deletion uses only the event's conversation id, so it is applied even when the event
        // carries no conversation object.
        if (!TextUtils.isEmpty(conversationSocketEvent.getType()) &&
                conversationSocketEvent.getType().equalsIgnoreCase("delete")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removes the conversation from the un-replied strip and the main list; the
                    // disappearing-groups strip is not touched.
                    unRepliedAdapter.removeConversation(conversationSocketEvent.getConversationId());
                    conversationsAdapter.removeConversation(conversationSocketEvent.getConversationId());
                }
            });
        }
    }


    /**
     * Called by the presenter for each page of disappearing groups.
     */
    @Override
    public void onDisappearingLoaded(boolean isFromFirstPage, ArrayList<Conversation> items, String title) {
        // Cleared before the update so the strip's scroll listener can request the next page.
        presenter.setDisappearingLoading(false);

        if (isFromFirstPage) {
            disappearingGroupsAdapter.clearItems();
        }

        if (!TextUtils.isEmpty(title)) {
            tvDisappearingGroupTitle.setText(title);
        }

        // Items are added after the title is set; a first page clears the old items before this
        // call.
        disappearingGroupsAdapter.setItems(items);

        // With zero items the whole container, title included, is hidden.
        if (disappearingGroupsAdapter.getItemCount() == 0) {
            llDisappearingGroupsContainer.setVisibility(View.GONE);
        } else {
            llDisappearingGroupsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a single-entry map with the action under "ACTION"; any exception, such as
     * requireContext failing when detached, is logged instead of thrown.
     */
    public final void logAnalyticsAction(String action) {
        try {
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("ACTION", action);

            ChatNavigator chatNavigator = ChatNavigator.INSTANCE;
            chatNavigator.trackEvent(eventMap, this.requireContext());
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Implemented by the host activity; onResume asks it whether the home tab is selected before
     * installing the query forwarding.
     */
    public interface OnFragmentInteractionListener {
        boolean isHomeTabSelected();
    }

    /**
     * Posted through the main handler as a Runnable, which TimerTask implements; no Timer
     * schedules it here.
     */
    public class TypingTimerTask extends TimerTask {

        /**
         * Holds one event, so the pending clear always targets the event set last.
         */
        public TypingSocketEvent event;

        public void setEvent(TypingSocketEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            // Turns typing off for the stored event in the main list three seconds after the
            // latest typing event.
            conversationsAdapter.setTyping(event, false);
        }
    }

}
