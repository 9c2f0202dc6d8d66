/*
 * Loads unpaid fee instalments for UnpaidView, filtered by due-date range, user id, ticked batch
 * ids and the stored search text, plus a summary whose tax value it keeps. Transactions arrive
 * PAGE_SIZE at a time, and page, loading, moreItems and generation track that paging.
 * resetPagination must run before a new filter or search, so the list starts again from page 1.
 * Every request goes through call(), which hands either the result or the error to the matching
 * lambda.
 */
package core.app.shared.ui.tutor.fees.unpaid;

import android.text.TextUtils;

import app.core.main.data.DataManager;
import app.core.main.utils.rx.ThreadSchedulers;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.AppConstants;

import com.google.gson.JsonObject;

import java.util.Set;

import javax.inject.Inject;

/**
 * Unpaid instalments: the tutor's (of their batches) or the student's / parent's own, by due-date
 * range, batches and search, a page at a time; the unpaid total; reminders.
 */
public class UnpaidPresenter<V extends UnpaidView> extends BasePresenter<V> {
    public static final int PAGE_SIZE = 10;

    private int page = 0;
    private boolean loading = false;
    private boolean moreItems = true;
    /**
     * resetPagination bumps this value. A reply captured under an older value belongs to a
     * superseded filter and is dropped, so it can neither append rows nor move page.
     */
    private int generation = 0;
    private String searchQuery;
    private double taxValue;

    @Inject
    public UnpaidPresenter(DataManager dataManager, ThreadSchedulers schedulers) {
        super(dataManager, schedulers);
    }

    public String getUserId() {
        return getDataManager().getUserId();
    }

    public boolean isStudent() {
        return getDataManager().getUserType() == AppConstants.UserType2.STUDENT.getValue();
    }

    public boolean isParent() {
        return getDataManager().getUserType() == AppConstants.UserType2.PARENT.getValue();
    }

    /** Only a tutor searches by student name; students and parents search by course. */
    public boolean canSearchByName() {
        return !isStudent() && !isParent();
    }

    /** The tutor's tax rate, as the last summary gave it. */
    public double getTaxValue() {
        return taxValue;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMoreItems() {
        return moreItems;
    }

    public void resetPagination() {
        page = 0;
        moreItems = true;
        loading = false;
        generation++;
    }

    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    private static String ids(Set<Integer> batchIds) {
        // A null or empty set sends null, so no batch filter is applied. For example, {3, 7}
        // becomes "3,7", in the set's iteration order.
        return batchIds == null || batchIds.isEmpty() ? null : TextUtils.join(",", batchIds);
    }

    public void fetchUnpaidSummary(String fromDate, String toDate, String userId, Set<Integer> batchIds) {
        call(getDataManager().getApi().getUnpaidSummary(fromDate, toDate, userId, ids(batchIds), searchQuery),
                summary -> {
                    // The rate is stored before the view is told, so getTaxValue already returns
                    // it when showUnpaidSummary runs.
                    taxValue = summary.getUnpaidSummary().getTaxValue();
                    getView().showUnpaidSummary(summary);
                },
                error -> getView().showMessage(errorMessage(error)));
    }

    public void fetchUnpaidTransactions(String fromDate, String toDate, String userId, Set<Integer> batchIds) {
        // Ignores the call while a page is in flight, for example when two scroll events arrive
        // together, and after the last page has come back.
        if (loading || !moreItems) {
            return;
        }
        loading = true;
        getView().showLoader();
        // page holds the last page loaded and is 0 before any, so the first request asks for page
        // 1.
        int next = page + 1;
        int gen = generation;
        call(getDataManager().getApi().getUnpaidTransactions(fromDate, toDate, userId, ids(batchIds), searchQuery, next, PAGE_SIZE),
                list -> {
                    if (gen != generation) {
                        return;
                    }
                    loading = false;
                    page = next;
                    // A full page of 10 rows means more may follow. A page of 7 rows marks the
                    // end, and later calls return at once until resetPagination.
                    moreItems = list.getData().size() == PAGE_SIZE;
                    getView().hideLoader();
                    getView().showTransactions(list.getData());
                },
                error -> {
                    if (gen != generation) {
                        return;
                    }
                    loading = false;
                    getView().hideLoader();
                    getView().showMessage(errorMessage(error));
                });
    }

    public void fetchBatches(String userId) {
        // Students and parents never receive a showBatches call.
        if (isStudent() || isParent()) {
            return;
        }
        call(getDataManager().getApi().getFeeBatches(userId, 100),
                list -> getView().showBatches(list.getData()),
                error -> getView().showMessage(errorMessage(error)));
    }

    public void sendReminder(int userFeeId, int transactionId, String userId) {
        JsonObject body = new JsonObject();
        body.addProperty("userFeeId", userFeeId);
        body.addProperty("transactionId", transactionId);
        body.addProperty("userId", userId);
        // The progress indicator is hidden again in both the success and the error branch.
        getView().setProgressVisible(true);
        call(getDataManager().getApi().sendFeeReminder(body),
                ok -> {
                    getView().setProgressVisible(false);
                    getView().showMessage("Reminder sent");
                },
                error -> {
                    getView().setProgressVisible(false);
                    getView().showMessage(errorMessage(error));
                });
    }
}
