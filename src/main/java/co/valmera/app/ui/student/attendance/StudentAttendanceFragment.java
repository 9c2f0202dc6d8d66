package co.valmera.app.ui.student.attendance;

/** A student's attendance tab of a batch's details: the screen name a push opens it by. */
public class StudentAttendanceFragment {
    public static final String TAG = StudentAttendanceFragment.class.getSimpleName();
}
