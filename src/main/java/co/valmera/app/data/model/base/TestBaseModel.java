/*
 * A mutable description of one batch test that screens fill through setters and pass along,
 * parcelled as Gson JSON. It covers the user and tutor, the batch, the subject, chapter and topic
 * ids, and the test's name, type and online type. It also holds the start, end and result times as
 * strings, the attempt count, the result and SMS options, and lists of selected and unselected
 * ids. testDateType, isAttempted and attemptDeeplink have getters only, so only Gson fills them.
 */
package co.valmera.app.data.model.base;

import java.util.ArrayList;

/** A test of a batch as the test screens build and send it: who, which batch, subject, chapter, type and times. */
public class TestBaseModel extends GsonParcelable {
    /**
     * Names this class so that a parcelled test is read back as a TestBaseModel.
     */
    public static final Creator<TestBaseModel> CREATOR = creator(TestBaseModel.class);

    /**
     * Gson reads and writes these fields directly, not through the accessors, so the field names
     * are the JSON keys: renaming a field changes the JSON, renaming a getter does not.
     */
    private int userId;
    private int isAttempted;
    private String tutorName;
    private int batchId;
    private String batchCode;
    private String batchName;
    private int batchTestId;
    private int subjectId;
    private String subjectName;
    private int chapterId;
    private String chapterName;
    private ArrayList<Integer> topicIds;
    private String testName;
    private int testType;
    private int onlineTestType;
    /**
     * Start, end and result times are plain strings; no format is checked here.
     */
    private String startTime;
    private String endTime;
    private String resultTime;
    /**
     * Starts at 1, so a test built in code allows one attempt until set. Gson keeps this 1 when
     * the JSON lacks the key, because it creates the object through the no-argument constructor.
     */
    private long numberOfAttempts = 1;
    private int resultCheck;
    private int resultSMS;
    /**
     * sendSMS is a boolean while resultSMS and resultCheck are ints, so the two SMS options are
     * set through different types.
     */
    private boolean sendSMS;
    private ArrayList<Integer> selectedIds;
    private ArrayList<Integer> unselectedIds;
    // The batch's tests tab. testDateType: 1 upcoming, 0 ongoing, 2 over.
    private int testDateType;
    private co.valmera.app.data.model.common.deeplink.DeeplinkModel attemptDeeplink;

    public int getTestDateType() { return testDateType; }
    public co.valmera.app.data.model.common.deeplink.DeeplinkModel getAttemptDeeplink() { return attemptDeeplink; }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getTutorName() { return tutorName; }
    public int getIsAttempted() { return isAttempted; }
    public void setTutorName(String tutorName) { this.tutorName = tutorName; }
    public int getBatchId() { return batchId; }
    public void setBatchId(int batchId) { this.batchId = batchId; }
    public String getBatchCode() { return batchCode; }
    public void setBatchCode(String batchCode) { this.batchCode = batchCode; }
    public String getBatchName() { return batchName; }
    public void setBatchName(String batchName) { this.batchName = batchName; }
    public int getBatchTestId() { return batchTestId; }
    public void setBatchTestId(int batchTestId) { this.batchTestId = batchTestId; }
    public int getSubjectId() { return subjectId; }
    public void setSubjectId(int subjectId) { this.subjectId = subjectId; }
    public String getSubjectName() { return subjectName; }
    public void setSubjectName(String subjectName) { this.subjectName = subjectName; }
    public int getChapterId() { return chapterId; }
    public void setChapterId(int chapterId) { this.chapterId = chapterId; }
    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public ArrayList<Integer> getTopicIds() { return topicIds; }
    /**
     * The list setters store the list passed in, not a copy, so later changes to that list show up
     * here.
     */
    public void setTopicIds(ArrayList<Integer> topicIds) { this.topicIds = topicIds; }
    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public int getTestType() { return testType; }
    public void setTestType(int testType) { this.testType = testType; }
    public int getOnlineTestType() { return onlineTestType; }
    public void setOnlineTestType(int onlineTestType) { this.onlineTestType = onlineTestType; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getResultTime() { return resultTime; }
    public void setResultTime(String resultTime) { this.resultTime = resultTime; }
    public long getNumberOfAttempts() { return numberOfAttempts; }
    public void setNumberOfAttempts(long numberOfAttempts) { this.numberOfAttempts = numberOfAttempts; }
    public int getResultCheck() { return resultCheck; }
    public void setResultCheck(int resultCheck) { this.resultCheck = resultCheck; }
    public int getResultSMS() { return resultSMS; }
    public void setResultSMS(int resultSMS) { this.resultSMS = resultSMS; }
    public boolean getSendSMS() { return sendSMS; }
    public void setSendSMS(boolean sendSMS) { this.sendSMS = sendSMS; }
    public ArrayList<Integer> getSelectedIds() { return selectedIds; }
    public void setSelectedIds(ArrayList<Integer> selectedIds) { this.selectedIds = selectedIds; }
    public ArrayList<Integer> getUnselectedIds() { return unselectedIds; }
    public void setUnselectedIds(ArrayList<Integer> unselectedIds) { this.unselectedIds = unselectedIds; }
}
