/*
 * Shows one batch's tests in a list, with text search, paged loading, two pull-to-refresh layouts
 * and, for students, a scoreboard and challenge card. onCreateView calls initViews, which binds
 * views, injects the presenter and attaches this view to it. onViewCreated then reads the
 * arguments written by newInstance, builds the adapter over presenter.getTestsList() and wires the
 * search and refresh listeners. The presenter reports back through showTests,
 * showTestsAndScoreboard and the refreshing methods. Returning from any launched test screen, or a
 * BatchEvent from the application's event bus, resets the search and fetches the list again. The
 * host activity must implement FragmentInteractionListener, or onAttach throws.
 */
package co.valmera.app.ui.tutor.batchdetails.tests;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.CleverTapEventData;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity;
import co.valmera.kic.R;

import com.google.android.material.appbar.AppBarLayout;

import shared.app.core.data.analytics.EventTracker;
import core.app.main.data.analytics.EventTracker2;
import co.valmera.app.ui.base.BaseFragment;
import app.core.main.ui.common.sharing.ResourceActionsListener;
import app.core.main.ui.common.sharing.dialog.ShareDialog;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog;
import core.app.main.ui.tutor.batch.tests.BasePresenter;
import core.app.main.ui.tutor.batch.tests.BatchTestItem;
import core.app.main.ui.tutor.batch.tests.BatchTestsAdapter;
import core.app.main.ui.tutor.batch.tests.BatchTestsView;
import core.app.main.ui.tutor.batch.tests.TestsListener;
import co.valmera.app.utils.AppConstants;
import app.shared.core.utils.DeeplinkHandler;
import shared.app.core.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;
import app.shared.core.utils.events.BatchCodeEvent;
import app.shared.core.utils.events.BatchEvent;
import app.shared.core.data.analytics.tracking.AnalyticsTracker;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import q.a.c_2;

public class BatchDetailsTestsFragment extends BaseFragment implements BatchTestsView, AppBarLayout.OnOffsetChangedListener, TestsListener, ResourceActionsListener {
    public static final String TAG = BatchDetailsTestsFragment.class.getSimpleName();

    /**
     * Injected in initViews, so it is null until onCreateView has run, and onRefresh and onDestroy
     * check it for null.
     */
    @Inject
    public BasePresenter<BatchTestsView> presenter;

    /**
     * Set from the host context in onAttach and cleared in onDestroy. onTestClick and
     * showAssignTestDialog read it without a null check, so they rely on the fragment being
     * attached.
     */
    public FragmentInteractionListener listener;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.rv_tests)
    public RecyclerView rv_tests;

    @BindView(R.id.ll_no_tests)
    public View ll_no_tests;

    @BindView(R.id.cl_header)
    public CoordinatorLayout cl_header;

    @BindView(R.id.btn_add_test)
    public Button btn_add_test;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    @BindView(R.id.ll_win_card)
    public CardView ll_win_card;

    @BindView(R.id.ll_challenges)
    public LinearLayout ll_challenges;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    @BindView(R.id.tv_challenges)
    public TextView tv_challenges;

    @BindView(R.id.iv_winning_points)
    public ImageView ivWinCardPoints;

    @BindView(R.id.tv_win_section)
    public TextView tvWinCardPoints;

    @BindView(R.id.iv_price_tag)
    public ImageView ivPoints;

    @BindView(R.id.iv_bottom_points)
    public ImageView ivBottomPoints;

    @BindView(R.id.iv_rank)
    public ImageView ivRank;

    @BindView(R.id.iv_next)
    public ImageView ivNext;

    @BindView(R.id.tv_rank)
    public TextView tvRank;

    @BindView(R.id.text_rank)
    public TextView textRank;

    @BindView(R.id.tv_points_pp)
    public TextView tvPoints;

    @BindView(R.id.text_points)
    public TextView textPoints;

    @BindView(R.id.rl_background_image)
    public RelativeLayout rlBackgroundImage;

    @BindView(R.id.tv_scoreboard)
    public TextView tvScoreboard;

    @BindView(R.id.tv_winner)
    public TextView tvWinPoints;

    @BindView(R.id.rl_win_points)
    public RelativeLayout rlWinPoints;

    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.ll_item_batch_test_header)
    public LinearLayout ll_item_batch_test_header;

    @BindView(R.id.tv_empty_sub_msg)
    public TextView tv_empty_sub_msg;

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;

    @Inject
    public AnalyticsTracker analyticsTracker;

    /**
     * Set when a non-blank query is sent to the presenter. showTests uses it once, on the next
     * result for a non-empty query, to jump back to the first row.
     */
    public boolean scrollToTopPending = false;

    @BindView(R.id.rl_tests_present)
    public RelativeLayout rl_tests_present;

    @BindView(R.id.ll_upper_data)
    public LinearLayout ll_upper_data;

    /**
     * Second refresh layout, around the list itself. updateTestsVisibility enables one of the two
     * layouts and disables the other, and showRefreshing and isNotRefreshing act on whichever is
     * enabled.
     */
    @BindView(R.id.rv_swipe_refresh)
    public SwipeRefreshLayout rv_swipe_refresh;

    /**
     * Filled from the arguments in onViewCreated or by setBatch. handleEvent can replace its batch
     * code, and later fetches then use the new code.
     */
    public BatchBaseModel batch;
    public BatchTestsAdapter adapter;
    public BatchCoownerSettings coownerSettings;
    /**
     * Holds the event-bus subscription so that subscribeEvents and onDestroy can dispose it.
     */
    public Disposable disposable;

    /**
     * First help video of the assign-test type found by setupHelpVideo; it is opened when the help
     * section is tapped.
     */
    public HelpVideoData helpVideo = null;
    /**
     * Decides whether the add button opens the create-test screen or the no-students dialog.
     * showTestsAndScoreboard sets it from the presenter's assigned test count.
     */
    public Boolean canAssignTest = Boolean.TRUE;

    public boolean clearingSearch = false;


    public BatchDetailsTestsFragment() {
    }

    /**
     * Subscribes handleEvent to the event stream of the application's chat event bus, so the
     * Activity's application context must be ValmeraApplication.
     */
    public final void subscribeEvents() {
        // An earlier live subscription is disposed first, so calling this twice does not leave two
        // subscriptions that would each refresh the list on one event.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = new CompositeDisposable();
        disposable = ((ValmeraApplication) requireActivity().getApplicationContext()).getChatEventBus().getEvents().subscribe(o -> handleEvent(o));
    }

    public final void scrollToTop() {
        rv_tests.scrollToPosition(0);
    }

    @Override
    public void hideRefreshing() {
        swipe_refresh_layout.setRefreshing(false);
        rv_swipe_refresh.setRefreshing(false);
    }

    @Override
    public boolean isStudent() {
        return presenter.isStudent();
    }

    @Override
    public void showTests(String query, boolean hasMore, List<? extends BatchTestItem> updatedTests) {
        if (TextUtils.isEmpty(query)) {
            adapter.submitList(updatedTests);
            ll_upper_data.setVisibility(View.VISIBLE);
        } else {
            if (hasMore) {
                adapter.submitList(updatedTests);
            } else {
                timber.log.Timber.d("Ignoring Update.(" + updatedTests.size() + ")\n" + updatedTests);
            }

            if (scrollToTopPending) {
                scrollToTopPending = false;
                scrollToTop();
            }

            // The empty state and header follow the size of the result even when the list itself
            // was not replaced. A query with no matches therefore hides the add actions and the
            // header.
            if (updatedTests.size() == 0) {
                setActionVisibility(false);
                ll_no_tests.setVisibility(View.VISIBLE);
                cl_header.setVisibility(View.GONE);
            } else {
                ll_upper_data.setVisibility(View.GONE);
                ll_no_tests.setVisibility(View.GONE);
                cl_header.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showRefreshing() {
        if (swipe_refresh_layout.isEnabled()) {
            swipe_refresh_layout.setRefreshing(true);
        } else {
            rv_swipe_refresh.setRefreshing(true);
        }
    }

    public void setBatch(BatchBaseModel batch) {
        this.batch = batch;
    }

    /**
     * Does nothing for non-students. A null summary hides the challenges title and section, and a
     * null footerCard hides the win card. When the summary is present but its scoreboard card is
     * null, the title is shown and the card views keep whatever they held before. The fixed color
     * strings are passed to applyTextColor together with the server-supplied colors.
     */
    public final void bindScoreboard(ScoreBoardSummary scoreboardSummary, FooterCard footerCard) {
        if (presenter.isStudent()) {
            if (scoreboardSummary != null) {
                tv_challenges.setVisibility(View.VISIBLE);
                ll_challenges.setVisibility(View.VISIBLE);
                tv_challenges.setText(scoreboardSummary.getTitle());
                ScoreBoardCard scoreboardCard = scoreboardSummary.getScoreboardCard();
                if (scoreboardCard != null) {
                    ImageLoader.loadImage(ivRank, scoreboardCard.getInfo().getIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_rank));
                    tvRank.setText(scoreboardCard.getInfo().getSubHeading());
                    textRank.setText(scoreboardCard.getInfo().getHeading());

                    ImageLoader.loadImage(ivPoints, scoreboardCard.getInfo2().getIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_price_cut));
                    tvPoints.setText(scoreboardCard.getInfo2().getSubHeading());
                    textPoints.setText(scoreboardCard.getInfo2().getHeading());

                    ImageLoader.loadBackgroundImage(rlBackgroundImage, scoreboardCard.getBackgroundUrl());

                    tvScoreboard.setText(scoreboardCard.getCta().getText());
                    ImageLoader.applyTextColor(tvScoreboard, scoreboardCard.getCta().getTextColor(), "#009AE0");
                    // Each click handler captures this scoreboardCard, so a later bindScoreboard
                    // call replaces the listener rather than adding a second one. A click is
                    // always tracked, but it navigates only when a deeplink is present.
                    tvScoreboard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackBatchEvent("Scoreboard click", batch);
                            if (scoreboardCard.getCta().getDeeplink() != null) {
                                DeeplinkModel deeplink = scoreboardCard.getCta().getDeeplink();
                                DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), deeplink, null);
                            }
                        }
                    });

                    // The footer row inside the scoreboard card is shown only when the card has a
                    // footer, and hidden otherwise so that an old footer does not linger.
                    if (scoreboardCard.getFooter() != null) {
                        rlWinPoints.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(ivBottomPoints, scoreboardCard.getFooter().getLeftIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_flag_circle));
                        ImageLoader.loadImage(ivNext, scoreboardCard.getFooter().getRightIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_navigate_next_black));
                        tvWinPoints.setText(scoreboardCard.getFooter().getText());
                        ImageLoader.applyTextColor(tvWinPoints, scoreboardCard.getFooter().getTextColor(), "#000000");
                        rlWinPoints.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                trackBatchEvent("View all challenges click", batch);
                                if (scoreboardCard.getFooter().getDeeplink() != null) {
                                    DeeplinkModel deeplink = scoreboardCard.getFooter().getDeeplink();
                                    DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), deeplink, null);
                                }
                            }
                        });
                    } else {
                        rlWinPoints.setVisibility(View.GONE);
                    }
                }
            } else {
                tv_challenges.setVisibility(View.GONE);
                ll_challenges.setVisibility(View.GONE);
            }

            // The win card below the scoreboard is bound separately from the scoreboard card and
            // opens its own deeplink in the same way.
            if (footerCard != null) {
                ll_win_card.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(ivWinCardPoints, footerCard.getLeftIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_navigate_next_black));
                tvWinCardPoints.setText(footerCard.getText());
                ImageLoader.applyTextColor(tvWinCardPoints, footerCard.getTextColor(), "#000000");
                ll_win_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackBatchEvent("View all challenges click", batch);
                        if (footerCard.getDeeplink() != null) {
                            DeeplinkModel deeplink = footerCard.getDeeplink();
                            DeeplinkHandler.DeeplinkNavigator.openDeeplink(requireContext(), deeplink, null);
                        }
                    }
                });
            } else {
                ll_win_card.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public c_2[] getPermissions(String... permissions) {
        return presenter.getPermissions(permissions);
    }

    /**
     * The order matters: views must be bound before the presenter is attached, and injection must
     * come before presenter.onAttach, which would fail on a null presenter.
     */
    public final void initViews(View view) {
        bindViews(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        setupRootView((ViewGroup) view);
    }

    @Override
    public void onTestClick(TestBaseModel test) {
        try {
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("batchId", batch.getBatchId());
            attributes.put("batchCode", batch.getBatchCode());
            attributes.put("testId", test.getBatchTestId());
            attributes.put("testName", test.getTestName());
            attributes.put("actionType", "VIEW");

            EventTracker2.tracker.trackTestAction(requireContext(), attributes);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        // Users who can manage tests, in a host that allows creating tests, go to the tutor
        // performance screen, but only with owner or co-owner test permission. Other users go to
        // the student performance screen for a test with date type 2, or for an attempted online
        // or practice test. Otherwise the tap does nothing.
        if (presenter.canManageTests() && listener.canCreateTest()) {
            if (hasAccess()) {
                if (test.getTestType() == AppConstants.TestType.Practice.getValue()) {
                    trackBatchEvent("DPP clicked", batch);
                }
                openTestPerformanceActivity(test, true);
            } else {
                showErrorMessage(R.string.faculty_access_error);
            }
        } else if (test.getTestDateType() == 2) {
            openTestPerformance(test, false);
        } else if (test.getTestType() == AppConstants.TestType.Online.getValue() || test.getTestType() == AppConstants.TestType.Practice.getValue()) {
            if (test.getIsAttempted() == AppConstants.YesNo.YES.getValue()) {
                openTestPerformance(test, true);
            }
        }
    }

    /**
     * With tests present, only the list's refresh layout is enabled. With none, only the top one
     * is enabled, and the add actions appear only for users who can manage tests.
     */
    public final void updateTestsVisibility(int testSize) {
        if (testSize > 0) {
            cl_header.setVisibility(View.VISIBLE);
            ll_no_tests.setVisibility(View.GONE);
            rl_tests_present.setVisibility(View.VISIBLE);
            swipe_refresh_layout.setEnabled(false);
            rv_swipe_refresh.setEnabled(true);
        } else {
            ll_no_tests.setVisibility(View.VISIBLE);
            setActionVisibility(presenter.canManageTests());
            swipe_refresh_layout.setEnabled(true);
            rv_swipe_refresh.setEnabled(false);
            rl_tests_present.setVisibility(View.GONE);
        }
    }

    @Override
    public OrganizationDetails getOrganizationDetails() {
        return presenter.getOrganizationDetails();
    }

    @Override
    public void onRefresh() {
        if (presenter != null && batch != null) {
            presenter.fetchTests(batch.getBatchCode());
            setLoaded(true);
        }
    }

    /**
     * These argument keys must match the ones read back in onViewCreated.
     */
    public static BatchDetailsTestsFragment newInstance(BatchBaseModel batch, BatchCoownerSettings coownerSettings) {
        Bundle args = new Bundle();
        args.putParcelable("param_batch_details", batch);
        args.putParcelable("param_coowner_settings", coownerSettings);
        BatchDetailsTestsFragment fragment = new BatchDetailsTestsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showTestsAndScoreboard(List<? extends BatchTestItem> tests, int assignedTestCount, ScoreBoardSummary scoreboard, FooterCard footer) {
        if (assignedTestCount != -1) {
            canAssignTest = assignedTestCount > 0;
        } else {
            canAssignTest = false;
        }

        adapter.submitList(tests);
        scrollToTop();
        updateTestsVisibility(tests.size());
        bindScoreboard(scoreboard, footer);
    }


    /**
     * ACTION, batchId and the screen name are always sent. The other batch fields are added only
     * when they are non-null and non-empty. Any exception, including one from a null batch, is
     * logged instead of being thrown into the click handler.
     */
    public final void trackBatchEvent(String event, BatchBaseModel batch) {
        try {
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("ACTION", event);
            attributes.put("batchId", batch.getBatchId());
            if (batch.getBatchCode() != null && !batch.getBatchCode().isEmpty())
                attributes.put("batchCode", batch.getBatchCode());
            if (batch.getName() != null && !batch.getName().isEmpty())
                attributes.put("batchName", batch.getName());
            if (batch.getCategoryName() != null && !batch.getCategoryName().isEmpty())
                attributes.put("batchCategory", batch.getCategoryName());
            if (batch.getSubjectName() != null && !batch.getSubjectName().isEmpty())
                attributes.put("batchSubject", batch.getSubjectName());
            if (batch.getCourseName() != null && !batch.getCourseName().isEmpty())
                attributes.put("batchCourse", batch.getCourseName());
            attributes.put("Screen name", "test_tab");
            EventTracker.INSTANCE.trackEvent(attributes, requireContext());
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    public final void setupSearch() {
        // Colors the inner plate of the appcompat SearchView white by looking it up by its
        // framework id.
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));

        search_view.setOnSearchClickListener(view -> onSearchOpened(view));

        search_view.setOnCloseListener(() -> onSearchClosed());

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchQuery) {
                // Returning false leaves submit to the SearchView's default handling. Searching is
                // driven entirely by onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchQuery) {
                // Blank or whitespace-only text counts as no query. The presenter's search is
                // cleared and its full list is shown again, unless resetSearch set clearingSearch,
                // in which case the flag is consumed and the list is left as it is.
                if (TextUtils.isEmpty(searchQuery) || searchQuery.trim().length() == 0) {
                    presenter.clearSearch();
                    if (!clearingSearch) {
                        adapter.submitList(presenter.getTestsList());
                        scrollToTop();
                    } else {
                        clearingSearch = false;
                    }

                    // The empty state is decided from the adapter's current count, because no
                    // presenter callback follows a cleared search.
                    if (adapter.getItemCount() == 0) {
                        cl_header.setVisibility(View.GONE);
                        ll_no_tests.setVisibility(View.VISIBLE);
                        setActionVisibility(presenter.canManageTests());
                    } else {
                        ll_upper_data.setVisibility(View.VISIBLE);
                        cl_header.setVisibility(View.VISIBLE);
                        ll_no_tests.setVisibility(View.GONE);
                    }
                } else {
                    // A non-blank query goes to the presenter, and its results arrive later
                    // through showTests, which then performs the pending scroll.
                    scrollToTopPending = true;
                    presenter.searchTests(batch.getBatchCode(), searchQuery);
                }
                return true;
            }
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        rv_swipe_refresh.setRefreshing(refreshing);
    }

    /**
     * Returning false lets the SearchView carry out its default close (clearing and collapsing)
     * after the placeholder text is shown again.
     */
    private boolean onSearchClosed() {
        tv_search.setVisibility(View.VISIBLE);
        return false;
    }

    private void onSearchOpened(View view) {
        tv_search.setVisibility(View.GONE);
    }

    /**
     * Pulling the top layout always drops the search first. The fetch runs only while the enabled
     * layout reports refreshing, which a swipe gesture sets before it calls the listener.
     */
    private void onSwipeRefresh() {
        resetSearch();

        if (isNotRefreshing()) {
            return;
        }

        presenter.fetchTests(batch.getBatchCode());
    }

    /**
     * Unlike onSwipeRefresh, this keeps the search: a live query is re-run, and otherwise the full
     * list is fetched.
     */
    private void onListRefresh() {
        if (isNotRefreshing()) {
            return;
        }

        String query = getSearchText();
        if (query == null) {
            presenter.fetchTests(batch.getBatchCode());
        } else {
            presenter.searchTests(batch.getBatchCode(), query);
        }
    }

    /**
     * Returns null for empty or whitespace-only text, and otherwise the text untrimmed: "  " gives
     * null, while " abc" gives " abc".
     */
    public final String getSearchText() {
        CharSequence query = search_view.getQuery();
        if (TextUtils.isEmpty(query) || query.toString().trim().length() == 0) {
            return null;
        }

        return query.toString();
    }

    /**
     * Owners pass without looking at coownerSettings. For anyone else, coownerSettings must be
     * non-null.
     */
    public final boolean hasAccess() {
        return (presenter.isOwner(batch.getOwnerId()) || coownerSettings.getTestPermission() == AppConstants.YesNo.YES.getValue());
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    @Override
    public void openTestLink(TestLinkModel.TestLink testLink, final TestBaseModel test) {
        if (testLink.getOnlineTestType() == AppConstants.OnlineTestType.PRO_PROFS.getValue()) {
            Intent intent = new Intent(getActivity(), WebTestActivity.class).putExtra("PARAM_TEST", test).putExtra("PARAM_URL", testLink.getUrl());
            startActivityForResult(intent, 1324);
        } else if (testLink.getIsNative() != null && testLink.getIsNative() != AppConstants.YesNo.YES.getValue()) {
            startActivityForResult(new Intent(getActivity(), CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", testLink.getUrl()), 101);
        } else {
            startActivity(new Intent(getActivity(), InstructionsActivity.class).putExtra("PARAM_TEST_ID", testLink.getTestId()).putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken()));
        }
    }

    /**
     * Uses request code 102, so the list is refetched whenever this screen returns, whatever its
     * result.
     */
    public final void openTestPerformance(TestBaseModel test, boolean isOngoing) {
        Intent intent = new Intent(getActivity(), StudentTestPerformanceActivity.class);
        intent.putExtra("param_test", test);
        intent.putExtra("param_batch_details", batch);
        intent.putExtra(StudentTestPerformanceActivity.EXTRA_IS_ONGOING, isOngoing);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onTestAttempt(TestBaseModel test) {
        try {
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("batchId", batch.getBatchId());
            attributes.put("batchCode", batch.getBatchCode());
            attributes.put("testId", test.getBatchTestId());
            attributes.put("testName", test.getTestName());
            attributes.put("actionType", "ATTEMPT");

            EventTracker2.tracker.trackTestAction(requireContext(), attributes);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        if (test.getTestType() == AppConstants.TestType.Online.getValue() || test.getTestType() == AppConstants.TestType.Practice.getValue()) {
            if (presenter.isStudent()) {
                if (test.getAttemptDeeplink() != null) {
                    // Each "{hash}" placeholder in the deeplink URL is replaced with the current
                    // user's hash; a URL without the placeholder is passed on unchanged.
                    String deeplinkUrl = test.getAttemptDeeplink().getParamOne();
                    if (deeplinkUrl != null && deeplinkUrl.contains("{hash}")) {
                        deeplinkUrl = deeplinkUrl.replace("{hash}", presenter.getUser().getHash());
                    }

                    Intent intent1 = new Intent(requireContext(), PeerChallengeWebViewActivity.class);
                    intent1.putExtra("PARAM_URL", deeplinkUrl);
                    intent1.putExtra("PARAM_TEST_NAME", test.getTestName());
                    intent1.putExtra("PARAM_TITLE", batch.getName());
                    startActivityForResult(intent1, 1231);
                } else {
                    presenter.startTest(test);
                }
            } else {
                showToast("Only Students can give a test !!");
            }
        }
    }

    public final boolean hasSearchQuery() {
        return (getSearchText() != null);
    }

    /**
     * Request code 777 makes onActivityResult refetch the list on return, whatever the result.
     */
    public final void openTestPerformanceActivity(TestBaseModel test, boolean isOngoing) {
        Intent intent = new Intent(getActivity(), TestPerformanceActivity.class);
        intent.putExtra("param_test", test);
        intent.putExtra("param_batch_details", batch);
        intent.putExtra("param_coowner_settings", coownerSettings);
        intent.putExtra("param_is_ongoing", isOngoing);
        startActivityForResult(intent, 777);
    }

    /**
     * Used after every returning activity and on each BatchEvent. The search is reset first so
     * that the full list, not a stale filter, is fetched.
     */
    public final void refreshTests() {
        resetSearch();
        presenter.fetchTests(batch.getBatchCode());
    }

    public final void resetSearch() {
        // Set before setQuery("") because clearing the text fires onQueryTextChange with an empty
        // string. The flag tells that callback to skip resubmitting the list and scrolling. The
        // callback clears the flag again, so it suppresses exactly one empty-text callback. An
        // empty query fires no callback, so the flag is set only when there is a query.
        clearingSearch = !TextUtils.isEmpty(search_view.getQuery());
        search_view.setQuery("", false);
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    @Override
    public void onViewCreated(View view) {
        batch = getArguments().getParcelable("param_batch_details");
        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        ll_item_batch_test_header.setVisibility(ViewUtils.toVisibility(presenter.canManageTests()));
        setActionVisibility(presenter.canManageTests());
        setupHelpVideo();

        adapter = new BatchTestsAdapter(presenter.getTestsList(), this);
        rv_tests.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_tests.setAdapter(adapter);
        rv_tests.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot scroll further down. The
                // next page is requested only when the list has also come to rest, and not on each
                // scroll frame.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The search state is recorded when the request is made. The callback handed
                    // to the presenter reports true when a query has since appeared or been
                    // cleared.
                    boolean hadSearch = hasSearchQuery();
                    presenter.loadMoreTests(batch.getBatchCode(), getSearchText(), () -> searchStateChanged(hadSearch));
                }
            }

            private Boolean searchStateChanged(boolean hadSearch) {
                return hasSearchQuery() != hadSearch;
            }
        });
        setupSearch();

        swipe_refresh_layout.setOnRefreshListener(() -> onSwipeRefresh());
        rv_swipe_refresh.setOnRefreshListener(() -> onListRefresh());

        subscribeEvents();
    }

    /**
     * The two checks are independent. A BatchEvent resets the search and refetches, while a
     * BatchCodeEvent only updates the stored code so that later fetches use it.
     */
    private void handleEvent(Object obj) throws Exception {
        if (obj instanceof BatchEvent) {
            refreshTests();
        }
        if (obj instanceof BatchCodeEvent) {
            batch.setBatchCode(((BatchCodeEvent) obj).getBatchCode());
        }
    }

    // Checks whichever of the two refresh layouts is currently enabled.
    public boolean isNotRefreshing() {
        if (swipe_refresh_layout.isEnabled()) {
            return !(swipe_refresh_layout == null || swipe_refresh_layout.isRefreshing());
        } else {
            return !(rv_swipe_refresh == null || rv_swipe_refresh.isRefreshing());
        }
    }

    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
    }

    /**
     * The add button and the empty-state sub-message always share one visibility.
     */
    public final void setActionVisibility(boolean isVisible) {
        btn_add_test.setVisibility(ViewUtils.toVisibility(isVisible));
        tv_empty_sub_msg.setVisibility(ViewUtils.toVisibility(isVisible));
    }

    @OnClick(R.id.btn_add_test)
    public void onAddTestClicked() {
        if (ll_no_tests.getVisibility() == View.VISIBLE) {
            trackAssignEvent("Assign Test Empty State Click", batch);
        } else {
            trackAssignEvent("Assign Test click", batch);
        }

        showAssignTestDialog("BUTTON");
    }

    public void showAssignTestDialog(String from) {
        // The dialog is built on every call, but it is shown only when tests cannot be assigned
        // and the user may manage students. Its positive button asks the host to add students.
        Dialog dialog = new ConfirmationDialog(requireContext(), 4, R.drawable.ic_delete_dialog, "No Students Added", "There are no students in the batch. Please add students to assign tests.", "ADD STUDENTS", new ConfirmationDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int id) {
                listener.onAddStudents();
            }

            @Override
            public void onNegativeClick(int id) {

            }
        }, true, "CANCEL", true);

        try {
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("from", from);
            attributes.put("batchId", batch.getBatchId());
            attributes.put("batchCode", batch.getBatchCode());
            EventTracker2.tracker.trackAssignClick(requireContext(), attributes);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        // Nothing happens past tracking when the host disallows creating tests. With access, a
        // true canAssignTest opens the create-test screen with code 434. Otherwise the dialog or
        // an error appears, depending on the student-management permission.
        if (listener.canCreateTest()) {
            AppConstants.logAction(getActivity(), "Assign test click");
            if (hasAccess()) {
                if (canAssignTest) {
                    Intent createTest = new Intent(getActivity(), CreateTestActivity.class);
                    createTest.putExtra("param_batch_details", batch);
                    startActivityForResult(createTest, 434);
                } else if (presenter.isOwner(batch.getOwnerId()) || coownerSettings.getStudentManagementPermission() == AppConstants.YesNo.YES.getValue()) {
                    if (!dialog.isShowing())
                        dialog.show();
                } else {
                    showErrorDialog(R.string.faculty_access_error);
                }
            } else {
                showErrorMessage(R.string.faculty_access_error);
            }
        }
    }

    /**
     * Sends the event through the injected AnalyticsTracker with the batch id, code and name.
     */
    public final void trackAssignEvent(String event, BatchBaseModel batch) {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("batchId", batch.getBatchId());
        attributes.put("batchCode", batch.getBatchCode());
        attributes.put("batchName", batch.getName());
        analyticsTracker.sendEvent(event, attributes);
    }

    /**
     * Picks the first non-null help video of the assign-test type. The section shows only when one
     * is found and the user can manage tests. When the presenter returns no list at all, the
     * section's visibility and click handler are left untouched.
     */
    public final void setupHelpVideo() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData helpVideo : presenter.getHelpVideos()) {
                if (helpVideo != null && helpVideo.getType().equals(AppConstants.HelpVideoType.ASSIGN_TEST.getValue())) {
                    this.helpVideo = helpVideo;
                    break;
                }
            }
            if (helpVideo == null || !presenter.canManageTests()) {
                ll_help_videos.setVisibility(View.GONE);
            } else {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help_text = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help_text.setText(helpVideo.getButtonText());
            }
            ll_help_videos.setOnClickListener(view -> onHelpVideoClick(view));
        }
    }

    private void onHelpVideoClick(View view) {
        DeeplinkHandler.DeeplinkNavigator.openHelpVideo(getActivity(), helpVideo);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tests, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        rv_swipe_refresh.setEnabled((verticalOffset == 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 777) {
            refreshTests();
        } else if (requestCode == 434) {
            if (resultCode == Activity.RESULT_OK) {
                TestBaseModel test = data.getParcelableExtra("param_test");
                AppSharingData sharingData = data.getParcelableExtra("PARAM_SHAREABILITY_DATA");
                if (sharingData != null) {
                    sharingData.setCleverTapEventData(new CleverTapEventData("BATCH_TEST_CREATED", null));
                    ShareDialog.builder.create(getContext(), sharingData, this).show();
                }
                refreshTests();
            }
        } else if (requestCode == 1324) {
            if (resultCode == Activity.RESULT_OK) refreshTests();
        } else if (requestCode == 101) {
            refreshTests();
        } else if (requestCode == 102) {
            refreshTests();
        } else if (requestCode == 1231) {
            refreshTests();
        }

    }

    /**
     * The host activity implements this interface. onAddStudents handles the no-students dialog,
     * and canCreateTest gates both test management on click and the assign flow.
     */
    public interface FragmentInteractionListener {
        void onAddStudents();

        boolean canCreateTest();
    }
}
