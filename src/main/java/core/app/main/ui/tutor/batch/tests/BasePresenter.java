/*
 * Keeps two paged lists of a batch's tests as BatchTestItems: the batch's own and the current
 * search's, each with its last page and whether more remain. Requests run on the io scheduler,
 * reply on the ui scheduler and join one CompositeDisposable that detach clears. A single loading
 * flag covers both lists, so no further page is asked for while a list fetch runs. onAttach comes
 * first; every test request's failure goes through failed.
 */
package core.app.main.ui.tutor.batch.tests;

import app.core.main.data.DataManager;
import app.core.main.utils.rx.ThreadSchedulers;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.tests.BatchTestsModel;
import co.valmera.app.utils.AppConstants;
import common.app.core.ui.tutor.attendance.AttendancePresenter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.jvm.functions.Function0;

/**
 * The batch's tests, page by page: the batch's own list, and a search's list beside it (only the
 * latest search's reply counts). Clearing the search goes back to the batch's list as loaded.
 */
public class BasePresenter<V extends BatchTestsView> {
    /**
     * Tests asked for per page; the first request of each list asks for page 1.
     */
    static final int PAGE_SIZE = 10;
    private final DataManager dataManager;
    private final ThreadSchedulers schedulers;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<HelpVideoData> helpVideos = new ArrayList<>();
    private final List<BatchTestItem> tests = new ArrayList<>();
    private final List<BatchTestItem> found = new ArrayList<>();
    private V view;
    private OrganizationDetails organization;
    /**
     * The latest search text; replies for any other text are dropped, and clearSearch sets it to
     * null.
     */
    private String query;
    /**
     * Last page loaded into tests and into found; loadMoreTests asks for the one after.
     */
    private int testsPage;
    private int foundPage;
    /**
     * Whether the server's total exceeds what each list holds.
     */
    private boolean testsMore;
    private boolean foundMore;
    /**
     * Set by each list fetch, cleared by its reply or failure, and checked by loadMoreTests so
     * page requests never overlap.
     */
    private boolean loading;

    @Inject
    public BasePresenter(DataManager dataManager, ThreadSchedulers schedulers) {
        this.dataManager = dataManager;
        this.schedulers = schedulers;
    }

    public void onAttach(V view) {
        this.view = view;
        // Both replies fill fields read later; their errors are ignored, leaving organization null
        // and the video list empty.
        disposables.add(dataManager.getApi().getOrganization("1").subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(org -> organization = org, e -> { }));
        disposables.add(dataManager.getApi().getHelpVideos().subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(videos -> helpVideos.addAll(videos.getData()), e -> { }));
    }

    public void detach() {
        disposables.clear();
        view = null;
    }

    public boolean isStudent() {
        return dataManager.getUserType() == AppConstants.UserType.STUDENT.getValue();
    }

    /** Tutors assign tests and see how they went. */
    public boolean canManageTests() {
        return dataManager.getUserType() == AppConstants.UserType.TUTOR.getValue();
    }

    public boolean isOwner(int ownerId) {
        // Compared as text, as in AttendancePresenter.isCurrentUser: owner 7 matches a stored id
        // "7".
        return String.valueOf(ownerId).equals(dataManager.getUserId());
    }

    /**
     * One q.a.c_2 per given string, in the same order; no strings gives an empty array.
     */
    public q.a.c_2[] getPermissions(String... permissions) {
        q.a.c_2[] requests = new q.a.c_2[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            requests[i] = new q.a.c_2(permissions[i]);
        }
        return requests;
    }

    public OrganizationDetails getOrganizationDetails() {
        return organization;
    }

    public List<HelpVideoData> getHelpVideos() {
        return helpVideos;
    }

    /** The signed-in user's session: its hash names the user in test links. */
    public DataManager getUser() {
        return dataManager;
    }

    /** The batch's tests as loaded so far (no search). */
    public List<BatchTestItem> getTestsList() {
        return tests;
    }

    /** The batch's first page again, with the student count and scoreboard. */
    public void fetchTests(String batchCode) {
        if (view == null) {
            return;
        }
        view.showRefreshing();
        loading = true;
        disposables.add(dataManager.getApi().getBatchTests(batchCode, null, 1, PAGE_SIZE)
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(reply -> {
                    loading = false;
                    // A refresh replaces the whole list and restarts paging at page 1.
                    tests.clear();
                    tests.addAll(items(reply));
                    testsPage = 1;
                    // E.g. 10 items of total 23 leaves more pages; 23 of 23 leaves none.
                    testsMore = tests.size() < reply.getTotal();
                    if (view != null) {
                        view.hideRefreshing();
                        view.showTestsAndScoreboard(tests, reply.getStudentsCount(), reply.getScoreboardSummary(), reply.getFooterCard());
                    }
                }, this::failed));
    }

    /** The first page of tests whose name holds the query; a reply to an older query is dropped. */
    public void searchTests(String batchCode, String searchQuery) {
        // Recorded before the request, so a reply to an earlier query arriving later fails the
        // equals check below.
        query = searchQuery;
        loading = true;
        disposables.add(dataManager.getApi().getBatchTests(batchCode, searchQuery, 1, PAGE_SIZE)
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(reply -> {
                    // A stale reply returns before clearing loading, which stays set until the
                    // latest query's reply or failure.
                    if (!searchQuery.equals(query)) {
                        return;
                    }
                    loading = false;
                    found.clear();
                    found.addAll(items(reply));
                    foundPage = 1;
                    foundMore = found.size() < reply.getTotal();
                    if (view != null) {
                        view.hideRefreshing();
                        view.showTests(searchQuery, true, found);
                    }
                }, this::failed));
    }

    /**
     * The next page of the list shown (the search's if searchQuery is set). The page is dropped
     * if searchChanged says the screen's search changed while it loaded.
     */
    public void loadMoreTests(String batchCode, String searchQuery, Function0<Boolean> searchChanged) {
        // A non-null searchQuery pages the found list; null pages the batch's own list.
        boolean searching = searchQuery != null;
        // Refused while a list fetch runs or the chosen list has no more pages.
        if (loading || !(searching ? foundMore : testsMore)) {
            return;
        }
        loading = true;
        // E.g. found at page 2 asks for page 3; the page counter moves only if the reply is kept.
        int next = (searching ? foundPage : testsPage) + 1;
        view.setRefreshing(true);
        disposables.add(dataManager.getApi().getBatchTests(batchCode, searchQuery, next, PAGE_SIZE)
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(reply -> {
                    loading = false;
                    if (view == null) {
                        return;
                    }
                    view.setRefreshing(false);
                    // Dropped if the screen reports a changed search or this query is no longer
                    // the latest; the counters stay, so the same page can be asked for again.
                    if (searchChanged.invoke() || (searching && !searchQuery.equals(query))) {
                        return;
                    }
                    List<BatchTestItem> list = searching ? found : tests;
                    List<BatchTestItem> page = items(reply);
                    list.addAll(page);
                    if (searching) {
                        foundPage = next;
                        foundMore = list.size() < reply.getTotal();
                    } else {
                        testsPage = next;
                        testsMore = list.size() < reply.getTotal();
                    }
                    // An empty page passes false while the list is shown as it stands.
                    view.showTests(searchQuery, !page.isEmpty(), list);
                }, this::failed));
    }

    /** Back to the batch's own list. */
    public void clearSearch() {
        // Leaves tests and its paging untouched, so the batch's list reappears as loaded; clearing
        // loading lets a batch page start at once, and replies for the old query are dropped
        // because query is null.
        query = null;
        found.clear();
        foundPage = 0;
        foundMore = false;
        loading = false;
    }

    /** Where the test is taken; the screen opens it. */
    public void startTest(TestBaseModel test) {
        disposables.add(dataManager.getApi().getTestLink(test.getBatchTestId())
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(link -> {
                    if (view != null) {
                        view.openTestLink(link, test);
                    }
                }, this::failed));
    }

    /**
     * Wraps each test of the reply in a BatchTestItem, keeping the server's order.
     */
    private static List<BatchTestItem> items(BatchTestsModel reply) {
        List<BatchTestItem> items = new ArrayList<>();
        for (TestBaseModel test : reply.getData()) {
            items.add(new BatchTestItem(test));
        }
        return items;
    }

    private void failed(Throwable e) {
        // Resets the shared loading flag so paging can resume after an error.
        loading = false;
        if (view != null) {
            view.hideRefreshing();
            view.showMessage(AttendancePresenter.message(e));
        }
    }
}
