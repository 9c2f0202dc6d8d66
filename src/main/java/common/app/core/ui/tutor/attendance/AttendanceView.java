package common.app.core.ui.tutor.attendance;

import co.valmera.app.data.model.attendance.AttendanceItemModel;

/** What AttendancePresenter tells its screen. */
public interface AttendanceView {
    void onAttendanceDataLoaded(AttendanceItemModel attendanceDataResponse);

    /** Nothing to show for the date. */
    void onAttendanceEmpty();

    void onAttendanceMarked(boolean smsSelected);

    /** Marked: from now on the screen updates the attendance. */
    void onAttendanceUpdateRequested();

    void onAttendanceUpdated(boolean smsSelected);

    /** The server's attendance changed: load it again. */
    void onAttendanceFetched();

    void onTopicMarked();

    void onTopicUpdated();

    void onTopicRefreshed();

    void showError(String message);
}
