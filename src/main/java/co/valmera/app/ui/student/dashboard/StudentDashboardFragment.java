package co.valmera.app.ui.student.dashboard;

import co.valmera.app.ui.tutor.home.dashboard.DashboardFragment;

/** The reports tab of a student, or of a parent's selected child. */
public class StudentDashboardFragment extends DashboardFragment {
    public static StudentDashboardFragment newInstance() {
        return new StudentDashboardFragment();
    }
}
