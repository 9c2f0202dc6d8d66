/*
 * Holds one entry of a batch's timetable as read-only fields with no setters or constructor
 * arguments, so the values can only be filled in reflectively. Day groups these entries under a
 * weekday.
 */
package co.valmera.app.data.model.batch.overview;

import co.valmera.app.data.model.base.GsonParcelable;

/** One class of a batch's timetable: day, subject, faculty, start and end (HH:mm). */
public class Timing extends GsonParcelable {
    /**
     * Android looks up a static field named CREATOR when it unparcels this class; here the base
     * class's creator helper builds it for this class.
     */
    public static final Creator<Timing> CREATOR = creator(Timing.class);

    private int id;
    private int classId;
    private int day;
    private String subjectName;
    private String facultyName;
    /**
     * start and end are kept as strings; Day.getHour and Day.getMinute split them on ':' and give
     * 0 for a missing or non-numeric part, so "09:30" gives 9 and 30.
     */
    private String start;
    private String end;

    public int getId() {
        return id;
    }

    public int getClassId() {
        return classId;
    }

    public int getDay() {
        return day;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
