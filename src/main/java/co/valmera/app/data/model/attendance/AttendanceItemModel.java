/*
 * A read-only summary of one class's attendance: batch and topic names, total and present counts,
 * an average rating and the per-student rows. averageRating is a boxed Double and may be null, and
 * getAttendanceItems returns null rather than an empty list when no rows were set.
 */
package co.valmera.app.data.model.attendance;

import java.util.ArrayList;

/** A batch's attendance for one date and class, as the server sends it. */
public class AttendanceItemModel {
    private String batchName;
    private int totalStudents;
    private int presentCount;
    private String topicName;
    private Double averageRating;
    private ArrayList<AttendanceItem> attendanceItems;

    public String getBatchName() {
        return batchName;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public int getPresentCount() {
        return presentCount;
    }

    public String getTopicName() {
        return topicName;
    }

    public Double getAverageRating() {
        return averageRating;
    }

    public ArrayList<AttendanceItem> getAttendanceItems() {
        return attendanceItems;
    }
}
