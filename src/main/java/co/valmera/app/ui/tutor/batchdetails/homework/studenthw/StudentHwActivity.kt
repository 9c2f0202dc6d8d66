/*
 * Lets a tutor review one student's homework submission: it shows the student's answers and
 * submission time, lets the tutor pick a review status, write remarks, attach photos, documents
 * and voice notes, and save all of it through the injected presenter. onCreate reads three ids
 * from the intent, injects and attaches the presenter, builds dialogs and lists, then asks the
 * presenter for the student detail, which comes back through showStudentDetail. Saving runs from
 * the save button, through an optional reject confirmation, into an upload dialog for local files,
 * then presenter.saveStatus, and ends in onStatusSaved, a confirmation dialog and
 * finishWithResult. Three attachment lists are shared by reference with their adapters, so every
 * change to a list must be followed by a notify call. The status and remark fields plus
 * saveEnabled decide whether a save click does anything.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.studenthw

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.kic.R.id as ViewIds
import app.core.main.data.DataManager
import shared.app.core.data.analytics.EventTracker
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog
import base.app.core.ui.common.upload.AttachmentUploadDialog
import co.valmera.app.ui.base.ActivityComponent
import base.app.core.ui.tutor.batch.homework.studenthw.StudentHwPresenter
import base.app.core.ui.tutor.batch.homework.studenthw.StudentHwView
import co.valmera.app.utils.AppConstants
import base.app.shared.utils.AttachmentFileUtils
import co.valmera.app.utils.DateUtils2
import shared.app.core.utils.ErrorLogger
import co.valmera.app.utils.ImageLoader
import base.app.core.utils.RecordingFileHelper

import androidx.core.view.ViewCompat

import co.valmera.app.data.model.homework.AssignmentStudentDetail
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkAttachmentAdapter
import co.valmera.app.ui.tutor.batchdetails.homework.detail.AttachmentsAdapter
import co.valmera.kic.R

import com.airbnb.lottie.LottieAnimationView
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.io.File
import java.util.Locale

import javax.inject.Inject

/**
 * Receives presenter callbacks through StudentHwView and answer-row events through
 * AttachmentsAdapter.AnswerActionListener. It depends on BaseActivity for hasPermission,
 * askPermissions, showToast, hideKeyboard and activityComponent.
 */
class StudentHwActivity : BaseActivity(), StudentHwView, AttachmentsAdapter.AnswerActionListener {
    /**
     * Ids of the student submission and the homework, read from the intent and passed to every
     * presenter call.
     */
    private var studentHwId = 0
    private var hwId = 0
    /**
     * Cap on the combined size of the three attachment lists; the attach entry points compare the
     * list sizes against it before opening a picker or recorder.
     */
    private var maxFiles = 20
    /**
     * Running count kept apart from the list sizes. It is set from the adapters' item counts after
     * loading, incremented when a recording is kept, decremented on removals, and used to size the
     * picker as maxFiles minus this value, e.g. 20 - 5 = 15.
     */
    private var attachmentCount = 0

    @Inject
    lateinit var presenter: StudentHwPresenter<StudentHwView>

    @Inject
    lateinit var dataManager: DataManager

    private var answersAdapter: AttachmentsAdapter? = null

    /**
     * Status from the server, lowercased, used as the baseline for detecting a change.
     */
    private var status = ""
    /**
     * Remarks from the server; it is only written in showStudentDetail and serves as the baseline
     * text.
     */
    private var remarks = ""
    /**
     * Status chip the tutor currently has chosen; it is what buildSaveParams sends.
     */
    private var selectedStatus = ""
    /**
     * Live text of the remarks box, written by its TextWatcher on every edit and compared against
     * remarks.
     */
    private var savedRemarks = ""

    /**
     * The adapters wrap these same list objects, so they must never be reassigned; they are
     * mutated in place and then notified.
     */
    private var photoAttachments = ArrayList<Attachment>()
    private var docAttachments = ArrayList<Attachment>()
    private var audioAttachments = ArrayList<Attachment>()

    private var photosAdapter: HomeworkAttachmentAdapter?=null
    private var docsAdapter: HomeworkAttachmentAdapter?=null
    private var audioAdapter: HomeworkAttachmentAdapter?=null

    private var attachDialog: BottomSheetDialog? = null
    /**
     * Gate for the save click handler; set by updateSaveButtonState and enableSaveButton,
     * independent of the button's enabled flag.
     */
    private var saveEnabled = false
    private var statusDialog: BottomSheetDialog?=null

    /**
     * Wall-clock start of the current recording, used by stopRecording to reject clips of one
     * second or less.
     */
    private var recordStartTime: Long = 0
    private var mediaRecorder: MediaRecorder? = null
    /**
     * True only between a successful start() and stopRecording; the record button's release
     * handler checks it so a failed start is not stopped.
     */
    private var recording: Boolean=false
    var voiceAnimation: LottieAnimationView?=null
    /**
     * Attachment built when recording starts, holding only the output file path; it is added to
     * audioAttachments on stop unless the clip was too short.
     */
    var recordedAttachment: Attachment?=null
    /**
     * Replaced by the intent value in onCreate; sent to the presenter and analytics as text or
     * number.
     */
    private var batchId: Int = -1;

    /**
     * Intent extra keys; all three must be present for the screen to load.
     */
    companion object {
        private const val PARAM_STUDENT_HW_ID = "PARAM_STUDENT_HW_ID"
        private const val PARAM_HW_ID = "PARAM_HW_ID"
        private const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
    }


    /**
     * Requires all three extras; if any is missing the activity finishes without injecting the
     * presenter, which is why onDestroy checks isInitialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_hw)
        if (intent.hasExtra(PARAM_STUDENT_HW_ID) && intent.hasExtra(PARAM_HW_ID) && intent.hasExtra(PARAM_BATCH_ID)) {
            studentHwId = intent.getIntExtra(PARAM_STUDENT_HW_ID, 0)
            hwId = intent.getIntExtra(PARAM_HW_ID, 0)
            batchId = intent.getIntExtra(PARAM_BATCH_ID, 0)
            // Must run before setupViews, which uses the presenter for adapters, the batch id and
            // the detail fetch.
            attachPresenter()
            setupViews()
        } else {
            finish()
            showToast("Error loading homework\nTry again !!")
        }
    }

    /**
     * Presenter callback after a status save; only a rejection is reported to analytics, and every
     * outcome shows the saved dialog, whose button closes the screen.
     */
    override fun onStatusSaved() {
        if (selectedStatus.equals("rejected",true))
            trackAction("Student assignment rejected",batchId, hwId, studentHwId);
        showStatusSavedDialog()
    }


    /**
     * Presenter-facing close that still hands RESULT_OK back to the caller.
     */
    override fun finishActivity() {
        finishWithResult()
    }

    override fun onDestroy() {
        // presenter is lateinit and stays unset when onCreate bailed out on missing extras;
        // touching it then would throw, so the check comes first.
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    /**
     * Answer rows need no action on this screen.
     */
    override fun onAttachmentClicked(attachment: Attachment) {}

    /**
     * Opens the file picker for documents. It refuses once the three lists together hold maxFiles
     * items, pre-selects the URIs of current photo and document attachments so the picker shows
     * them as chosen, and limits new picks to maxFiles minus attachmentCount. The result arrives
     * in onActivityResult.
     */
    private fun openDocumentPicker(){
        if ((photoAttachments.size + docAttachments.size + audioAttachments.size) >= maxFiles) {
            showToast("Can not add more than 20 files")
        } else {
            val docList = ArrayList<Uri>()
            docList.addAll(AttachmentFileUtils.toUriList(photoAttachments))
            docList.addAll(AttachmentFileUtils.toUriList(docAttachments))
            FilePickerBuilder.getInstance().setMaxCount(maxFiles - attachmentCount).setSelectedFiles(docList).setActivityTheme(R.style.FilePickerTheme).enableVideoPicker(true).sortDocumentsBy(SortingTypes.NAME).pickFile(this)
        }
    }

    /**
     * Same as openDocumentPicker but launches the photo picker; the same photo and document URIs
     * are pre-selected, and onActivityResult later keeps only the image ones for the photo list.
     */
    private fun openPhotoPicker(){
        if ((photoAttachments.size + docAttachments.size + audioAttachments.size) >= maxFiles) {
            showToast("Can not add more than 20 files")
        } else {
            val picList = ArrayList<Uri>()
            picList.addAll(AttachmentFileUtils.toUriList(photoAttachments))
            picList.addAll(AttachmentFileUtils.toUriList(docAttachments))
            FilePickerBuilder.getInstance().setMaxCount(maxFiles - attachmentCount).setSelectedFiles(picList).setActivityTheme(R.style.FilePickerTheme).enableVideoPicker(true).sortDocumentsBy(SortingTypes.NAME).pickPhoto(this)
        }
    }

    /**
     * Main save path. Local files (attachments with a blank url) are size-checked, then uploaded
     * through AttachmentUploadDialog; countUploadedFiles returns how many the dialog flagged, a
     * nonzero count shows the failure dialog, and zero goes straight to saveStatus. With no local
     * files the status is saved at once. Example: 3 local files, all 3 flagged, gives the
     * all-files message; 1 flagged gives "1 files failed".
     */
    private fun validateAndUploadAttachments(){
        val deviceAttachments = collectAttachmentPaths()

        if (deviceAttachments.size > 0) {
            // A single file over the limit blocks the whole save; the toast cites 40 MB, while the
            // real limit lives in ErrorLogger.isWithinSizeLimit.
            if (validateFileSizes(deviceAttachments)) {
                // Captured before uploading so the count flagged by the dialog can be compared
                // with how many were sent.
                val totalFilesCount = deviceAttachments.size
                AttachmentUploadDialog(this, deviceAttachments, dataManager, object : AttachmentUploadDialog.UploadListener {
                    override fun onUploadCancelled() {
                        showToast("Attachments upload cancelled")
                    }
                    override fun onUploaded(attachmentsArray: ArrayList<Attachment>) {
                        // Also writes each returned attachment back into its adapter row as a side
                        // effect.
                        val uploadFiles=countUploadedFiles(attachmentsArray)
                        if (uploadFiles>0) {
                            if (uploadFiles==totalFilesCount) {
                                showUploadFailedDialog(uploadFiles,true)
                            } else {
                                showUploadFailedDialog(uploadFiles,false)
                            }
                        } else {
                            val saveStatusParams=buildSaveParams()
                            presenter.saveStatus(hwId, studentHwId, saveStatusParams)
                        }
                    }
                }).show()
            } else {
                showToast("File size cannot be greater than 40 MB")
            }
        } else {
            val saveStatusParams = buildSaveParams()
            presenter.saveStatus(hwId, studentHwId, saveStatusParams)
        }
    }

    /**
     * Retry path from the failure dialog. It gathers local files again from the current lists,
     * skips the size check, and always uses the numbered failure message rather than the all-files
     * one.
     */
    private fun uploadAttachments(){
        val deviceAttachments=collectAttachmentPaths()
        if (deviceAttachments.size>0) {
            AttachmentUploadDialog(this, deviceAttachments, dataManager, object : AttachmentUploadDialog.UploadListener {
                override fun onUploadCancelled() {
                    showToast("Attachments upload cancelled")
                }
                override fun onUploaded(attachmentsArray: ArrayList<Attachment>) {
                    val uploadFiles=countUploadedFiles(attachmentsArray)
                    if (uploadFiles>0) {
                        showUploadFailedDialog(uploadFiles, false)
                    } else {
                        presenter.saveStatus(hwId, studentHwId, buildSaveParams())
                    }
                }
            }).show()
        } else {
            presenter.saveStatus(hwId, studentHwId, buildSaveParams())
        }
    }

    /**
     * Drops focus from the remarks box and hides the keyboard before the attach sheet opens.
     */
    private fun clearRemarksFocus(){
        val etRemarks=findViewById<EditText>(ViewIds.et_remarks)
        etRemarks.clearFocus()
        this@StudentHwActivity.hideKeyboard()
    }

    /**
     * Presenter callback with the loaded submission. The details panel is made visible before the
     * null check, so a null detail leaves an empty but visible panel. It fills answers, submission
     * time, remarks and status, shows or hides sections per status, then sorts remark attachments
     * into the three lists.
     */
    override fun showStudentDetail(detail: AssignmentStudentDetail?) {
        findViewById<LinearLayout>(ViewIds.ll_details_view).visibility = View.VISIBLE

        if(detail==null)return
        ImageLoader.loadUserImage(findViewById<CircularImageView>(ViewIds.iv_dp),detail.imageUrl,detail.studentName)
        findViewById<TextView>(ViewIds.tv_student_name).text=detail.studentName
        // With fewer than 3 answers the view more/less toggles are hidden; an empty list hides
        // them too. A null answers list leaves them as the layout defines.
        detail.answers?.let { answers ->
            if (answers.size>0){
                findViewById<TextView>(ViewIds.tv_answer_heading).text = "Answers (${answers.size})"
                answersAdapter?.setAnswers(answers)
                if (answers.size<3) {
                    findViewById<TextView>(ViewIds.tv_answers_view_more).visibility = View.GONE
                    findViewById<TextView>(ViewIds.tv_answers_view_less).visibility = View.GONE
                }
            } else {
                findViewById<TextView>(ViewIds.tv_answers_view_more).visibility = View.GONE
                findViewById<TextView>(ViewIds.tv_answers_view_less).visibility = View.GONE
            }
        }

        // Time is only shown when both submittedOn and submissionDate exist; both are strings that
        // must hold numbers, since toLong throws otherwise.
        detail.submittedOn?.let { submitOn ->
            val submittedTime = submitOn.toLong()
            detail.submissionDate?.let {
                // Submission counts as late when the due value is less than the submit value, e.g.
                // due 1000 and submitted 1500 gives the "* Late submission" suffix in a highlight
                // colour; equal values count as on time.
                if (it.toLong()<submittedTime){
                    findViewById<TextView>(ViewIds.tv_submitted_on).text = "${
                        DateUtils2.formatDate(
                            submittedTime,
                            "dd MMM yyyy, hh:mm aa"
                        )
                    } * Late submission"
                    ImageLoader.applyTextColor(findViewById(ViewIds.tv_submitted_on),
                        "#FF4058", "#FF4058");
                } else {
                    findViewById<TextView>(ViewIds.tv_submitted_on).text = "${
                        DateUtils2.formatDate(
                            submittedTime,
                            "dd MMM yyyy, hh:mm aa"
                        )
                    }"
                    ImageLoader.applyTextColor(findViewById(ViewIds.tv_submitted_on),
                        "#DE000000", "#DE000000");
                }
            }
        }

        remarks = detail.tutorRemarks ?: ""
        // setText fires the TextWatcher, which copies the text into savedRemarks and runs
        // updateSaveButtonState. At this point status and selectedStatus have not been set from
        // this detail yet, so on first load both are still empty and the button ends up in its
        // inactive state.
        findViewById<EditText>(ViewIds.et_remarks).setText(remarks)
        // Places the cursor at the end of the loaded remarks.
        findViewById<EditText>(ViewIds.et_remarks).setSelection(findViewById<EditText>(ViewIds.et_remarks).text.toString().length)

        // Lowercased so the when below matches; a null status becomes empty and matches no branch.
        status = detail.status?.lowercase(Locale.getDefault()) ?: ""
        // Color.parseColor throws on a colour string it cannot parse, so statusColor must be a
        // valid colour.
        ImageLoader.applyBackgroundColor(
                findViewById<TextView>(ViewIds.tv_hw_status).background,
                Color.parseColor(detail.statusColor)
        )
        findViewById<TextView>(ViewIds.tv_hw_status).text = detail.statusValue
        // Starting the selection at the server status means no change is pending until the tutor
        // picks another chip or edits remarks.
        selectedStatus = status

        // Only these five status texts adjust section visibility; any other value keeps the
        // layout's defaults.
        when(status) {
            "not submitted" -> {
                findViewById<LinearLayout>(ViewIds.ll_save_status).visibility=View.GONE
                findViewById<LinearLayout>(ViewIds.ll_submitted_on).visibility=View.GONE
                findViewById<LinearLayout>(ViewIds.ll_answers).visibility=View.GONE
                findViewById<LinearLayout>(ViewIds.llShowPending).visibility = View.GONE

                findViewById<TextView>(ViewIds.tv_no_attachments).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ll_remind_submit).visibility=View.GONE
            }
            "pending" -> {
                findViewById<LinearLayout>(ViewIds.ll_submitted_on).visibility=View.GONE
                findViewById<LinearLayout>(ViewIds.ll_answers).visibility=View.GONE
                findViewById<TextView>(ViewIds.tv_no_attachments).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ll_remind_submit).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ll_save_status).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.llShowPending).visibility = View.GONE
                // The pending case hides the status controls unless the server sets
                // showOnPendingState to 1, which shows the status chips and save area and hides
                // the answers heading and empty-attachments text.
                if (detail.showOnPendingState==1) {
                    findViewById<LinearLayout>(ViewIds.llShowPending).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.ll_save_status).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.tv_answer_heading).visibility=View.GONE
                    findViewById<TextView>(ViewIds.tv_no_attachments).visibility=View.GONE
                }
            }
            "submitted" -> {
                // Reviewed states show the status controls, submission time and answers, and
                // pre-highlight the chip that matches the current status.
                findViewById<LinearLayout>(ViewIds.ll_save_status).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ll_submitted_on).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ll_answers).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.llShowPending).visibility = View.VISIBLE

                findViewById<TextView>(ViewIds.tv_no_attachments).visibility=View.GONE
                findViewById<LinearLayout>(ViewIds.ll_remind_submit).visibility=View.GONE

                findViewById<TextView>(ViewIds.tv_submitted).setBackgroundResource(R.drawable.shape_rectangle_filled_blue_r6)
                ImageLoader.applyTextColor(findViewById(ViewIds.tv_submitted),
                        "#FFFFFF", "#FFFFFF")
                findViewById<TextView>(ViewIds.tv_submitted).text = detail.statusValue
            }
            "approved" -> {
                findViewById<LinearLayout>(ViewIds.ll_save_status).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ll_submitted_on).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ll_answers).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.llShowPending).visibility = View.VISIBLE

                findViewById<TextView>(ViewIds.tv_no_attachments).visibility=View.GONE
                findViewById<LinearLayout>(ViewIds.ll_remind_submit).visibility=View.GONE

                findViewById<TextView>(ViewIds.tv_approved).setBackgroundResource(R.drawable.shape_rectangle_filled_green_r6)
                ImageLoader.applyTextColor(findViewById(ViewIds.tv_approved),
                        "#FFFFFF", "#FFFFFF")
                findViewById<TextView>(ViewIds.tv_approved).text = detail.statusValue
            }
            "rejected" -> {
                findViewById<LinearLayout>(ViewIds.ll_save_status).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ll_submitted_on).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ll_answers).visibility=View.VISIBLE
                findViewById<LinearLayout>(ViewIds.llShowPending).visibility = View.VISIBLE

                findViewById<TextView>(ViewIds.tv_no_attachments).visibility=View.GONE
                findViewById<LinearLayout>(ViewIds.ll_remind_submit).visibility=View.GONE

                findViewById<TextView>(ViewIds.tv_rejected).setBackgroundResource(R.drawable.shape_rectangle_filled_red_r6)
                ImageLoader.applyTextColor(findViewById(ViewIds.tv_rejected),
                        "#FFFFFF", "#FFFFFF")
                findViewById<TextView>(ViewIds.tv_rejected).text = detail.statusValue
            }
        }

        // Each remark attachment is classified by the MIME type of its url: images and documents
        // go to their lists and anything else lands in the audio list. Items are appended to
        // whatever the lists already hold.
        detail.remarksAttachments?.let { remarkAttachments ->
            for (attachment: Attachment in remarkAttachments) {
                val mimeType: String = presenter.getMimeType(attachment.url)
                if (AttachmentFileUtils.isImage(mimeType)) {
                    photoAttachments.add(attachment)
                } else if (AttachmentFileUtils.isDocument(mimeType)) {
                    docAttachments.add(attachment)
                } else {
                    audioAttachments.add(attachment)
                }
            }

            photosAdapter?.notifyDataSetChanged()
            docsAdapter?.notifyDataSetChanged()
            audioAdapter?.notifyDataSetChanged()
            // The !! calls rely on setupAttachmentLists having run, which setupViews ensures by
            // creating the adapters before the detail fetch.
            attachmentCount = photosAdapter!!.itemCount + docsAdapter!!.itemCount + audioAdapter!!.itemCount
        }
    }

    /**
     * Binds the three lists to vertical RecyclerViews, each through its own
     * HomeworkAttachmentAdapter sharing the same presenter. Removal callbacks edit the shared list
     * and notify; permission callbacks route to updateStoragePermission.
     */
    private fun setupAttachmentLists() {
        findViewById<RecyclerView>(ViewIds.rv_attachments_photos).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.rv_attachments_photos).layoutManager = LinearLayoutManager(this)
        photosAdapter = HomeworkAttachmentAdapter(this, photoAttachments, presenter, false, true)

        findViewById<RecyclerView>(ViewIds.rv_attachments_photos).adapter = photosAdapter
        photosAdapter?.setListener(object : HomeworkAttachmentAdapter.AttachmentActionListener {

            override fun onAttachmentRemoved(attachment: Attachment?) {
                // Removing a photo lowers attachmentCount only when the attachment exists and its
                // id is not -1; the save button is enabled either way.
                if (attachment != null && attachment.id != -1) {
                    --attachmentCount
                }
                enableSaveButton()
                photoAttachments.remove(attachment)
                photosAdapter?.notifyDataSetChanged()
            }
            override fun onPermissionRequired() {
                updateStoragePermission()
            }
        })

        findViewById<RecyclerView>(ViewIds.rv_attachments_docs).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.rv_attachments_docs).layoutManager = LinearLayoutManager(this)
        docsAdapter = HomeworkAttachmentAdapter(this, docAttachments, presenter, false, true)

        findViewById<RecyclerView>(ViewIds.rv_attachments_docs).adapter = docsAdapter
        docsAdapter?.setListener(object : HomeworkAttachmentAdapter.AttachmentActionListener {
            override fun onAttachmentRemoved(attachment: Attachment?) {
                if (attachment != null && attachment.id != -1) {
                    --attachmentCount
                }
                enableSaveButton()
                docAttachments.remove(attachment)
                docsAdapter?.notifyDataSetChanged()
            }

            override fun onPermissionRequired() {
                this@StudentHwActivity.updateStoragePermission()
            }
        })

            findViewById<RecyclerView>(ViewIds.rv_attachments_audio).setHasFixedSize(true)
            findViewById<RecyclerView>(ViewIds.rv_attachments_audio).layoutManager = LinearLayoutManager(this)
            audioAdapter = HomeworkAttachmentAdapter(this, audioAttachments, presenter, false, true)

            findViewById<RecyclerView>(ViewIds.rv_attachments_audio).adapter = audioAdapter
            audioAdapter?.setListener(object : HomeworkAttachmentAdapter.AttachmentActionListener {
                override fun onAttachmentRemoved(attachment: Attachment?) {
                    // Audio removals lower attachmentCount with no id check, unlike the photo and
                    // document listeners.
                    --attachmentCount
                    enableSaveButton()
                    audioAttachments.remove(attachment)
                    audioAdapter?.notifyDataSetChanged()
                }

                override fun onPermissionRequired() {
                    this@StudentHwActivity.updateStoragePermission()
                }

            })
        }

    /**
     * Builds the attach bottom sheet once; each option dismisses the sheet and then goes through a
     * permission check before opening a picker or recorder.
     */
    private fun setupAttachDialog() {
            attachDialog = BottomSheetDialog(this)
            val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_attach_new, null)
            with(sheetView) {
                val llVoiceMemo = findViewById<LinearLayout>(R.id.ll_voice_memo)
                val llDoc = findViewById<LinearLayout>(R.id.ll_doc)
                val llImage = findViewById<LinearLayout>(R.id.ll_image)
                val tvCancel = findViewById<Button>(R.id.tv_cancel)
                val ivClose = findViewById<ImageView>(R.id.iv_close)

                // The voice-memo row is only made visible and clickable when the presenter's voice
                // note state equals the YES value; otherwise it keeps its layout visibility.
                if (presenter.getVoiceNoteState() == AppConstants.YesNo.YES.value) {
                    llVoiceMemo.visibility = View.VISIBLE

                    llVoiceMemo.setOnClickListener {
                        attachDialog?.dismiss()
                        checkRecordPermission()
                    }
                }

                llDoc.setOnClickListener {
                    attachDialog?.dismiss()
                    checkDocPermission()
                }

                llImage.setOnClickListener {
                    attachDialog?.dismiss()
                    checkCameraPermission()
                }

                ivClose.setOnClickListener {
                    attachDialog?.dismiss()
                }

                tvCancel.setOnClickListener {
                    attachDialog?.dismiss()
                }
            }
            attachDialog?.setContentView(sheetView)
        }

    /**
     * Paths of attachments still on the device, in photo, audio, document order, fed to
     * AttachmentUploadDialog.
     */
    private fun collectAttachmentPaths(): ArrayList<String> {
        val deviceAttachments = ArrayList<String>()
        deviceAttachments.addAll(collectUnuploadedPaths(photoAttachments))
        deviceAttachments.addAll(collectUnuploadedPaths(audioAttachments))
        deviceAttachments.addAll(collectUnuploadedPaths(docAttachments))
        return deviceAttachments
    }

    private fun attachPresenter() {
        // inject fills the lateinit presenter and dataManager, so it must come before onAttach.
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Decides whether saving is possible. If the chosen status equals the server status, ignoring
     * case, and the live remarks equal the server remarks exactly, the button gets the grey look,
     * notify is forced on and locked, and saveEnabled is false. Otherwise, unless the chosen
     * status is pending, it is made active. Example: server "Good", typed "Good!", status approved
     * gives active. A change with pending selected leaves the previous state.
     */
    fun updateSaveButtonState() {
            if (selectedStatus.equals(status, true) && remarks.equals(savedRemarks, false)) {
                // The view stays enabled even in the inactive case; clicks are ignored through
                // saveEnabled instead.
                findViewById<TextView>(ViewIds.btn_save_status).setEnabled(true)
                findViewById<TextView>(ViewIds.btn_save_status).background = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                findViewById<CheckBox>(ViewIds.cb_notify).isChecked = true
                findViewById<CheckBox>(ViewIds.cb_notify).isEnabled = false

                saveEnabled = false
            } else if (!selectedStatus.equals("pending", true)) {
                findViewById<TextView>(ViewIds.btn_save_status).setEnabled(true)
                findViewById<CheckBox>(ViewIds.cb_notify).isEnabled = true
                saveEnabled = true
                findViewById<TextView>(ViewIds.btn_save_status).background = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
            }
        }

    /**
     * Builds the status legend sheet opened from the info icon. Its three chips only get fixed
     * background colours here and have no click handlers, so they do not change selectedStatus.
     */
    private fun setupStatusDialog() {
        statusDialog = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_student_hw, null)
        val tvCancel = sheetView.findViewById<Button>(R.id.tv_cancel)
        val ivClose = sheetView.findViewById<ImageView>(R.id.iv_close)

        val tvSubmitted = sheetView.findViewById<TextView>(R.id.tv_submitted)
        val tvApproved = sheetView.findViewById<TextView>(R.id.tv_approved)
        val tvRejected = sheetView.findViewById<TextView>(R.id.tv_rejected)

        ImageLoader.applyBackgroundColor(tvSubmitted.background, Color.parseColor("#B6F0FF"))
        ImageLoader.applyBackgroundColor(tvApproved.background, Color.parseColor("#B4F0BD"))
        ImageLoader.applyBackgroundColor(tvRejected.background, Color.parseColor("#FFC2C2"))

        tvCancel.setOnClickListener {
            statusDialog?.dismiss()
        }

        ivClose.setOnClickListener {
            statusDialog?.dismiss()
        }

        statusDialog?.setContentView(sheetView)
        val behavior = statusDialog?.behavior
        if (behavior != null) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Peek height equal to the full screen height makes the sheet open fully instead of
            // half-collapsed.
            behavior.setPeekHeight(displayMetrics.heightPixels, false)
        }
    }

    /**
     * Returns false at the first existing file that fails ErrorLogger.isWithinSizeLimit. Paths
     * that do not exist on disk are skipped and count as passing; an empty list returns true.
     */
    private fun validateFileSizes(deviceAttachments: ArrayList<String>): Boolean{
            for (path in deviceAttachments) {
                val attachmentFile = File(path)
                if (attachmentFile.exists()) {
                    if (!ErrorLogger.isWithinSizeLimit(attachmentFile))
                        return false
                }
            }
            return true
        }

    /**
     * Pushes the storage grant state to all four adapters; when missing it also requests it with
     * code 2345, whose grant onPermissionResult handles by setting the adapters to granted.
     */
    private fun updateStoragePermission() {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                answersAdapter?.setPermissionGranted(true)
                photosAdapter?.setPermissionGranted(true)
                docsAdapter?.setPermissionGranted(true)
                audioAdapter?.setPermissionGranted(true)
            } else {
                answersAdapter?.setPermissionGranted(false)
                photosAdapter?.setPermissionGranted(false)
                docsAdapter?.setPermissionGranted(false)
                audioAdapter?.setPermissionGranted(false)
                askPermissions(2345, *presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            }
        }

    /**
     * View callback that re-runs the storage check and adapter update.
     */
    override fun refreshPermissions() {
            updateStoragePermission()
        }

    /**
     * Sends one analytics event with the action name and the three ids. Any exception from
     * tracking is logged and swallowed so analytics can never interrupt the remind or reject
     * flows.
     */
    private fun trackAction(action: String, batchId: Int, assignmentId: Int, studentId: Int){
            try {
                val map = HashMap<String, Any>()

                map["ACTION"] = action
                map["batchId"] = batchId
                map["assignmentId"] = assignmentId
                map["Student Id"] = studentId

                EventTracker.INSTANCE.trackEvent(map, this)
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }

    private fun setupToolbar() {
            // The !! makes a layout without this toolbar fail at once rather than later.
            val toolbarView = findViewById<Toolbar>(ViewIds.toolbar)!!
            toolbarView.setNavigationIcon(R.drawable.ic_arrow_back)
            setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
            supportActionBar?.setTitle(getString(R.string.homework))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

    /**
     * Press-and-hold recorder: pressing starts recording and releasing stops it. The dialog is
     * dismissed before stopping so the finished clip appears in the list behind it.
     */
    private fun showRecordDialog() {
            val recordDialog = Dialog(this)
            recordDialog.setContentView(R.layout.layout_dialog_audio_record)
            voiceAnimation = recordDialog.findViewById<LottieAnimationView>(R.id.lavVoice)
            recordDialog.findViewById<Button>(R.id.btnStartStopRecording).setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startRecording()
                    }
                    MotionEvent.ACTION_UP -> {
                        // Skips stop when start failed or never ran, since stopRecording would
                        // otherwise release a recorder that is not recording.
                        if (recording) {
                            if (recordDialog.isShowing) {
                                recordDialog.dismiss()
                            }
                            stopRecording()
                        }
                    }

                }
                // Returning false leaves the touch unconsumed, so the button's own touch handling
                // still runs.
                false
            }
            recordDialog.show()
        }

    /**
     * Wires the whole screen in a fixed order: toolbar, presenter batch id, answers list, nested
     * scrolling, both sheets, attachment lists, then the detail fetch. The fetch must come after
     * setupAttachmentLists because showStudentDetail dereferences all three adapters with !!.
     */
    private fun setupViews(){
            setupToolbar()
            presenter.setBatchId(batchId.toString());
            // The answers adapter starts empty and is filled later through setAnswers in
            // showStudentDetail.
            val adp = AttachmentsAdapter(this, arrayListOf(), batchId.toString(), this)
        answersAdapter = adp
            answersAdapter?.setIds(hwId.toString(),studentHwId.toString())


            findViewById<RecyclerView>(ViewIds.rv_answers).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(ViewIds.rv_answers).adapter = adp



            // Nested scrolling is turned off on the remarks box and all four lists so they scroll
            // with the page instead of on their own.
            ViewCompat.setNestedScrollingEnabled(findViewById<EditText>(ViewIds.et_remarks), false)
            ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(ViewIds.rv_answers), false)
            ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(ViewIds.rv_attachments_photos), false)
            ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(ViewIds.rv_attachments_docs), false)
            ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(ViewIds.rv_attachments_audio), false)

            setupAttachDialog()

            setupStatusDialog()

            setupAttachmentLists()

            presenter.fetchStudentDetail(hwId, studentHwId)

            // View more and view less swap visibility and tell the answers adapter whether to show
            // the full list.
            findViewById<TextView>(ViewIds.tv_answers_view_more).setOnClickListener {
                findViewById<TextView>(ViewIds.tv_answers_view_more).visibility = View.GONE
                findViewById<TextView>(ViewIds.tv_answers_view_less).visibility = View.VISIBLE
                answersAdapter?.setExpanded(true)
            }

            findViewById<TextView>(ViewIds.tv_answers_view_less).setOnClickListener {
                findViewById<TextView>(ViewIds.tv_answers_view_more).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tv_answers_view_less).visibility = View.GONE
                answersAdapter?.setExpanded(false)
            }

            // Each status chip sets selectedStatus, highlights itself, resets the other two to the
            // outlined look, and re-evaluates the save button.
            findViewById<TextView>(ViewIds.tv_submitted).setOnClickListener {

                selectedStatus = "submitted"

                ImageLoader.applyTextColor(findViewById(ViewIds.tv_submitted),
                        "#FFFFFF", "#FFFFFF")
                ImageLoader.applyTextColor(findViewById(ViewIds.tv_approved),
                        "#000000", "#000000")
                ImageLoader.applyTextColor(findViewById(ViewIds.tv_rejected),
                        "#000000", "#000000")

                findViewById<TextView>(ViewIds.tv_submitted).setBackgroundResource(R.drawable.shape_rectangle_filled_blue_r6)
                findViewById<TextView>(ViewIds.tv_approved).setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
                findViewById<TextView>(ViewIds.tv_rejected).setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
                updateSaveButtonState()
            }

            findViewById<TextView>(ViewIds.tv_approved).setOnClickListener {

                selectedStatus = "approved"
                ImageLoader.applyTextColor(findViewById(ViewIds.tv_approved),
                        "#FFFFFF", "#FFFFFF")

                ImageLoader.applyTextColor(findViewById(ViewIds.tv_submitted),
                        "#000000", "#000000")
                ImageLoader.applyTextColor(findViewById(ViewIds.tv_rejected),
                        "#000000", "#000000")

                findViewById<TextView>(ViewIds.tv_approved).setBackgroundResource(R.drawable.shape_rectangle_filled_green_r6)
                findViewById<TextView>(ViewIds.tv_submitted).setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
                findViewById<TextView>(ViewIds.tv_rejected).setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
                updateSaveButtonState()
            }

            findViewById<TextView>(ViewIds.tv_rejected).setOnClickListener {
                selectedStatus = "rejected"

                ImageLoader.applyTextColor(findViewById(ViewIds.tv_rejected),
                        "#FFFFFF", "#FFFFFF")
                ImageLoader.applyTextColor(findViewById(ViewIds.tv_approved),
                        "#000000", "#000000")
                ImageLoader.applyTextColor(findViewById(ViewIds.tv_submitted),
                        "#000000", "#000000")

                findViewById<TextView>(ViewIds.tv_rejected).setBackgroundResource(R.drawable.shape_rectangle_filled_red_r6)
                findViewById<TextView>(ViewIds.tv_approved).setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
                findViewById<TextView>(ViewIds.tv_submitted).setBackgroundResource(R.drawable.shape_rectangle_filled_white_outline_gray_r6)
                updateSaveButtonState()
            }

            findViewById<EditText>(ViewIds.et_remarks).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Stores the live text for comparison; buildSaveParams reads the EditText
                    // directly rather than this field.
                    savedRemarks = s.toString()
                    updateSaveButtonState()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })

            // The label toggles the checkbox only while it is enabled, so the locked state set by
            // updateSaveButtonState cannot be bypassed.
            findViewById<TextView>(ViewIds.tv_notify_students).setOnClickListener {
                if (findViewById<CheckBox>(ViewIds.cb_notify).isEnabled) {
                    findViewById<CheckBox>(ViewIds.cb_notify).isChecked = !findViewById<CheckBox>(ViewIds.cb_notify).isChecked
                }
            }

            findViewById<TextView>(ViewIds.btn_save_status).setOnClickListener {

                // Clicks do nothing while saveEnabled is false, even though the view itself stays
                // enabled.
                if (saveEnabled) {

                // Rejection needs an explicit confirmation; every other status saves at once.
                if (selectedStatus.equals("rejected",true)) {
                    showRejectConfirmDialog()
                } else {
                    validateAndUploadAttachments()
                }
                }
            }

            // Refuses to open the attach sheet once the three lists hold maxFiles items together.
            findViewById<LinearLayout>(ViewIds.ll_attach).setOnClickListener {
                clearRemarksFocus()
                if ((photoAttachments.size + docAttachments.size + audioAttachments.size) >= maxFiles) {
                    showToast("Can not add more than 20 files")
                } else {
                    attachDialog?.show()
                }
            }

            // Logs the reminder to analytics and asks the presenter to remind the student; this
            // row is only visible in the pending state.
            findViewById<LinearLayout>(ViewIds.ll_remind_submit).setOnClickListener {
                trackAction("Assignment remind to submit",batchId, hwId, studentHwId);
                presenter.remindStudent(hwId, studentHwId)
            }

            findViewById<ImageView>(ViewIds.iv_info).setOnClickListener {
                statusDialog?.show()
            }


        }

    /**
     * RESULT_OK tells the calling screen that a status was saved.
     */
    private fun finishWithResult() {
            setResult(Activity.RESULT_OK)
            finish()
        }

    /**
     * The toolbar's up arrow behaves like back; no result is set on that path, so the caller gets
     * the default result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                android.R.id.home -> {
                    onBackPressed()
                    return true
                }
                else -> return super.onOptionsItemSelected(item)
            }
        }

    /**
     * On confirm, the reject save continues down the same upload-then-save path as other statuses;
     * cancelling does nothing and keeps the screen as is.
     */
    private fun showRejectConfirmDialog() {
            val dialog = ConfirmationDialog(this, 1,
                    R.drawable.ic_close_cross_red_circle, "Reject Submission", "Rejected assignment can't be resubmitted by the student. You can add remark asking to resubmit instead. Do you want to continue?", "YES, REJECT",
                    object : ConfirmationDialog.ConfirmDialogListener {
                        override fun onPositiveClick(which: Int) {
                            validateAndUploadAttachments()
                        }

                        override fun onNegativeClick(which: Int) {

                        }
                    }, true, "CANCEL")
            dialog.show()
        }

    /**
     * Shown after a successful save; only its DISMISS button closes the screen with a result.
     */
    fun showStatusSavedDialog() {
            val dialog = ConfirmationDialog(this, 1,
                    R.drawable.ic_blue_circle_tick, "Assignment status saved", "Status of student\u2019s assignment saved successfully", "DISMISS",
                    object : ConfirmationDialog.ConfirmDialogListener {
                        override fun onPositiveClick(which: Int) {
                            finishWithResult()
                        }

                        override fun onNegativeClick(which: Int) {

                        }
                    }, false, "", false)
            dialog.show()
        }

    /**
     * Makes the save button active once, whatever the selected status; attachment additions and
     * removals call it, so changing attachments alone allows a save.
     */
    private fun enableSaveButton() {
            if (!saveEnabled) {
                findViewById<TextView>(ViewIds.btn_save_status).setEnabled(true)
                findViewById<CheckBox>(ViewIds.cb_notify).isEnabled = true
                saveEnabled = true;
                findViewById<TextView>(ViewIds.btn_save_status).background = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
            }
        }

    /**
     * Failure dialog after an upload. TRY AGAIN retries through uploadAttachments; DISMISS leaves
     * everything unsaved. Example: fileCount 2 with allFailed false reads "2 files failed to
     * upload".
     */
    private fun showUploadFailedDialog(fileCount: Int, allFailed: Boolean) {
            val uploadDialog = ConfirmationDialog(this, 3, R.drawable.ic_error,
                    "Failed to Upload",
                    if (allFailed) {
                        "The selected files failed to upload. Please check your internet and try again"
                    } else {
                        "$fileCount files failed to upload. Please check your internet and try again"
                    }, "TRY AGAIN", object : ConfirmationDialog.ConfirmDialogListener {
                override fun onPositiveClick(which: Int) {
                    uploadAttachments()
                }

                override fun onNegativeClick(which: Int) {

                }

            }, true, "DISMISS", true)

            uploadDialog.show()

        }

    /**
     * Counts returned attachments whose isUploaded equals 2, which callers treat as the number
     * needing a retry. Every returned attachment, counted or not, is also written back into its
     * adapter row.
     */
    private fun countUploadedFiles(attachmentsArray: ArrayList<Attachment>): Int {
        var fileCount=0;
        for (attachment:Attachment in attachmentsArray) {
            if (attachment.isUploaded==2) {
                fileCount++
            }
            updateAttachmentInAdapter(attachment)
        }
        return fileCount
    }

    /**
     * Every attachment, server or local, in photo, audio, document order; buildSaveParams sends
     * this whole list.
     */
    private fun getAllAttachments(): ArrayList<Attachment> {
        val allAttachments = ArrayList<Attachment>()
        allAttachments.addAll(photoAttachments)
        allAttachments.addAll(audioAttachments)
        allAttachments.addAll(docAttachments)
        return allAttachments
    }

    /**
     * Creates an output file and records mono AAC audio in an MPEG-4 container at 48 kHz and 16
     * kbps, capped at 1000 * 60 * 5 = 300000 ms. If no file can be created nothing happens and no
     * message is shown.
     */
    private fun startRecording() {
            val randomFile = RecordingFileHelper.createAudioFile(this)
            if (randomFile != null) {
                mediaRecorder = MediaRecorder().apply {
                    // MediaRecorder requires the source to be set before the output format, and
                    // the format before the output file and encoder, so this order must be kept.
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)

                    setOutputFile(randomFile.path)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    setAudioChannels(1)
                    setMaxDuration(1000 * 60 * 5)
                    setAudioEncodingBitRate(16000)
                    setAudioSamplingRate(48000)

                    // prepare and start sit inside the try so a failure shows a toast and releases
                    // the recorder without setting recording, which keeps the release handler from
                    // calling stop.
                    try {
                        prepare()
                        start()
                        recordStartTime = System.currentTimeMillis()
                        recording = true
                        recordedAttachment = Attachment()
                        recordedAttachment?.localPath = randomFile.path

                        voiceAnimation?.playAnimation()

                        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
                        // VibrationEffect exists only from API 26, so older devices use the plain
                        // duration call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            v.vibrate(100)
                        }
                        showToast("Recording started")
                    } catch (e: Exception) {
                        showToast("Recording failed")
                        Log.e("AUDIO", "prepare() failed " + e.message)
                        release()
                    }
                }
            }
        }

    /**
     * Attachments whose url is blank after trimming are local files still to upload; their
     * localPath is returned.
     */
    private fun collectUnuploadedPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val deviceAttachments = ArrayList<String>()
        for (attachment in attachments) {
            if (TextUtils.isEmpty(attachment.url.trim()))
                deviceAttachments.add(attachment.localPath)
        }
        return deviceAttachments
    }

    /**
     * Builds the save body: sendSMS from the notify checkbox, remarks from the EditText's current
     * text, status from selectedStatus, and remarkAttachments with every attachment's url and
     * fileName. An id is added only when it is not -1, e.g.
     * {"id":7,"attachment":url,"filename":name} versus {"attachment":url,"filename":name}.
     */
    private fun buildSaveParams(): JsonObject {
        val attachmentJsonArray = getAllAttachments()

        val jsonObject = JsonObject()
        jsonObject.addProperty("sendSMS", findViewById<CheckBox>(ViewIds.cb_notify).isChecked)
        jsonObject.addProperty("remarks", findViewById<EditText>(ViewIds.et_remarks).text.toString())
        jsonObject.addProperty("status", selectedStatus)

        val attachArray = JsonArray()
        for (attachment in attachmentJsonArray) {
            val attachObj = JsonObject()
            if (attachment.id != -1)
                attachObj.addProperty("id", attachment.id)
            attachObj.addProperty("attachment", attachment.url)
            attachObj.addProperty("filename", attachment.fileName)
            attachArray.add(attachObj)
        }

        jsonObject.add("remarkAttachments", attachArray)
        return jsonObject
    }

    /**
     * Ends recording: clears the flag, stops the animation and vibrates, then stops and releases
     * the recorder. MediaRecorder.stop can throw when too little was recorded, so it is caught and
     * release still runs in finally.
     */
    private fun stopRecording() {
            recording = false
            voiceAnimation?.cancelAnimation()
            val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
            v.vibrate(100)
            try {
                mediaRecorder?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                mediaRecorder?.release()
                mediaRecorder = null
            }

            // Clips of 1000 ms or less are dropped; e.g. a hold of 800 ms shows "Recording too
            // short" and adds nothing.
            if (System.currentTimeMillis() - recordStartTime <= 1000) {
                showToast("Recording too short")
                recordedAttachment = null
            }

            // A kept clip joins the audio list, activates saving and raises attachmentCount by
            // one.
            recordedAttachment?.let {
                audioAttachments.add(it)
                enableSaveButton()
                attachmentCount++
                audioAdapter?.notifyDataSetChanged()
                Toast.makeText(this, "Recording completed", Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Puts an attachment returned by the upload dialog back into its row. The list is picked by
     * the MIME type of its localPath, and the first item with the same localPath is replaced
     * through the adapter. A type that is neither image, document nor audio, or a path with no
     * match, changes nothing.
     */
    private fun updateAttachmentInAdapter(attachment: Attachment){
        val mimeType = presenter.getMimeType(attachment.localPath)
        if (AttachmentFileUtils.isImage(mimeType)){
            val size: Int = photoAttachments.size-1
            // size is -1 for an empty list, so the check skips the loop instead of iterating
            // 0..-1.
            if (size>=0) {
                for (i in 0..size) {
                    if (photoAttachments[i].localPath==attachment.localPath) {
                        photosAdapter!!.updateItem(i,attachment)
                        break
                    }
                }
            }
        } else if (AttachmentFileUtils.isDocument(mimeType)){
            val size: Int = docAttachments.size - 1
            if (size >= 0) {
                for (i in 0..size) {
                    if (docAttachments[i].localPath==attachment.localPath) {
                        docsAdapter!!.updateItem(i,attachment)
                        break
                    }
                }
            }
        } else if (AttachmentFileUtils.isAudio(mimeType)){
            val size: Int = audioAttachments.size - 1
            if (size >= 0) {
                for (i in 0..size) {
                    if (audioAttachments[i].localPath==attachment.localPath) {
                        audioAdapter!!.updateItem(i,attachment)
                        break
                    }
                }
            }
        }

    }

    /**
     * Logs the voice note event, enforces the file cap, and needs both audio and storage
     * permission before showing the recorder; otherwise it requests both with code 101.
     */
    private fun checkRecordPermission() {
        AppConstants.logEvent("Voice Note Assignment")

        if ((photoAttachments.size+docAttachments.size+audioAttachments.size) >= maxFiles) {
            showToast("Can not add more than 20 files")
        } else {
            if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRecordDialog()
            } else {
                askPermissions(101, *presenter.getPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            }
        }
    }

    /**
     * Documents need storage permission; without it a request is made with code 1312 and
     * onPermissionResult opens the picker on grant.
     */
    private fun checkDocPermission() {
            hideKeyboard()
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openDocumentPicker()
            } else {
                askPermissions(1312, *presenter.getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            }
        }

    /**
     * Photos need storage and camera permission; the request code 2346 reopens the photo picker on
     * grant.
     */
    private fun checkCameraPermission() {
            hideKeyboard()
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
                openPhotoPicker()
            } else {
                askPermissions(2346, *presenter.getPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            }
        }

    /**
     * Routes a granted request back to the action that asked for it by request code; a denial does
     * nothing beyond the base class handling.
     */
    override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
            super.onPermissionResult(requestCode, isGranted)
            if (isGranted) {
                when (requestCode) {
                    2345 -> {
                        photosAdapter?.setPermissionGranted(true)
                        docsAdapter?.setPermissionGranted(true)
                        audioAdapter?.setPermissionGranted(true)
                        answersAdapter?.setPermissionGranted(true)
                    }
                    1312 -> {
                        openDocumentPicker()
                    }
                    2346 -> {
                        openPhotoPicker()
                    }
                    101 -> {
                        showRecordDialog()
                    }
                }
            }
        }

    /**
     * Syncs each list with the picker's returned selection. Returned URIs of the matching type go
     * in a set; local attachments found in it are kept and taken out of the set, local ones not
     * reselected are dropped, and what is left becomes new attachments. Example: local A and B,
     * picker returns B and C, so A goes, B stays, C is added.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 233) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    if (!selectedPhotos.isNullOrEmpty()) {
                        val photoUris: ArrayList<Uri>? = data.getParcelableArrayListExtra("SELECTED_PHOTOS")
                        val removePhotos = HashSet<Uri>()
                        if (photoUris != null) {
                            for (uri: Uri in photoUris) {
                                val localPath = AttachmentFileUtils.getPathFromUri(this, uri.toString())
                                val mimeType = presenter.getMimeType(localPath)
                                // The type filter keeps document URIs that were pre-selected in
                                // the photo picker out of the photo list.
                                if (AttachmentFileUtils.isImage(mimeType)) {
                                    removePhotos.add(uri)
                                }
                            }
                        }
                        val removeArray = ArrayList<Attachment>();
                        for (attachment: Attachment in photoAttachments) {
                            // Attachments with an empty localPath come from the server, so picker
                            // results never remove them.
                            if (!TextUtils.isEmpty(attachment.localPath)) {
                                if (removePhotos.contains(attachment.pathUri)) {
                                    removePhotos.remove(attachment.pathUri)
                                } else {
                                    removeArray.add(attachment)
                                }
                            }
                        }
                        photoAttachments.removeAll(removeArray)
                        for (photoUri: Uri in removePhotos) {
                            photoAttachments.add(AttachmentFileUtils.createAttachment(photoUri.toString(), this))
                            // Runs once per added photo; it has effect only the first time because
                            // enableSaveButton checks saveEnabled.
                            enableSaveButton()
                        }
                        photosAdapter?.notifyDataSetChanged()
                    }
                }
            } else if (requestCode == 234) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selectedDoc = data.getStringArrayListExtra("SELECTED_DOCS")
                    if (!selectedDoc.isNullOrEmpty()) {
                        val docUris: ArrayList<Uri>? = data.getParcelableArrayListExtra("SELECTED_DOCS")
                        val removeDocs = HashSet<Uri>()

                        // The !! throws if the documents extra is absent even though its string
                        // form was non-empty.
                        for (uri: Uri in docUris!!) {
                            val localPath = AttachmentFileUtils.getPathFromUri(this, uri.toString())
                            val mimeType = presenter.getMimeType(localPath)
                            // The document filter keeps pre-selected photo URIs, which the
                            // document picker also received, out of the document list.
                            if (AttachmentFileUtils.isDocument(mimeType)) {
                                removeDocs.add(uri)
                            }
                        }

                        val removeArray = ArrayList<Attachment>();
                        for (attachment: Attachment in docAttachments) {
                            if (!TextUtils.isEmpty(attachment.localPath)) {
                                if (removeDocs.contains(attachment.pathUri)) {
                                    removeDocs.remove(attachment.pathUri)
                                } else {
                                    removeArray.add(attachment)
                                }
                            }
                        }
                        docAttachments.removeAll(removeArray)
                        for (docUri: Uri in removeDocs) {
                            docAttachments.add(AttachmentFileUtils.createAttachment(docUri.toString(), this))
                            enableSaveButton()
                        }
                        docsAdapter?.notifyDataSetChanged()
                    }
                }
            }

        }

    /**
     * This override returns no component; attachPresenter injects through the inherited
     * activityComponent instead.
     */
    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }
}
