/*
 * A batch overview is loaded with one request, fetchBatchOverview. The role passed with it decides
 * whether the screen renders the whole batch or only updates its live cards. A tutor's changes,
 * archiving and cancelling a live session, go through call: it shows progress, then on success
 * hides it and runs a follow-up on the view. The batch stored by storeBatch backs the access
 * checks, which answer as if there were no batch until it is set. The remaining methods format
 * text for the screen.
 */
package app.shared.core.ui.tutor.batch.overview;

import app.core.main.data.DataManager;
import app.core.main.utils.rx.ThreadSchedulers;
import co.valmera.app.data.model.UserBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.days.Day;
import co.valmera.app.data.model.notices.history.NoticeHistoryItem;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;

import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.inject.Inject;

/** Loads a batch's overview as its tutor or its student, and the changes a tutor makes. */
public class MvpPresenter<V extends BatchOverviewView> {
    private final DataManager dataManager;
    private final ThreadSchedulers schedulers;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private V view;
    /**
     * This is set only through storeBatch; the fetch replies don't store it.
     */
    private BatchList batch;

    @Inject
    public MvpPresenter(DataManager dataManager, ThreadSchedulers schedulers) {
        this.dataManager = dataManager;
        this.schedulers = schedulers;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        disposables.clear();
        view = null;
    }

    public void fetchBatchAsTutor(String batchCode) {
        fetch(batchCode, "tutor", false);
    }

    public void fetchBatchAsStudent(String batchCode) {
        fetch(batchCode, "student", true);
    }

    /**
     * Progress is shown before subscribing and hidden on both the success path and the error path.
     */
    private void fetch(String batchCode, String role, boolean cardsOnly) {
        view.showProgress();
        disposables.add(dataManager.getApi().fetchBatchOverview(batchCode, role)
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(batch -> {
                    // A reply that arrives after detachView finds no view and is dropped.
                    // detachView's clear() also disposes the pending subscription.
                    if (view != null) {
                        view.hideProgress();
                        if (cardsOnly) {
                            view.updateLiveCards(batch);
                        } else {
                            view.renderBatch(batch);
                        }
                    }
                }, this::onError));
    }

    private void onError(Throwable e) {
        if (view != null) {
            view.hideProgress();
            // The error text is formatted by AttendancePresenter.message.
            view.showMessage(common.app.core.ui.tutor.attendance.AttendancePresenter.message(e));
        }
    }

    public void storeBatch(BatchList batch) {
        this.batch = batch;
    }

    public boolean isOwner(int ownerId) {
        // The user id is held as a string, so the owner id is compared as its decimal text.
        return String.valueOf(ownerId).equals(dataManager.getUserId());
    }

    public boolean isTutor() {
        return dataManager.getUserType() == AppConstants.UserType.TUTOR.getValue();
    }

    /** The student's view: a student's, or a parent's, who sees a child's batch as the child does. */
    public boolean isStudent() {
        return dataManager.getUserType() == AppConstants.UserType.STUDENT.getValue() || dataManager.getUserType() == AppConstants.UserType2.PARENT.getValue();
    }

    public boolean isLimitedAccess() {
        // This is false until storeBatch has run.
        return batch != null && batch.getLimitedAccess() == AppConstants.YesNo.YES.getValue();
    }

    /** Only the batch's owner adds faculty. */
    public boolean isAddFacultyHidden() {
        // The button is hidden when no batch is stored yet, or when the current user is not the
        // batch's owner.
        return batch == null || !isOwner(batch.getOwnerId());
    }

    public String[] toPermissionArray(String... permissions) {
        return permissions;
    }

    public void updateArchiveStatus(String batchCode, int isArchive, int notify) {
        JsonObject body = new JsonObject();
        body.addProperty("isArchive", isArchive);
        body.addProperty("notify", notify);
        // On success the view gets the new archive value first and then reloads.
        call(dataManager.getApi().updateArchiveStatus(batchCode, body), () -> {
            view.onBatchArchiveChanged(isArchive);
            view.reloadData();
        });
    }

    public void cancelLiveSession(int liveSessionId, boolean isAgora) {
        call(dataManager.getApi().cancelLiveSession(liveSessionId, isAgora), () -> view.refreshBatchData());
    }

    /**
     * This is the shared path for the tutor actions. The reply body is ignored, and done runs only
     * while a view is attached.
     */
    private void call(Single<?> request, Runnable done) {
        view.showProgress();
        disposables.add(request.subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(reply -> {
                    if (view != null) {
                        view.hideProgress();
                        done.run();
                    }
                }, this::onError));
    }

    /** "Rohan Mehta, Priya Shah and 1 more" for three students. */
    public String getStudentsSummary(List<? extends UserBaseModel> people, int count) {
        StringBuilder text = new StringBuilder();
        // At most two names are listed. count is the total number of people and may be larger than
        // people.size().
        int shown = Math.min(2, people.size());
        for (int i = 0; i < shown; i++) {
            text.append(i > 0 ? ", " : "").append(people.get(i).getName());
        }
        // For example, three names with count 3 give "A, B and 1 more". Two names with count 2
        // give "A, B". One name with count 5 gives "A and 4 more".
        if (count > shown) {
            text.append(" and ").append(count - shown).append(" more");
        }
        return text.toString();
    }

    public String getFacultiesSummary(List<? extends UserBaseModel> people, int count) {
        // This uses the same format as the student summary.
        return getStudentsSummary(people, count);
    }

    public String getAnnouncementDate(NoticeHistoryItem announcement) {
        String date = DateUtils2.convertTimezone(announcement.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM yyyy, hh:mm a");
        // If the timestamp can't be converted, an empty string is shown instead of null.
        return date == null ? "" : date;
    }

    public String getAttendanceSummary(int present, int absent) {
        // Locale.ENGLISH keeps the digits Western whatever the device's locale.
        return String.format(Locale.ENGLISH, "%d Present, %d Absent", present, absent);
    }

    /** The timings grouped by weekday, in weekday order. */
    public ArrayList<Day> getBatchDays(ArrayList<Timing> timings) {
        // TreeMap keeps the day numbers in ascending order, and each day's timings stay in their
        // input order.
        TreeMap<Integer, ArrayList<Timing>> byDay = new TreeMap<>();
        for (Timing timing : timings) {
            // For example, timings on days 3, 1 and 3 give two Day entries: day 1 with one timing,
            // then day 3 with two.
            byDay.computeIfAbsent(timing.getDay(), d -> new ArrayList<>()).add(timing);
        }
        ArrayList<Day> days = new ArrayList<>();
        for (Integer day : byDay.keySet()) {
            days.add(new Day(day, byDay.get(day)));
        }
        return days;
    }
}
