/*
 * Edits an existing test for a batch. It reads the batch, the test, the selected and unselected
 * student ids and the practice-test settings from the launching intent, then steps the tutor
 * through fragments: the test-type screen comes first, and its choice leads to the timings screen
 * for non-practice tests, or to the question paper screen (or a direct update when the practice
 * test is not editable). The fragments report each edit through listener callbacks that overwrite
 * fields here and on the shared test model. onTimingsSaved and onQuestionPaperSubmitted then pass
 * the collected values to the presenter, whose onTestUpdated callback sets result 5022 and closes
 * the screen.
 */
package co.valmera.app.ui.tutor.testdetails.testupdate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment;
import co.valmera.kic.R;

import shared.app.core.data.analytics.EventTracker;
import core.common.app.ui.base.BaseViewModel;
import shared.app.core.ui.tutor.createtest.questionpaper.PracticeTestQuestionPaperFragment;
import core.common.app.ui.tutor.testdetails.testupdate.UpdateTestPresenter;
import core.common.app.ui.tutor.testdetails.testupdate.UpdateTestView;
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog;
import base.app.core.ui.common.upload.AttachmentUploadDialog;
import co.valmera.app.utils.AppConstants;
import shared.app.core.utils.ErrorLogger;
import co.valmera.app.utils.DateUtils;
import core.common.app.utils.ScreenTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Acts as the presenter's view and as the listener for all three fragments, so its fields hold the
 * edit state that builds up across screens until one of the save paths reads it.
 */
public class UpdateTestActivity extends BaseActivity implements UpdateTestView, TestTimingsFragment.TimingsListener
        , TestTypeFragment.TestTypeListener, PracticeTestQuestionPaperFragment.QuestionPaperListener {

    /**
     * Intent extra keys shared with callers; they are static but not final.
     */
    public  static  String  PARAM_PRACTICE_TEST_ATTACHMENT_URLS = "PARAM_PRACTICE_TEST_ATTACHMENT_URLS";
    public  static  String  PARAM_PRACTICE_TEST_BATCH_ID = "PARAM_PRACTICE_TEST_BATCH_ID";
    public  static  String  PARAM_PRACTICE_TEST_ID = "PARAM_PRACTICE_TEST_ID";
    public FragmentTransaction fragmentTransaction;
    public BatchBaseModel batch;
    public TestBaseModel test;
    public int studentsInTest;
    /**
     * Starts as YES but is always overwritten in onCreate, where a missing extra defaults to 1.
     */
    public int isPracticeTestEditable = AppConstants.YesNo.YES.getValue();
    public  ArrayList<Attachment> attachments;
    /**
     * totalMarks is never read from the intent, so it stays 0.0 until the question paper fragment
     * calls onTotalMarksChanged; correctMarks and incorrectMarks fall back to -1 when their extras
     * are absent.
     */
    public  double  correctMarks, incorrectMarks, totalMarks;
    public int totalQuestions, practiceTestBatchId, practiceTestId;
    public long numberOfAttempts;
    /**
     * Online CLP_CMS tests use the start, end and result calendars; other online and offline tests
     * use the date and time calendars.
     */
    public Calendar testDateCalendar, testTimeCalendar, startTimeCalendar, endTimeCalendar, resultTimeCalendar;

    @Inject
    public UpdateTestPresenter<UpdateTestView> presenter;

    @Override
    public void trackScreen() {
        ScreenTracker.getInstance().track(this);
        AppConstants.logScreen("Test Update");
    }
    @Override
    public BaseViewModel getViewModel() {
        return null;
    }

    @Override
    public void onBatchLoaded(BatchBaseModel batch) {

    }

    @Override
    public void onStrengthLoaded(int strength) {

    }

    @Override
    public void onBatchesLoaded(ArrayList<BatchBaseModel> batches) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The question paper fragment is looked up by its tag and gets every activity result, so
        // it can handle requests it started itself.
        PracticeTestQuestionPaperFragment questionPaperFragment = (PracticeTestQuestionPaperFragment) getSupportFragmentManager()
                .findFragmentByTag("PracticeTestQuestionPaperFragment");
        if (questionPaperFragment != null) {
            questionPaperFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Request 101 comes from openCmsTest; when the CMS page reports the listing-screen state,
        // the screen closes with the same 5022 code that onTestUpdated uses.
        if (requestCode == 101) {
            if (data != null) {
                if (AppConstants.TestState.TEST_LISTING_SCREEN.getValue()
                        .equals(data.getStringExtra("PARAM_TEST_STATE"))) {
                    setResult(5022, new Intent());
                    finish();
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);
        // Both id lists must be present, or the whole edit is refused below.
        ArrayList<Integer> selectedIds = getIntent().getIntegerArrayListExtra("param_selected_student_ids");
        ArrayList<Integer> unSelectedIds = getIntent().getIntegerArrayListExtra("param_unselected_student_ids");
        // -1 marks a missing count and is passed on unchanged to TestTypeFragment.
        studentsInTest = getIntent().getIntExtra("param_students_in_test", -1);

        // All four inputs are required; otherwise the screen closes without injecting
        // dependencies, so no presenter call is ever made.
        if (getIntent() != null && getIntent().getParcelableExtra("param_batch_details") != null
                && getIntent().getParcelableExtra("param_test") != null &&
                selectedIds != null && unSelectedIds != null) {

            batch = getIntent().getParcelableExtra("param_batch_details");
            test = getIntent().getParcelableExtra("param_test");
            // The id lists are stored on the test model so they reach the presenter together with
            // it.
            test.setUnselectedIds(unSelectedIds);
            test.setSelectedIds(selectedIds);

            // setting for practice tests
            numberOfAttempts = test.getNumberOfAttempts();
            // Later compared against YesNo.NO, so any value other than NO leads to the question
            // paper screen for practice tests.
            isPracticeTestEditable = getIntent().getIntExtra("PARAM_IS_PRACTICE_TEST_EDITABLE", 1);
            attachments = getIntent().getParcelableArrayListExtra(PARAM_PRACTICE_TEST_ATTACHMENT_URLS);
            // Float extras are widened to double; the key spellings must match what the sender
            // puts in.
            correctMarks = getIntent().getFloatExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", -1);
            incorrectMarks = getIntent().getFloatExtra("PARAM_PRACTICE_TEST_INCOORECT_MARKS", -1);
            totalQuestions = getIntent().getIntExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", 0);
            practiceTestBatchId = getIntent().getIntExtra(PARAM_PRACTICE_TEST_BATCH_ID, 0);
            practiceTestId = getIntent().getIntExtra(PARAM_PRACTICE_TEST_ID, 0);


            setupDependencies();
            setupTest();
        } else {
            showToast("Error updating test !!\nTry again");
            finish();
        }
    }

    /**
     * The views are bound and the presenter injected and attached here; every later presenter call
     * depends on this running first.
     */
    public final void setupDependencies() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    public final void setupToolbar(String s) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Server times are parsed with the GMT format. CLP_CMS online tests use three separate times,
     * other online tests take their single time from the end time, and offline tests take it from
     * the start time. Practice tests parse nothing, so all calendars stay null.
     */
    public final void setupTest() {
        setupToolbar("Edit Test");
        if (test.getTestType() == AppConstants.TestType.Online.getValue()) {
            if (test.getOnlineTestType() == AppConstants.OnlineTestType.CLP_CMS.getValue()) {
                startTimeCalendar = DateUtils.parseCalendar(test.getStartTime(), getString(R.string.date_format_Z_gmt));
                endTimeCalendar = DateUtils.parseCalendar(test.getEndTime(), getString(R.string.date_format_Z_gmt));
                resultTimeCalendar = DateUtils.parseCalendar(test.getResultTime(), getString(R.string.date_format_Z_gmt));
            } else {
                testTimeCalendar = DateUtils.parseCalendar(test.getEndTime(), getString(R.string.date_format_Z_gmt));
                // Both fields point to one Calendar object until a fragment callback replaces one
                // of them.
                testDateCalendar = testTimeCalendar;
            }
        } else if (test.getTestType() == AppConstants.TestType.Offline.getValue()) {
            testTimeCalendar = DateUtils.parseCalendar(test.getStartTime(), getString(R.string.date_format_Z_gmt));
            testDateCalendar = testTimeCalendar;
        }


        // The first step is not added to the back stack, unlike the later fragments.
        showTestTypeFragment();
    }

    public final void showQuestionPaperFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The tag must stay the same string, because onActivityResult and countFailedAttachments
        // look the fragment up by it.
        fragmentTransaction.replace(R.id.frame_layout, PracticeTestQuestionPaperFragment.newInstance(batch, test, true, isPracticeTestEditable,
                attachments, correctMarks, incorrectMarks, totalQuestions), "PracticeTestQuestionPaperFragment")
                .addToBackStack("PracticeTestQuestionPaperFragment");
        fragmentTransaction.commit();
    }

    public final void showTimingsFragment() {
         fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.frame_layout, TestTimingsFragment.newInstance(batch,
                test, testDateCalendar, testTimeCalendar, startTimeCalendar, endTimeCalendar, resultTimeCalendar, true), TestTimingsFragment.TAG)
                .addToBackStack(TestTimingsFragment.TAG);
        fragmentTransaction.commit();
    }


    public final void showTestTypeFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, TestTypeFragment.newInstance(test, null, batch, true, studentsInTest), TestTypeFragment.TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void onTestTypeSelected(TestBaseModel test) {
        // The model returned by the fragment replaces the current one, so later callbacks change
        // this instance.
        this.test = test;
        if (test.getTestType() != AppConstants.TestType.Practice.getValue()) {
            setupToolbar("Edit Test Timings");
            showTimingsFragment();
        } else {
            if (isPracticeTestEditable == AppConstants.YesNo.NO.getValue()) {
                // A practice test that cannot be edited skips the question paper entirely and
                // sends null attachments straight to the presenter.
                presenter.updatePracticeTest(null, test, correctMarks, incorrectMarks, totalMarks, totalQuestions, test.getBatchTestId(), practiceTestId, practiceTestBatchId);
            } else {
                showQuestionPaperFragment();
                setupToolbar(getString(R.string.upload_que_paper));
            }
        }
    }

    @Override
    public void onTimingsSaved() {
        // startTime stays null outside the CLP_CMS branch, so the presenter only receives a start
        // time for those tests.
        String startTime = null;
        String updatedTime;
        if (test.getTestType() == AppConstants.TestType.Online.getValue()
                && test.getOnlineTestType() == AppConstants.OnlineTestType.CLP_CMS.getValue()) {
            test.setStartTime(DateUtils.formatDate(startTimeCalendar.getTime(), getString(R.string.valmera_date_format)));
            test.setEndTime(DateUtils.formatDate(endTimeCalendar.getTime(), getString(R.string.valmera_date_format)));
            // The result time is kept only when result checking is YES and a result calendar
            // exists; otherwise it is cleared to null.
            if (test.getResultCheck() == AppConstants.YesNo.YES.getValue() && resultTimeCalendar != null) {
                test.setResultTime(DateUtils.formatDate(resultTimeCalendar.getTime(), getString(R.string.valmera_date_format)));
            } else {
                test.setResultTime(null);
            }
            updatedTime = test.getEndTime();
            // Attempts are written back only here, from the value last reported by
            // onNumberOfAttemptsChanged.
            test.setNumberOfAttempts(numberOfAttempts);
            startTime = test.getStartTime();
        } else {
            // combine the selected date with the selected time
            Calendar calendar = testDateCalendar;
            // calendar is the stored date object itself, so this changes testDateCalendar. For
            // example, a time of 14:30 moves the chosen day to 14:30, while seconds and
            // milliseconds keep the date calendar's values. If both fields still share one object,
            // the copy changes nothing.
            calendar.set(Calendar.HOUR_OF_DAY, testTimeCalendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, testTimeCalendar.get(Calendar.MINUTE));
            updatedTime = DateUtils.formatDate(calendar.getTime(), getString(R.string.valmera_date_format));
            // The time is written to the same field setupTest read it from: end time for online
            // tests, start time for offline ones.
            if (test.getTestType() == AppConstants.TestType.Online.getValue()) {
                test.setEndTime(updatedTime);
            } else {
                test.setStartTime(updatedTime);
            }
        }
        presenter.updateTest(test, updatedTime, startTime);
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole screen instead of popping the fragment back stack, and no result
        // is set on this path.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTestTimeSelected(Calendar calendar) {
        // The timing callbacks only store values; nothing is formatted until onTimingsSaved.
        testTimeCalendar = calendar;
    }

    @Override
    public void onTestDateSelected(Calendar calendar) {
        testDateCalendar = calendar;
    }

    @Override
    public void onSendSmsChanged(boolean flag) {
        test.setSendSMS(flag);
    }

    @Override
    public void onResultSmsChanged(boolean flag) {
        // The model stores the result SMS flag as 1 or 0 rather than as a boolean.
        if (flag) {
            test.setResultSMS(1);
        } else {
            test.setResultSMS(0);
        }
    }

    @Override
    public void onResultCheckChanged(int i) {
        test.setResultCheck(i);
    }

    @Override
    public void onStartTimeSelected(Calendar calendar) {
        startTimeCalendar = calendar;
    }

    @Override
    public void onEndTimeSelected(Calendar calendar) {
        endTimeCalendar = calendar;
    }

    @Override
    public void onResultTimeSelected(Calendar calendar) {
        resultTimeCalendar = calendar;
    }

    @Override
    public void onNumberOfAttemptsChanged(long number) {
        numberOfAttempts = number;
    }

    @Override
    public void openCmsTest(String url) {
        Intent intent = new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", url);
        // Request code 101 is the one onActivityResult checks.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onQuestionPaperSubmitted() {

        // If any files, find out if they have been uploaded yet or no
         ArrayList<Attachment> uploadedFiles = new ArrayList<>();
        // Pending means attachments whose url is still blank; when there are none, the test is
        // submitted straight away.
        ArrayList<String> localUrls = getPendingLocalPaths();

        if(localUrls.size() > 0) {

            // Files are size-checked before any upload starts.
            if(areFileSizesAllowed(localUrls)) {
                // Kept so that failures can be compared to the total: for 3 pending files, 3
                // failures give the all-failed message and 1 failure gives the partial one.
                final int totalFiles = localUrls.size();
                new AttachmentUploadDialog(this, localUrls,
                        presenter.getDataManager(), new AttachmentUploadDialog.UploadListener() {
                    @Override
                    public void onUploadCancelled() {
                        showToast("Attachments upload cancelled");
                    }

                    @Override
                    public void onUploaded(ArrayList<Attachment> uploadedAttachments) {

                        // Counting also forwards each upload result to the question paper
                        // fragment.
                        int failedCount = countFailedAttachments(uploadedAttachments);

                        if(failedCount > 0) {

                            if(failedCount == totalFiles) {
                                showUploadFailureDialog(failedCount, true);
                            }
                            else {
                                showUploadFailureDialog(failedCount, false);
                            }
                        }
                        else {
                            submitTestWithAttachments(attachments);
                        }
                    }
                }).show();
            }
            else{
                // The size rule itself lives in ErrorLogger.isWithinSizeLimit.
                showToast("File size cannot be greater than 40 MB");
            }
        }
        else{
            submitTestWithAttachments(attachments);
        }
    }

    /**
     * Returns false at the first existing file over the limit; paths with no file on disk pass.
     */
    public final Boolean areFileSizesAllowed(ArrayList<String> localUrls) {

        for(String url : localUrls) {
            File file = new File(url);

            if(file.exists() && !ErrorLogger.isWithinSizeLimit(file)) {
              return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    @Override
    public void onTestUpdated(String time) {
        // Only offline edits are logged as an analytics event.
        if (test.getTestType() == AppConstants.TestType.Offline.getValue()) {
            logTestEvent("Offline test edit save", test);
        }
        Intent intent = new Intent();
        // The caller reads the saved time from this extra under result code 5022.
        intent.putExtra("param_test_time", time);
        setResult(5022, intent);
        finish();
    }

    public final void submitTestWithAttachments(ArrayList<Attachment> localUrls) {
        // The practice-test update uses the batch test id from the model, alongside the practice
        // test and batch ids from the intent.
        presenter.updatePracticeTest(localUrls, test, correctMarks, incorrectMarks,
                totalMarks, totalQuestions, test.getBatchTestId(), practiceTestId, practiceTestBatchId);
    }

    public final void retryAttachmentsUpload() {

        getPendingLocalPaths();
        // The pending list is rebuilt from the current attachments, so a retry only covers entries
        // whose url is still blank.
        ArrayList<String> localUrls = getPendingLocalPaths();

        if(localUrls.size() > 0) {
            // The retry runs no size check, and any failure is reported with the partial message,
            // never the all-failed one.
            new AttachmentUploadDialog(this, localUrls, presenter.getDataManager(), new AttachmentUploadDialog.UploadListener() {
            @Override
            public void onUploadCancelled() {
                showToast("Attachments upload cancelled");
            }

            @Override
            public void onUploaded(ArrayList<Attachment> uploadedAttachments) {

                int failedCount = countFailedAttachments(uploadedAttachments);

                if(failedCount > 0) {
                    showUploadFailureDialog(failedCount, false);
                }
                else {
                    submitTestWithAttachments(attachments);
                }
            }
        }).show();
        }
        else{
            submitTestWithAttachments(attachments);
        }
    }

    public final void showUploadFailureDialog(int failedCount, boolean hasAllFailed) {

        // With 2 failures the message reads "2 files failed to upload...", whatever the total.
        String message = hasAllFailed ? "The selected files failed to upload. Please check your internet and try again" :
                failedCount + " files failed to upload. Please check your internet and try again";

        // Dialog id 3; the positive button retries the upload and the negative one does nothing
        // beyond dismissing.
        new ConfirmationDialog(this, 3,
                R.drawable.ic_error, "Failed to Upload",
                message, "TRY AGAIN", (new ConfirmationDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int dialogId) {
                retryAttachmentsUpload();
            }

            @Override
            public void onNegativeClick(int dialogId) {

            }
        }), true, "DISMISS", true).show();
    }




    /**
     * Counts entries whose status equals UPLOAD_FAILED, and forwards every entry to the fragment
     * whatever its status; an empty list returns 0.
     */
    public final int countFailedAttachments(ArrayList<Attachment> uploadedAttachments) {

        int failedCount = 0;

        for(Attachment file : uploadedAttachments) {

            if(file.getIsUploaded() == AppConstants.UploadStatus.UPLOAD_FAILED.getValue()) {
                failedCount++;
            }

            // pass the upload result to the question paper fragment
            PracticeTestQuestionPaperFragment questionPaperFragment = (PracticeTestQuestionPaperFragment) getSupportFragmentManager()
                    .findFragmentByTag("PracticeTestQuestionPaperFragment");
            questionPaperFragment.updateAttachment(file);
        }

        return failedCount;
    }

    public final ArrayList<String> getLocalPaths(ArrayList<Attachment> uploadedAttachments) {

        ArrayList<String> localUrls = new ArrayList<>();

        for(Attachment attachment : uploadedAttachments) {
            // An attachment counts as pending when its url is empty or only whitespace; for
            // example, a url of "  " adds its local path.
            if(TextUtils.isEmpty(attachment.getUrl().trim())) {
                localUrls.add(attachment.getLocalPath());
            }
        }

        return localUrls;
    }

    // local paths of the attachments that have no uploaded url yet
    public final ArrayList<String> getPendingLocalPaths() {

        ArrayList<String> localUrls = new ArrayList<>();

        // A null list gives an empty result, which callers treat as having nothing to upload.
        if(attachments != null) {
            localUrls.addAll(getLocalPaths(attachments));
        }

        return localUrls;
    }

    public final void logTestEvent(String action, TestBaseModel test) {
        // Analytics errors are caught and logged, so onTestUpdated still sets its result and
        // finishes.
        try {
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("ACTION", action);
            prop.put("batchId", test.getBatchId());
            prop.put("testName", test.getTestName());
            EventTracker.INSTANCE.trackEvent(prop, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onAttachmentsChanged(ArrayList<Attachment> attachments) {

        // This list is the one that getPendingLocalPaths and both submit paths read.
        this.attachments = attachments;

    }

    @Override
    public void onTotalMarksChanged(double totalMarks) {

        // This callback is the only source of totalMarks, which both practice-test update paths
        // pass to the presenter.
        this.totalMarks = totalMarks;
    }


    @Override
    public void onCorrectMarksChanged(double correctMarks) {

       this.correctMarks = correctMarks;
    }

    @Override
    public void onIncorrectMarksChanged(double wrongMarks) {

        incorrectMarks = wrongMarks;
    }

    @Override
    public void onTotalQuestionsChanged(int totalQuestions) {

        this.totalQuestions = totalQuestions;
    }

}
