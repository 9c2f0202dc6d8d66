package co.valmera.app.ui.tutor.batchdetails.students;

/** The students tab of a batch's details: the screen name a push opens it by. */
public class StudentsFragment {
    public static final String STUDENTS_SCREEN = "STUDENTS";
}
