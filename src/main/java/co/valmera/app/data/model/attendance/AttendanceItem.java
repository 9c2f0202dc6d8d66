/*
 * Holds one row of a class's attendance list. Only isPresent has a setter, so marking a student
 * present or absent changes that field in place, while isMarked and the other fields keep the
 * values they were created with.
 */
package co.valmera.app.data.model.attendance;

/** One student's attendance on one date: isPresent and isMarked are AppConstants.YesNo values. */
public class AttendanceItem {
    private int studentId;
    private String name;
    private String imageUrl;
    private int isPresent;
    private int isMarked;

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public void setIsPresent(int isPresent) {
        this.isPresent = isPresent;
    }

    public int getIsMarked() {
        return isMarked;
    }
}
