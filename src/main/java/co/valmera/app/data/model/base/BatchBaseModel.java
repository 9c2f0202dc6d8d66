/*
 * Holds a batch's ids, code, names, subjects, owner, creation date and archive flag. It is
 * parcelled through GsonParcelable as its Gson JSON, so the fields of subclasses such as BatchList
 * travel too. Each subclass declares its own CREATOR, because this one rebuilds a plain
 * BatchBaseModel.
 */
package co.valmera.app.data.model.base;

import java.util.ArrayList;

/** A batch as the lists and screens pass it around. */
public class BatchBaseModel extends GsonParcelable {
    public static final Creator<BatchBaseModel> CREATOR = creator(BatchBaseModel.class);

    private int batchId;
    private String batchCode;
    private String name;
    private int ownerId;
    private ArrayList<String> subjects;
    private String courseName;
    private String categoryName;
    private String subjectName;
    private String createdDate;
    private int isArchive;
    private int courseId;
    private int subjectId;

    public int getCourseId() {
        return courseId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getBatchId() {
        return batchId;
    }

    public String getBatchCode() {
        return batchCode;
    }

    /**
     * batchCode is the only field with a setter; the others are filled only by Gson, for example
     * in createFromParcel, and read 0 or null otherwise.
     */
    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getName() {
        return name;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public ArrayList<String> getSubjects() {
        return subjects;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getIsArchive() {
        return isArchive;
    }
}
