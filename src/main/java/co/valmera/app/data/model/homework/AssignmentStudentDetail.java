package co.valmera.app.data.model.homework;

import java.util.ArrayList;

import co.valmera.app.data.model.notices.history.Attachment;

/**
 * One student's work on a homework, as the tutor reviews it: the answer files, when it was handed
 * in against the homework's last date (epoch ms), the status with its label and colour, and the
 * tutor's remark with its files.
 */
public class AssignmentStudentDetail {
    private String imageUrl;
    private String studentName;
    private ArrayList<Attachment> answers;
    private Long submittedOn;
    private Long submissionDate;
    private String tutorRemarks;
    private String status;
    private String statusColor;
    private String statusValue;
    /** 1: the tutor may set a status before the student has handed anything in. */
    private int showOnPendingState;
    private ArrayList<Attachment> remarksAttachments;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStudentName() {
        return studentName;
    }

    public ArrayList<Attachment> getAnswers() {
        return answers;
    }

    public Long getSubmittedOn() {
        return submittedOn;
    }

    public Long getSubmissionDate() {
        return submissionDate;
    }

    public String getTutorRemarks() {
        return tutorRemarks;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public int getShowOnPendingState() {
        return showOnPendingState;
    }

    public ArrayList<Attachment> getRemarksAttachments() {
        return remarksAttachments;
    }
}
