/*
 * Drives a tutor's attendance screen over RxJava: every server call runs on the io scheduler,
 * replies on the ui scheduler, and joins one CompositeDisposable that detachView clears.
 * attachView must come first; it stores the view and starts loading help videos. The fetch, mark,
 * update and topic calls build their request, then report to the view only while one is attached.
 * Failed mark and update calls ask the view to reload; a failed topic call does not. message()
 * turns any error into text, and the batch tests presenter uses it too.
 */
package common.app.core.ui.tutor.attendance;

import app.core.main.data.DataManager;
import app.core.main.utils.rx.ThreadSchedulers;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import shared.app.core.utils.ErrorLogger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/** Loads one batch's attendance for a date and class, marks or updates it, and sets the topic. */
public class AttendancePresenter<V extends AttendanceView> {
    private final DataManager dataManager;
    private final ThreadSchedulers schedulers;
    /**
     * Holds every pending request; clear() in detachView cancels them but leaves the container
     * usable for a later attachView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Filled by attachView's reply; getHelpVideos returns this same list, which is empty until
     * then, and each attach appends that reply's videos.
     */
    private final List<HelpVideoData> helpVideos = new ArrayList<>();
    private V view;

    @Inject
    public AttendancePresenter(DataManager dataManager, ThreadSchedulers schedulers) {
        this.dataManager = dataManager;
        this.schedulers = schedulers;
    }

    public void attachView(V view) {
        this.view = view;
        disposables.add(dataManager.getApi().getHelpVideos()
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(videos -> helpVideos.addAll(videos.getData()), ErrorLogger::logError));
    }

    public void detachView() {
        disposables.clear();
        view = null;
    }

    public List<HelpVideoData> getHelpVideos() {
        return helpVideos;
    }

    /**
     * Reads the app-wide analytics flag; no server call is made.
     */
    public boolean isFeatureEnabled() {
        return ValmeraApplication.isAnalyticsEnabled;
    }

    public boolean isCurrentUser(int userId) {
        // Compares as text: user 42 matches a stored id of "42"; a stored null never matches.
        return String.valueOf(userId).equals(dataManager.getUserId());
    }

    public void fetchAttendance(int batchId, String date, int classId) {
        disposables.add(dataManager.getApi().fetchAttendance(batchId, date, classId)
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(model -> {
                    if (view != null) {
                        view.onAttendanceDataLoaded(model);
                    }
                }, e -> {
                    if (view != null) {
                        // An error first clears the screen's list, then shows why it failed.
                        view.onAttendanceEmpty();
                        view.showError(message(e));
                    }
                }));
    }

    public void markAttendance(int batchId, String date, JsonArray attendance, boolean sendSms, int classId, String topic) {
        JsonObject body = body(date, attendance, sendSms, classId);
        // Only marking sends a topic; a null topic is added as JSON null and skips onTopicMarked
        // below.
        body.addProperty("topic", topic);
        disposables.add(dataManager.getApi().markAttendance(batchId, body)
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(reply -> {
                    if (view != null) {
                        view.onAttendanceMarked(sendSms);
                        if (topic != null) {
                            view.onTopicMarked();
                        }
                        // Called last, so the screen switches to update mode only after the mark
                        // and topic callbacks.
                        view.onAttendanceUpdateRequested();
                    }
                }, e -> onError(e, true)));
    }

    public void updateAttendance(int batchId, String date, JsonArray attendance, boolean sendSms, int classId) {
        disposables.add(dataManager.getApi().updateAttendance(batchId, body(date, attendance, sendSms, classId))
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(reply -> {
                    if (view != null) {
                        view.onAttendanceUpdated(sendSms);
                        // After the update notice, the attendance is loaded again from the server.
                        view.onAttendanceFetched();
                    }
                }, e -> onError(e, true)));
    }

    public void updateTopic(int batchId, String date, String topic, int classId) {
        JsonObject body = new JsonObject();
        body.addProperty("date", date);
        body.addProperty("classId", classId);
        body.addProperty("topic", topic);
        // Topic errors pass reload false, so a failed topic change leaves the loaded attendance on
        // screen.
        disposables.add(dataManager.getApi().updateAttendanceTopic(batchId, body)
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(reply -> {
                    if (view != null) {
                        view.onTopicUpdated();
                        view.onTopicRefreshed();
                    }
                }, e -> onError(e, false)));
    }

    /**
     * Common body of marking and updating: date, classId, sendSms and the per-student attendance
     * array.
     */
    private static JsonObject body(String date, JsonArray attendance, boolean sendSms, int classId) {
        JsonObject body = new JsonObject();
        body.addProperty("date", date);
        body.addProperty("classId", classId);
        body.addProperty("sendSms", sendSms);
        body.add("attendance", attendance);
        return body;
    }

    /** A refused change leaves the server's attendance as it was: it is loaded again. */
    private void onError(Throwable e, boolean reload) {
        if (view != null) {
            view.showError(message(e));
            if (reload) {
                view.onAttendanceFetched();
            }
        }
    }

    /**
     * Prefers serverMessage's text; when that yields null, the generic retry line is shown
     * instead.
     */
    public static String message(Throwable e) {
        String message = co.valmera.app.ui.base.BasePresenter.serverMessage(e);
        return message != null ? message : "Something went wrong, please try again";
    }
}
