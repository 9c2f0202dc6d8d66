/*
 * Runs a step-by-step flow that assigns a test to the batch passed in through the launching
 * intent. A TestBaseModel is seeded from that batch, and fragments swapped into frame_layout
 * collect the test type, then the subject, chapter, topic and timings, or a question paper for
 * practice tests. Each fragment reports back through a listener callback that stores its choice in
 * the fields below, and the presenter loads batches and subjects and creates the test.
 * currentFragmentTag records which step is showing and drives back navigation, the step counter in
 * the menu and the attachment handling. Once the presenter reports a created test, it is returned
 * to the caller with RESULT_OK.
 */
package co.valmera.app.ui.tutor.createtest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import butterknife.ButterKnife
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.base.itemId
import co.valmera.app.ui.base.itemName
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity
import co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment
import co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment
import co.valmera.kic.R
import shared.app.core.data.analytics.EventTracker
import base.app.core.ui.common.upload.AttachmentUploadDialog
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog
import co.valmera.app.ui.base.ActivityComponent
import shared.app.core.ui.tutor.createtest.CreateTestPresenter
import shared.app.core.ui.tutor.createtest.CreateTestView
import shared.app.core.ui.tutor.createtest.questionpaper.PracticeTestQuestionPaperFragment
import app.core.main.utils.AnalyticsManager
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import shared.app.core.utils.ErrorLogger
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import javax.inject.Inject

/**
 * Acts as the presenter's CreateTestView and as the listener for every step fragment. The
 * selections made in each step are kept in this activity's fields, so a step rebuilt during back
 * navigation can be refilled with earlier choices.
 */
class CreateTestActivity : BaseActivity(), CreateTestView, TestTypeFragment.TestTypeListener,
    SelectChapterFragment.ChapterSelectionListener, SelectTopicFragment.TopicSelectionListener,
    TestTimingsFragment.TimingsListener, PracticeTestQuestionPaperFragment.QuestionPaperListener {

    companion object {
    }

    /**
     * Set by hand after each fragment swap rather than read from the FragmentManager.
     * navigateBack, both menu methods and the attachment code all switch on it, so any new step
     * must assign it when it is shown.
     */
    private var currentFragmentTag: String? = null
    /**
     * Filled by setBatches and passed with selectedBatch to each new TestTypeFragment.
     */
    private var batches: ArrayList<BatchBaseModel>? = null
    private var selectedBatch: BatchBaseModel? = null
    /**
     * Cached so that returning to the chapter step shows the same list and choice; set back to
     * null when a different subject is picked.
     */
    private var chapters: ArrayList<NameId>? = null
    /**
     * Non-null and replaced in place by setSubjects. Its size picks the online flow: 0 opens the
     * missing-details dialog, 1 skips the subject step, and more than 1 shows the subject list.
     */
    private var subjects: ArrayList<NameId> = arrayListOf()
    private var selectedChapter: Selectable? = null
    private var selectedSubject: Selectable? = null
    /**
     * The topic state below is handed to each new SelectTopicFragment. onChapterSelected clears it
     * when the chapter changes.
     */
    private var topics: ArrayList<Topic>? = null
    private var selectedTopics: ArrayList<Topic>? = null
    private var selectedTopic: Selectable? = null
    private var topicQuery: String? = null
    /**
     * startDateCalendar and startTimeCalendar are merged in onTimingsSaved for ordinary tests.
     * startTimeSelection, endTimeCalendar and resultTimeCalendar feed the CMS online-test path.
     * All five go back into TestTimingsFragment when it is rebuilt.
     */
    private var startDateCalendar: Calendar? = null
    private var startTimeCalendar: Calendar? = null
    private var startTimeSelection: Calendar? = null
    private var endTimeCalendar: Calendar? = null
    private var resultTimeCalendar: Calendar? = null
    /**
     * Only checkCoownerAccess sets this, and only ever to true. It decides whether the
     * add-batch-details dialog or an access error is shown when no subjects exist.
     */
    private var hasCoownerAccess = false
    /**
     * The latest list reported by the question paper fragment through onAttachmentsChanged.
     * Entries with a blank url are local files that still need uploading.
     */
    private var attachments: ArrayList<Attachment>? = null
    /**
     * positiveMarks, totalMarks and duration must all be non-null before submitTestWithAttachments
     * sends anything. negativeMarks starts at 0.0 and so needs no check.
     */
    private var positiveMarks: Double? = null
    private var negativeMarks: Double = 0.0
    private var totalMarks: Double? = null
    private var duration: Int? = null
    /**
     * Set together by openCmsWebview. They switch practice-test submission to
     * createCmsPracticeTest, which also needs both parameters to be non-null.
     */
    private var isCmsMode = false
    private var cmsParamOne: Int? = null
    private var cmsParamTwo: Int? = null
    /**
     * Held so that the previous subject listener can be removed before a new one is added, keeping
     * at most one registered.
     */
    private var subjectBackStackListener: FragmentManager.OnBackStackChangedListener? = null

    @Inject
    lateinit var presenter: CreateTestPresenter<CreateTestView>

    private var fragmentTransaction: FragmentTransaction? = null
    private var toolbar: Toolbar? = null
    private var batch: BatchBaseModel? = null

    private var test: TestBaseModel? = null
    /**
     * Starts at 1 and is copied into the test only on the CMS online path in onTimingsSaved.
     */
    private var attempts: Long = 1

    override fun provideActivityComponent(): ActivityComponent? = null

    /**
     * The batch extra is required. Without it the activity shows a toast and finishes before
     * injection, so the presenter is never attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch)
        if (intent != null && intent.getParcelableExtra<BatchBaseModel?>("param_batch_details") != null) {
            batch = intent.getParcelableExtra("param_batch_details")
            // Must run before initializeTest, because that method reads the lateinit presenter and
            // would throw if injection had not happened.
            initDependencies()
            initializeTest()
        } else {
            showToast("Error creating test !!\nTry again")
            finish()
        }
    }

    private fun initDependencies() {
        // Binding, then injection, then onAttach. The presenter can only call back into this view
        // after onAttach.
        setUnbinder(ButterKnife.bind(this))
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun initializeTest() {
        toolbar = findViewById(R.id.toolbar)
        // A fresh test is filled with the user and tutor from the presenter and the batch's code,
        // name, subject and ids before any step runs.
        test = TestBaseModel()
        test?.userId = presenter.getUserId()
        test?.tutorName = presenter.getTutorName()
        test?.batchCode = batch?.batchCode
        test?.batchName = batch?.name
        test?.subjectName = batch?.subjectName
        batch?.let { batch ->
            test?.subjectId = batch.subjectId
            test?.batchId = batch.batchId
            setSelectedBatch(batch)
        }
        setActionBarTitle(getString(R.string.assign_test))
        // The type step is shown first, then batches and subjects are requested. setSubjects later
        // refreshes the menu because the step count depends on the number of subjects.
        showTestTypeFragment()
        presenter.loadBatchData(batch?.batchCode)
        batch?.let { batch ->
            presenter.loadSubjects(batch.batchId, batch.courseId)
        }
    }

    /**
     * Returns the local paths of attachments not yet uploaded, or an empty list when no
     * attachments have been reported.
     */
    private fun getAttachmentPaths(): ArrayList<String> {
        val attachmentPaths = arrayListOf<String>()
        attachments?.let { list ->
            attachmentPaths.addAll(getLocalAttachmentPaths(list))
        }
        return attachmentPaths
    }

    /**
     * Paths whose file does not exist are skipped, so they never fail the check. The loop returns
     * false at the first file that ErrorLogger.isWithinSizeLimit rejects, and an empty list gives
     * true.
     */
    private fun allFilesWithinLimit(attachmentPaths: ArrayList<String>): Boolean {
        for (path in attachmentPaths) {
            val file = File(path)
            if (file.exists()) {
                if (!ErrorLogger.isWithinSizeLimit(file)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * For example, three attachments, one with url "abc" and two with blank urls, yield the two
     * local paths of the blank ones.
     */
    private fun getLocalAttachmentPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val attachmentPaths = ArrayList<String>()
        for (file in attachments) {
            val urlId = file.url
            // Attachments without a url have not been uploaded yet
            if (urlId.trim().isEmpty()) {
                attachmentPaths.add(file.localPath)
            }
        }
        return attachmentPaths
    }

    /**
     * Called when the question paper is submitted. Pending local files are size-checked and then
     * uploaded through AttachmentUploadDialog, and only an upload with no failures goes on to
     * submitAttachments. With no pending files, the activity's attachments are submitted straight
     * away.
     */
    override fun onQuestionPaperSubmitted() {
        var attachmentPaths = arrayListOf<String>()
        // Any non-null tag is enough here; submitAttachments later requires the question paper
        // step.
        currentFragmentTag?.let {
            attachmentPaths = getAttachmentPaths()
        }

        if (attachmentPaths.size > 0) {
            if (allFilesWithinLimit(attachmentPaths)) {
                val totalUploadFileCount = attachmentPaths.size
                val dialog = AttachmentUploadDialog(
                    this, attachmentPaths, presenter.getDataManager(),
                    object : AttachmentUploadDialog.UploadListener {
                        override fun onUploadCancelled() {
                            showToast("Attachments upload cancelled")
                        }

                        override fun onUploaded(attachmentsArray: ArrayList<Attachment>) {
                            // The dialog returns the per-file results. On success the activity's
                            // own attachments field is what gets submitted, not attachmentsArray.
                            val failedCount = notifyUploadedAttachments(attachmentsArray)
                            if (failedCount > 0) {
                                // With 3 files sent, 3 failures give the "selected files" message,
                                // while 1 failure gives "1 files failed to upload".
                                val isAllFailed = failedCount == totalUploadFileCount
                                showUploadFailedDialog(failedCount, isAllFailed)
                            } else {
                                attachments?.let { submitAttachments(it) }
                            }
                        }
                    })
                dialog.show()
            } else {
                showToast("File size cannot be greater than 40 MB")
            }
        } else {
            // No pending uploads, so the existing attachments are submitted directly. If no list
            // has been reported, nothing happens.
            attachments?.let {
                submitAttachments(it)
            }
        }
    }

    /**
     * Retry path from the upload-failed dialog. It collects paths only while the question paper
     * step is current, does not repeat the size check, and passes isAllFailed as false, so
     * repeated failures always show the count message.
     */
    private fun uploadAttachments() {
        var attachmentPaths = arrayListOf<String>()
        if (currentFragmentTag == "PracticeTestQuestionPaperFragment") {
            attachmentPaths = getAttachmentPaths()
        }

        if (attachmentPaths.size > 0) {
            val dialog = AttachmentUploadDialog(
                this, attachmentPaths, presenter.getDataManager(),
                object : AttachmentUploadDialog.UploadListener {
                    override fun onUploadCancelled() {
                        showToast("Attachments upload cancelled")
                    }

                    override fun onUploaded(attachmentsArray: ArrayList<Attachment>) {
                        val failedCount = notifyUploadedAttachments(attachmentsArray)
                        if (failedCount > 0) {
                            showUploadFailedDialog(failedCount, false)
                        } else {
                            attachments?.let { submitAttachments(it) }
                        }
                    }
                })
            dialog.show()
        } else {
            attachments?.let {
                submitAttachments(it)
            }
        }
    }

    /**
     * Nothing is created unless the question paper step is current and at least one attachment
     * exists.
     */
    private fun submitAttachments(attachments: ArrayList<Attachment>) {
        if (currentFragmentTag == "PracticeTestQuestionPaperFragment" && attachments.size > 0) {
            submitTestWithAttachments(attachments)
        }
    }

    private fun showUploadFailedDialog(failedCount: Int, isAllFailed: Boolean) {
        val title = "Failed to Upload"
        // For example, failedCount 2 with isAllFailed false gives "2 files failed to upload.
        // Please check your internet and try again".
        val message =
            if (isAllFailed) "The selected files failed to upload. Please check your internet and try again" else "$failedCount files failed to upload. Please check your internet and try again"
        val typeQuit = 3
        val dialog = ConfirmationDialog(
            this,
            typeQuit,
            R.drawable.ic_error,
            title,
            message,
            "TRY AGAIN",
            object : ConfirmationDialog.ConfirmDialogListener {
                override fun onNegativeClick(type: Int) = Unit
                // Retrying re-reads the attachment list, so only entries still without a url are
                // uploaded again.
                override fun onPositiveClick(type: Int) {
                    uploadAttachments()
                }
            },
            true,
            "DISMISS",
            true
        )
        dialog.show()
    }

    /**
     * Counts the entries whose isUploaded is 2 and passes every entry to the question paper
     * fragment when it is visible. For example, states 2, 0 and 2 return 2.
     */
    private fun notifyUploadedAttachments(attachmentsArray: ArrayList<Attachment>): Int {
        var failedCount = 0
        for (file in attachmentsArray) {
            // Upload state 2 marks a failed upload
            if (file.isUploaded == 2) {
                failedCount++
            }
            (supportFragmentManager.findFragmentByTag("PracticeTestQuestionPaperFragment") as? PracticeTestQuestionPaperFragment)?.let {
                if (it.isVisible) it.updateAttachment(file)
            }
        }
        return failedCount
    }

    /**
     * The three timing callbacks only store their calendars; they are read later in onTimingsSaved
     * and showTimingsFragment.
     */
    override fun onResultTimeSelected(time: Calendar) {
        resultTimeCalendar = time
    }

    override fun onEndTimeSelected(time: Calendar) {
        endTimeCalendar = time
    }

    override fun onStartTimeSelected(time: Calendar) {
        startTimeSelection = time
    }

    /**
     * The single menu item shows a step counter chosen from the test type, the current step and
     * the number of subjects. For example, an online test with 3 subjects on the chapter step
     * shows "Step 3/5", with one subject "Step 2/4", and an offline test on its timings step "Step
     * 2/2".
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)

        val stepTwoCount = "Step 2/2"
        val stepFive = "Step 5/5"
        val stepFour_ = "Step 4/4"

        val stepOngTwoS = "Step 1/2"
        val stepOneFor = "Step 1/4"
        val stepOneFive = "Step 1/5"
        val stepTwoForS = "Step 2/4"
        val stepTwoForPS = "Step 2/5"
        val stepThreeFive = "Step 3/5"
        val item = menu.findItem(R.id.option_1)

        // Offline tests have only two steps, the type step and the timings step.
        if (test?.testType == AppConstants.TestType.Offline.value) {
            if (currentFragmentTag == TestTypeFragment.TAG) {
                item.title = stepOngTwoS
            } else {
                item.title = stepTwoCount
            }
        } else if (test?.testType == AppConstants.TestType.Practice.value) {
            if (currentFragmentTag == TestTypeFragment.TAG) {
                item.title = stepOneFor
            } else {
                item.title = stepTwoForS
            }
        } else {
            // With a single subject the subject step is skipped, leaving four steps.
            if (subjects.size == 1) {
                when (currentFragmentTag) {
                    TestTypeFragment.TAG -> item.title = stepOneFor
                    SelectChapterFragment.TAG -> item.title = stepTwoForS
                    SelectTopicFragment.TAG -> item.title = "Step 3/4"
                    TestTimingsFragment.TAG -> item.title = stepFour_
                }
            } else {
                if (test?.testType == AppConstants.TestType.Online.value) {
                    when (currentFragmentTag) {
                        TestTypeFragment.TAG -> item.title = stepOneFive
                        SelectSingleItemFragment.TAG -> item.title = stepTwoForPS
                        SelectChapterFragment.TAG -> item.title = stepThreeFive
                        SelectTopicFragment.TAG -> item.title = "Step 4/5"
                        TestTimingsFragment.TAG -> item.title = stepFive
                    }
                } else {
                    if (test?.testType == AppConstants.TestType.Practice.value) {
                        when (currentFragmentTag) {
                            TestTypeFragment.TAG -> item.title = stepOneFor
                        }
                    }
                }
            }
        }

        return true
    }

    /**
     * Recomputes the counter each time the menu is prepared, for example after setSubjects calls
     * invalidateOptionsMenu. There is no separate practice branch at the top here: a practice test
     * reaches the inner practice branch only when the subject count is not 1, and otherwise no
     * case matches its tags and the title is left unchanged.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.option_1)

        val stepTwoCount = "Step 2/2"
        val stepFive = "Step 5/5"
        val stepFour_ = "Step 4/4"

        val stepOngTwoS = "Step 1/2"
        val stepOneFor = "Step 1/4"
        val stepOneFive = "Step 1/5"
        val stepTwoForS = "Step 2/4"
        val stepTwoForPS = "Step 2/5"
        val stepThreeFive = "Step 3/5"

        if (test?.testType == AppConstants.TestType.Offline.value) {
            if (currentFragmentTag == TestTypeFragment.TAG) {
                item.title = stepOngTwoS
            } else {
                item.title = stepTwoCount
            }
        } else {
            if (subjects.size == 1) {
                when (currentFragmentTag) {
                    TestTypeFragment.TAG -> item.title = stepOneFor
                    SelectChapterFragment.TAG -> item.title = stepTwoForS
                    SelectTopicFragment.TAG -> item.title = "Step 3/4"
                    TestTimingsFragment.TAG -> item.title = stepFour_
                }
            } else {
                if (test?.testType == AppConstants.TestType.Online.value) {
                    when (currentFragmentTag) {
                        TestTypeFragment.TAG -> item.title = stepOneFive
                        SelectSingleItemFragment.TAG -> item.title = stepTwoForPS
                        SelectChapterFragment.TAG -> item.title = stepThreeFive
                        SelectTopicFragment.TAG -> item.title = "Step 4/5"
                        TestTimingsFragment.TAG -> item.title = stepFive
                    }
                } else {
                    if (test?.testType == AppConstants.TestType.Practice.value) {
                        when (currentFragmentTag) {
                            TestTypeFragment.TAG -> item.title = stepOneFor
                            SelectSingleItemFragment.TAG -> item.title = stepTwoForS
                        }
                    }
                }

            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow uses the same step-by-step back logic as the back button.
        if (item.itemId == android.R.id.home) {
            navigateBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is first forwarded to the question paper fragment so it can handle requests
        // it started itself.
        val fragment = supportFragmentManager.findFragmentByTag("PracticeTestQuestionPaperFragment")
        fragment?.onActivityResult(requestCode, resultCode, data)
        // Returning from the batch details screen
        if (requestCode == 9432 && resultCode == 12311) {
            if (data != null) {
                val newBatchData = data.getParcelableExtra<BatchBaseModel>("param_batch_details")
                if (newBatchData != null && ViewUtils.isValid(newBatchData.batchCode)) {
                    batch?.batchCode = newBatchData.batchCode
                    test?.batchCode = newBatchData.batchCode
                }
            }
            batch?.let { batch ->
                presenter.loadSubjects(batch.batchId, batch.courseId)
            }
        }
        // Returning from the CMS web view
        if (requestCode == 101 && data != null) {
            val cmsState = data.getStringExtra("PARAM_TEST_STATE")
            if (cmsState == AppConstants.TestState.TEST_LISTING_SCREEN.value) {
                test?.let {
                    finishWithTest(it, null)
                }
            }
        }
    }

    /**
     * The analytics label reads online only when the test type is Online and the presenter reports
     * online tests as enabled; every other case, practice included, is tracked as offline. The
     * test and the sharing data go back as RESULT_OK before the activity finishes.
     */
    private fun finishWithTest(test: TestBaseModel, appSharingData: AppSharingData?) {
        if (test.testType == AppConstants.TestType.Online.value && presenter.isOnlineTestEnabled()) {
            trackAction("Online test create", batch)
        } else {
            trackAction("Offline test create", batch)
        }
        showToast("Test assigned successfully !!")
        val returnIntent = Intent()
        returnIntent.putExtra("param_test", test)
        returnIntent.putExtra("PARAM_SHAREABILITY_DATA", appSharingData)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Records CMS mode and both parameters before launching the web view, so a later practice
     * submission goes through createCmsPracticeTest.
     */
    override fun openCmsWebview(webViewUrl: String, paramOne: Int, paramTwo: Int) {
        isCmsMode = true
        cmsParamOne = paramOne
        cmsParamTwo = paramTwo
        startActivityForResult(
            Intent(this, CMSWebviewActivity::class.java)
                .putExtra("PARAM_CMS_URL", webViewUrl),
            101
        )
    }

    override fun onBackPressed() {
        navigateBack()
    }

    /**
     * Maps the current step to the previous one and shows a freshly built fragment for it with the
     * cached selections, instead of popping the FragmentManager back stack. From the chapter step
     * it goes to the subject step only when there is more than one subject. From the timings step
     * it goes to the type step for offline tests and to the topic step otherwise. A null or
     * unknown tag does nothing.
     */
    private fun navigateBack() {
        if (currentFragmentTag == TestTypeFragment.TAG) {
            // Back on the first step leaves the activity without a result being set.
            finish()
        } else if (currentFragmentTag == SelectSingleItemFragment.TAG || (currentFragmentTag == SelectChapterFragment.TAG && subjects.size <= 1)) {
            showTestTypeFragment()
            currentFragmentTag = TestTypeFragment.TAG
            setActionBarTitle(getString(R.string.assign_test))
        } else if (currentFragmentTag == SelectChapterFragment.TAG && subjects.size > 1) {
            setActionBarTitle(getString(R.string.select_subject))
            currentFragmentTag = SelectSingleItemFragment.TAG
            showSubjectFragment()
        } else if (currentFragmentTag == SelectTopicFragment.TAG) {
            showChapterFragment()
            currentFragmentTag = SelectChapterFragment.TAG
            setActionBarTitle(getString(R.string.select_chapter))
        } else if (currentFragmentTag == TestTimingsFragment.TAG) {
            if (test?.testType == AppConstants.TestType.Offline.value) {
                showTestTypeFragment()
                currentFragmentTag = TestTypeFragment.TAG
                setActionBarTitle(getString(R.string.assign_test))
            } else {
                showTopicFragment()
                currentFragmentTag = SelectTopicFragment.TAG
                setActionBarTitle(getString(R.string.select_topic))
            }
        } else if (currentFragmentTag == "PracticeTestQuestionPaperFragment") {
            showTestTypeFragment()
            currentFragmentTag = TestTypeFragment.TAG
            setActionBarTitle(getString(R.string.assign_test))
        }
    }

    /**
     * Installs the toolbar as the support action bar again on each call, then sets the back arrow,
     * the title and the up button.
     */
    private fun setActionBarTitle(title: String) {
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun trackTestCreated(test: TestBaseModel) {
        // The online or offline event is logged only when the analytics manager returns a non-null
        // API for this context. The SMS events below are logged in either case.
        if (AnalyticsManager.getInstance().getCleverTapApi(this) != null) {
            if (test.testType == AppConstants.TestType.Online.value) {
                AppConstants.logEvent("Online Test Create")
            } else {
                AppConstants.logEvent("Offline Test Create")
            }
        }

        if (test.sendSMS) {
            AppConstants.logEvent("Test create SMS")
            AppConstants.logAppEvent(this, "Test create SMS")
        } else {
            AppConstants.logEvent("Test create NON SMS")
            AppConstants.logAppEvent(this, "Test create NON SMS")
        }
    }

    /**
     * The question paper fragment receives the batch and is tagged with the literal used by the
     * lookups in notifyUploadedAttachments and onActivityResult.
     */
    private fun showQuestionPaperFragment() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.frame_layout,
                PracticeTestQuestionPaperFragment.newInstance(batch),
                "PracticeTestQuestionPaperFragment"
            )
            .addToBackStack("PracticeTestQuestionPaperFragment")
            .commit()
        currentFragmentTag = "PracticeTestQuestionPaperFragment"
    }

    /**
     * Passes the current test, so a rebuilt type step shows the earlier choices, along with the
     * batch list and selected batch.
     */
    private fun showTestTypeFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction?.replace(
            R.id.frame_layout,
            TestTypeFragment.newInstance(test, batches, selectedBatch, false,-1 ),
            TestTypeFragment.TAG
        )?.addToBackStack(TestTypeFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = TestTypeFragment.TAG
    }

    override fun onTestCreated(test: TestBaseModel, appSharingData: AppSharingData?) {
        finishWithTest(test, appSharingData)
    }

    override fun setBatches(batches: ArrayList<BatchBaseModel>) {
        this.batches = batches
    }

    /**
     * Replaces the list's contents instead of the reference and invalidates the menu, because the
     * step counter depends on the size.
     */
    override fun setSubjects(subjects: ArrayList<NameId>) {
        this.subjects.clear()
        this.subjects.addAll(subjects)
        invalidateOptionsMenu()
    }

    override fun onTestDateSelected(dateCalendar: Calendar) {
        startDateCalendar = dateCalendar
    }

    override fun onTestTimeSelected(timeCalendar: Calendar) {
        startTimeCalendar = timeCalendar
    }

    override fun setSelectedBatch(selectedBatch: BatchBaseModel) {
        this.selectedBatch = selectedBatch
    }

    override fun setTestType(testType: Int) {
        test?.testType = testType
        setActionBarTitle(getString(R.string.assign_test))
    }

    /**
     * Adopts the fragment's test, then branches on its type. Offline goes straight to timings and
     * practice to the question paper. Online goes to the chapters when there is one subject, to
     * the subject list when there are several, and to the missing-details dialog when there are
     * none.
     */
    override fun onTestTypeSelected(test: TestBaseModel) {
        this.test = test
        if (test.testType == AppConstants.TestType.Offline.value) {
            setActionBarTitle(getString(R.string.select_test_time))
            showTimingsFragment()
        } else if (test.testType == AppConstants.TestType.Practice.value) {
            setActionBarTitle(getString(R.string.upload_que_paper))
            showQuestionPaperFragment()
        } else {
            if (subjects.size > 0) {
                if (subjects.size == 1) {
                    selectedSubject = subjects[0]
                    // Keeping the same subject keeps the cached chapter list and choice. A
                    // different subject clears both so chapters from the old subject are not
                    // shown.
                    if (this.test?.subjectId == selectedSubject!!.itemId.toInt()) {
                    } else {
                        setSelectedChapter(null)
                        setChapters(null)
                    }
                    this.test?.subjectId = selectedSubject!!.itemId.toInt()
                    this.test?.subjectName = selectedSubject!!.itemName
                    setActionBarTitle(getString(R.string.select_chapter))
                    showChapterFragment()
                } else {
                    setActionBarTitle(getString(R.string.select_subject))
                    showSubjectFragment()
                }
            } else {
                // fromCode is passed to the dialog and handed back to its listener as type; the
                // listener here does not read it.
                val fromCode = 4
                val icon = R.drawable.ic_delete_dialog
                val title = "Missing Information"
                val message =
                    "We require few details regarding what subjects you teach to help you create online tests."
                val positiveStr = "ADD BATCH DETAILS"
                val dialog = ConfirmationDialog(
                    this,
                    fromCode,
                    icon,
                    title,
                    message,
                    positiveStr,
                    object : ConfirmationDialog.ConfirmDialogListener {
                        override fun onNegativeClick(type: Int) = Unit
                        override fun onPositiveClick(type: Int) {
                            val intent = Intent(this@CreateTestActivity, UpdateBatchActivity::class.java)
                            intent.putExtra("param_batch_details", batch)
                            intent.putExtra("OPEN_FROM_SETTINGS", false)
                            startActivityForResult(intent, 9432)
                        }
                    },
                    true,
                    "CANCEL",
                    true
                )
                // Only co-owners, as found by checkCoownerAccess, can open the batch-details
                // screen; everyone else gets the faculty access error.
                if (hasCoownerAccess) {
                    dialog.show()
                } else {
                    showError(R.string.faculty_access_error)
                }
            }
        }
    }

    /**
     * Runs on every back-stack change and reapplies the remembered subject only while the subject
     * step is current.
     */
    private fun restoreSubjectSelection(subjectFragment: SelectSingleItemFragment) {
        if (currentFragmentTag == SelectSingleItemFragment.TAG) {
            selectedSubject?.let {
                subjectFragment.setSelectedItem(it)
            }
        }
    }

    /**
     * Adopts the fragment's choice and clears the chapter cache when the subject id differs,
     * mirroring the single-subject branch of onTestTypeSelected. No choice shows a toast and stays
     * on the step.
     */
    private fun onSubjectSelected(subjectFragment: SelectSingleItemFragment) {
        val selectedItem = subjectFragment.getSelectedItem()
        selectedItem?.let { selectable ->
            selectedSubject = selectable
            if (test?.subjectId == selectable.itemId.toInt()) {
            } else {
                setSelectedChapter(null)
                setChapters(null)
            }
            test?.subjectId = selectedSubject!!.itemId.toInt()
            test?.subjectName = selectedSubject?.itemName
            setActionBarTitle(getString(R.string.select_chapter))
            showChapterFragment()
        } ?: run {
            showToast("Please Select Subject")
        }
    }

    private fun showSubjectFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        val subjectFragment = SelectSingleItemFragment.newInstance(subjects, false,true)
        // The lambda captures this particular instance, so the selection is read from the fragment
        // that was actually shown.
        subjectFragment.setSelectionListener { onSubjectSelected(subjectFragment) }
        // The old listener is removed first, so each subject step leaves only one back-stack
        // listener, bound to the newest fragment.
        subjectBackStackListener?.let { supportFragmentManager.removeOnBackStackChangedListener(it) }
        val listener = FragmentManager.OnBackStackChangedListener {
            restoreSubjectSelection(subjectFragment)
        }
        subjectBackStackListener = listener
        supportFragmentManager.addOnBackStackChangedListener(listener)
        fragmentTransaction?.replace(
            R.id.frame_layout,
            subjectFragment,
            SelectSingleItemFragment.TAG
        )?.addToBackStack(SelectSingleItemFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = SelectSingleItemFragment.TAG
    }

    /**
     * Also called with null to drop the cache when the subject changes.
     */
    override fun setChapters(chapters: ArrayList<NameId>?) {
        this.chapters = chapters
    }

    override fun setSelectedChapter(selectedChapter: Selectable?) {
        this.selectedChapter = selectedChapter
    }

    private fun showChapterFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction?.replace(
            R.id.frame_layout,
            SelectChapterFragment.newInstance(test, chapters, selectedChapter),
            SelectChapterFragment.TAG
        )?.addToBackStack(SelectChapterFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = SelectChapterFragment.TAG
    }

    /**
     * Topic state is kept only when the stored chapter name is non-null and equals the new one and
     * the chapter ids match. For example, id 5 "Algebra" chosen again keeps it, while id 6 clears
     * all four topic fields.
     */
    override fun onChapterSelected(test: TestBaseModel) {
        if (this.test != null && this.test?.chapterName != null && this.test?.chapterName?.equals(
                test.chapterName
            ) == true &&
            this.test?.chapterId == test.chapterId) {
        } else {
            setSelectedTopics(null)
            setTopics(null)
            setSelectedTopic(null)
            setTopicQuery(null)
        }
        this.test = test
        setActionBarTitle(getString(R.string.select_topic))
        showTopicFragment()
    }

    override fun setSelectedTopic(topic: Selectable?) {
        this.selectedTopic = topic
    }

    override fun setTopics(topics: ArrayList<Topic>?) {
        this.topics = topics
    }

    override fun setTopicQuery(topicQuery: String?) {
        this.topicQuery = topicQuery
    }

    override fun setSelectedTopics(listTopics: ArrayList<Topic>?) {
        this.selectedTopics = listTopics
    }

    /**
     * Rebuilt from the cached topics, selection and query, so returning from timings restores the
     * topic step.
     */
    private fun showTopicFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction?.replace(
            R.id.frame_layout,
            SelectTopicFragment.newInstance(test, topics, selectedTopics, selectedTopic, topicQuery),
            SelectTopicFragment.TAG
        )?.addToBackStack(SelectTopicFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = SelectTopicFragment.TAG
    }

    /**
     * All five calendars are passed in, so a rebuilt timings step shows earlier picks.
     */
    private fun showTimingsFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction?.replace(
            R.id.frame_layout,
            TestTimingsFragment.newInstance(
                batch,
                test,
                startDateCalendar,
                startTimeCalendar,
                startTimeSelection,
                endTimeCalendar,
                resultTimeCalendar,
                false
            ),
            TestTimingsFragment.TAG
        )?.addToBackStack(TestTimingsFragment.TAG)
        fragmentTransaction?.commit()
        currentFragmentTag = TestTimingsFragment.TAG
    }

    /**
     * Only the title depends on the online test type; both kinds continue to the same timings
     * step.
     */
    override fun onTestSelected(test: TestBaseModel) {
        this.test = test
        if (test.onlineTestType == AppConstants.OnlineTestType.PRO_PROFS.value) {
            setActionBarTitle(getString(R.string.select_deadline))
        } else {
            setActionBarTitle(getString(R.string.select_start_end_time))
        }
        showTimingsFragment()
    }

    override fun onAttachmentsChanged(attachments: ArrayList<Attachment>) {
        this.attachments = attachments
    }

    /**
     * CMS online tests take their start, end and optional result times from the three selection
     * calendars, copy attempts and return early. Other tests use a single date built from the
     * start date and time.
     */
    override fun onTimingsSaved() {
        if (test?.testType == AppConstants.TestType.Online.value && test?.onlineTestType == AppConstants.OnlineTestType.CLP_CMS.value) {
            test?.startTime = DateUtils2.formatDate(
                startTimeSelection?.time,
                getString(R.string.valmera_date_format)
            )
            test?.endTime = DateUtils2.formatDate(
                endTimeCalendar?.time,
                getString(R.string.valmera_date_format)
            )
            // The result time is set only when resultCheck is YES and a result calendar exists;
            // otherwise it is set to null.
            val cmsResultDate =
                if (test?.resultCheck == AppConstants.YesNo.YES.value && resultTimeCalendar != null)
                    DateUtils2.formatDate(
                        resultTimeCalendar?.time,
                        getString(R.string.valmera_date_format)
                    )
                else null
            test?.resultTime = cmsResultDate
            test?.numberOfAttempts = attempts
            presenter.createTest(test)
            return
        }
        // The hour and minute from startTimeCalendar are written into startDateCalendar in place.
        // For example, a date at 00:00 combined with a time of 14:30 becomes that date at 14:30.
        if (startDateCalendar != null) {
            if (startTimeCalendar != null) {
                startDateCalendar?.set(
                    Calendar.HOUR_OF_DAY,
                    startTimeCalendar?.get(Calendar.HOUR_OF_DAY) ?: 0
                )
                startDateCalendar?.set(Calendar.MINUTE, startTimeCalendar?.get(Calendar.MINUTE) ?: 0)
            }
        }
        val examDate = DateUtils2.formatDate(
            startDateCalendar?.time,
            getString(R.string.valmera_date_format)
        )
        // The one formatted date fills endTime for online tests and startTime for all others.
        if (test?.testType == AppConstants.TestType.Online.value) {
            test?.endTime = examDate
        } else {
            test?.startTime = examDate
        }
        presenter.createTest(test)
    }

    override fun onResultCheckChanged(resultCheck: Int) {
        test?.resultCheck = resultCheck
    }

    override fun onResultSmsChanged(resultSms: Boolean) {
        // The boolean is stored as 1 or 0.
        if (resultSms) {
            test?.resultSMS = 1
        } else {
            test?.resultSMS = 0
        }
    }

    override fun onSendSmsChanged(sendSms: Boolean) {
        test?.setSendSMS(sendSms)
    }

    override fun onIncorrectMarksChanged(negativeMarks: Double) {
        this.negativeMarks = negativeMarks
    }

    override fun onCorrectMarksChanged(positiveMarks: Double) {
        this.positiveMarks = positiveMarks
    }

    override fun onTotalMarksChanged(totalMarks: Double) {
        this.totalMarks = totalMarks
    }

    override fun onNumberOfAttemptsChanged(attemptsValue: Long) {
        attempts = attemptsValue
    }

    override fun onDurationChanged(duration: Int) {
        this.duration = duration
    }

    /**
     * Access is granted if the user's id appears among the owners, or if any co-owner setting has
     * the type "BATCH" in any case. Nothing here resets the flag to false.
     */
    override fun checkCoownerAccess(coowner: BatchSettingsModel.BatchSettings) {
        for (tutor in coowner.owner) {
            if (presenter.getUserId() == tutor.id) {
                hasCoownerAccess = true
            }
        }

        for (batchData in coowner.batchCoownerSettings) {
            if (batchData.type.equals("BATCH", ignoreCase = true)) {
                hasCoownerAccess = true
            }
        }
    }

    /**
     * Nothing is sent unless positiveMarks, totalMarks and duration are all set, and in CMS mode
     * both CMS parameters must be set as well. For example, marks 4, negative 1, total 100 and
     * duration 60 call createPracticeTest with 4.0, 1.0, 100.0 and 60.
     */
    private fun submitTestWithAttachments(attachments: ArrayList<Attachment>) {

        // When negativeMarks is zero, a literal 0.0 is passed; otherwise the stored value is
        // passed. Apart from that, both branches make the same calls.
        if (negativeMarks == 0.0) {
            positiveMarks?.let { posMarks ->
                totalMarks?.let { toMarks ->
                    duration?.let { dur ->
                        if (!isCmsMode) {
                            presenter.createPracticeTest(
                                attachments,
                                test,
                                posMarks,
                                0.0,
                                toMarks,
                                dur
                            )
                        } else {
                            cmsParamOne?.let { pOne ->
                                cmsParamTwo?.let { pTwo ->
                                    presenter.createCmsPracticeTest(
                                        attachments,
                                        test,
                                        posMarks,
                                        0.0,
                                        toMarks,
                                        dur,
                                        pOne,
                                        pTwo
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } else {
            positiveMarks?.let { posMarks ->
                totalMarks?.let { toMarks ->
                    duration?.let { dur ->
                        if (!isCmsMode) {
                            presenter.createPracticeTest(
                                attachments,
                                test,
                                posMarks,
                                negativeMarks,
                                toMarks,
                                dur
                            )
                        } else {
                            cmsParamOne?.let { pOne ->
                                cmsParamTwo?.let { pTwo ->
                                    presenter.createCmsPracticeTest(
                                        attachments,
                                        test,
                                        posMarks,
                                        negativeMarks,
                                        toMarks,
                                        dur,
                                        pOne,
                                        pTwo
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * Sends an ACTION entry plus the batchId when a batch exists. Any exception is logged and
     * swallowed, so a tracking failure does not stop finishWithTest from returning the result.
     */
    private fun trackAction(action: String, batch: BatchBaseModel?) {
        try {
            val map = HashMap<String, Any?>()
            map["ACTION"] = action
            batch?.let { map["batchId"] = it.batchId }
            EventTracker.INSTANCE.trackEvent(map, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

}
