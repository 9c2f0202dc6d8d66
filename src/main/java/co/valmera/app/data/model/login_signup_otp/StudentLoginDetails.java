/*
 * Login details for a student: the shared login fields plus the student's id.
 */
package co.valmera.app.data.model.login_signup_otp;

/** A student's login details. */
public class StudentLoginDetails extends UserLoginDetails {
    private int studentId;

    public int getStudentId() {
        return studentId;
    }
}
