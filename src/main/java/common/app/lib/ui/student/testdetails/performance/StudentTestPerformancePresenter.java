/*
 * Loads one student's test stats and a test's attempt link through BasePresenter's call helper,
 * reporting each outcome to the view, and formats server timestamps for display. The stats reply
 * also sets the reattempt flag the screen reads later; organization details come from DataManager.
 */
package common.app.lib.ui.student.testdetails.performance;

import javax.inject.Inject;

import app.core.main.data.DataManager;
import app.core.main.utils.rx.ThreadSchedulers;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;

/** Loads a student's result in one test and the link to attempt it again. */
public class StudentTestPerformancePresenter<V extends StudentTestPerformanceView> extends BasePresenter<V> {
    /**
     * Server timestamps carry milliseconds and a literal Z; both formatters expect this input
     * shape.
     */
    private static final String SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private boolean reattemptBlocked = true;

    @Inject
    public StudentTestPerformancePresenter(DataManager dataManager, ThreadSchedulers schedulers) {
        super(dataManager, schedulers);
    }

    public void fetchTestStats(int batchTestId, String batchCode) {
        call(getDataManager().getApi().getStudentTestStats(batchTestId, batchCode), stats -> {
            getView().hideLoading();
            // Stored before showStats, so the view can already read isReattemptBlocked while it
            // shows the stats.
            reattemptBlocked = stats.getReattemptBlocked();
            getView().showStats(stats);
        }, error -> {
            getView().hideLoading();
            getView().onEmptyState();
            getView().showToast(errorMessage(error));
        });
    }

    public void fetchTestLink(TestBaseModel test) {
        call(getDataManager().getApi().getTestLink(test.getBatchTestId()),
                link -> getView().onTestLinkReceived(link, test),
                error -> getView().showToast(errorMessage(error)));
    }

    /** Until the server's answer says otherwise, no reattempt is offered. */
    public boolean isReattemptBlocked() {
        return reattemptBlocked;
    }

    public OrganizationDetails getOrgDetails() {
        OrganizationDetails org = getDataManager().getOrgDetails(OrganizationDetails.class);
        // Never null: a new empty OrganizationDetails is returned when DataManager has none.
        return org == null ? new OrganizationDetails() : org;
    }

    public String formatTime(String time) {
        String out = DateUtils2.convertDateFormat(time, SERVER_TIME, "hh:mm a");
        // When convertDateFormat returns null the screen shows "-"; formatDateTime does the same
        // with date plus 12-hour time.
        return out == null ? "-" : out;
    }

    public String formatDateTime(String time) {
        String out = DateUtils2.convertDateFormat(time, SERVER_TIME, "dd MMM yyyy, hh:mm a");
        return out == null ? "-" : out;
    }
}
