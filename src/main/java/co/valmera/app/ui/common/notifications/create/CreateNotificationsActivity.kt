/*
 * Composes a push notification, either new or editing one passed in the intent, with title, text,
 * recipients, an optional image, a landing screen, optional SMS and an optional schedule time.
 * onCreate sets up the views, fills fields from intent extras and then binds listeners. The
 * recipients, landing, library-image and photo-picking screens all return through
 * onActivityResult, which updates the shared fields. Sending runs through validateAndSend and
 * submitNotification: URL-backed images go straight to the presenter, while local or absent images
 * are handed with the JSON to AttachmentUploadService. getNotificationJson turns the current state
 * into the request body, and text typed while SMS is on feeds a debounced stream that asks the
 * presenter for SMS counts.
 */
package co.valmera.app.ui.common.notifications.create

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.analytics.AnalyticsHelper
import base.app.shared.bus.events.CreateNotificationsEvent
import co.valmera.app.ui.base.ActivityComponent
import base.app.shared.ui.common.bottomsheet.UploadTypeBottomSheet
import base.app.shared.ui.common.bottomsheet.UploadTypeListener
import base.app.shared.ui.common.notifications.create.CreateNotificationsPresenter
import base.app.shared.ui.common.notifications.create.CreateNotificationsView
import base.app.shared.ui.common.notifications.create.SmsInfoHelper
import co.valmera.app.ui.common.dialog.picker.DatePickerFragment
import co.valmera.app.ui.common.dialog.picker.TimePickerFragment
import base.app.shared.ui.common.recipients.adapter.RecipientsAdapter
import app.core.main.utils.AnalyticsManager
import co.valmera.app.utils.AppConstants
import base.app.shared.utils.AttachmentFileUtils
import co.valmera.app.utils.DateUtils2
import app.shared.core.utils.DeeplinkHandler
import co.valmera.app.utils.ImageLoader
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notifications.NotificationResponseModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.data.model.sms.SmsCountDetailModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.attachment.AttachmentUploadService
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity
import co.valmera.app.ui.common.notifications.landing.LandingActivity
import co.valmera.app.ui.common.notifications.landing.LandingModel
import co.valmera.kic.R
import com.bumptech.glide.Glide
import com.github.lzyzsd.circleprogress.DonutProgress
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.models.sort.SortingTypes
import kotlinx.android.synthetic.main.activity_create_notifications.*
import kotlinx.android.synthetic.main.activity_create_notifications.view.*
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * Implements the presenter's view callbacks, chip removal from RecipientsAdapter and the
 * bottom-sheet choice from UploadTypeListener.
 */
class CreateNotificationsActivity : BaseActivity(), CreateNotificationsView, RecipientsAdapter.Listener, UploadTypeListener {
    /**
     * Lists returned by the recipients screen under the unselected keys. They are passed back to
     * that screen when it reopens and, when non-null, sent as unselectedBatchIdArr and
     * unselectCourseIdArr in create mode.
     */
    var unselectedBatches: ArrayList<RecipientModel>? = null
    var unselectedCourses: ArrayList<RecipientModel>? = null
    /**
     * Length of the message loaded for an edit; it is only reported to analytics when the SMS
     * checkbox is clicked.
     */
    var msgCount: Int = 0
    private var recipientsAdapter: RecipientsAdapter? = null
    /**
     * Holds the chosen schedule date and time. It is created in setupViews, so it is non-null from
     * then on, and the pickers change it field by field.
     */
    private var scheduleCalendar: Calendar? = null
    /**
     * These three flags mark which recipient kinds have chips. They are cleared before the
     * recipients screen opens and rebuilt from the returned or kept lists.
     */
    private var appDownloadsSelected: Boolean = false
    private var batchesSelected: Boolean = false
    private var coursesSelected: Boolean = false
    /**
     * Set in onCreate after populateFromIntent when notification data is present. In edit mode the
     * recipients cannot change and are left out of the JSON.
     */
    private var isEdit = false
    private var totalNotificationCount: Int = 0
    /**
     * True when the image is a remote URL (library pick, banner extra or server image) and false
     * for a local file or no image. It decides whether submitNotification sends directly or
     * through the upload service.
     */
    private var isImageFromUrl = false
    /**
     * Text typed while SMS is on is pushed here, and the subscription in setupViews debounces it
     * before asking for SMS counts.
     */
    private var textSubject: PublishSubject<String>? = null
    private var textDisposable: Disposable? = null
    private var textWatcher: TextWatcher? = null
    private var smsInfoHelper: SmsInfoHelper? = null

    @Inject
    lateinit var presenter: CreateNotificationsPresenter<CreateNotificationsView>

    var landingModel: LandingModel? = null
    /**
     * Set to "icon" or "text" by the attachment listeners before the bottom sheet opens, then read
     * when an option is chosen. Being lateinit, it must be set before that read.
     */
    lateinit var clickFrom: String
    private val TAG = "CreateNotificationsActi"

    private var appDownloadsObject: RecipientModel? = null
    private var selectedBatches: ArrayList<RecipientModel>? = null
    private var selectedCourses: ArrayList<RecipientModel>? = null
    /**
     * Chip labels such as "2 Batch(s)", a course count or the app downloads name. In create mode
     * the send button requires this list to be non-empty.
     */
    private var recipientsList: ArrayList<String>? = ArrayList()
    /**
     * Stays -1 until populateFromIntent copies the server id. It is used as PARAM_ID and for
     * editNotification in edit mode.
     */
    private var notificationId: Int? = -1
    /**
     * -1 means the recipients screen gave no value, and the key is then left out of the JSON. Any
     * other value is passed back to that screen and sent as allCourses or allBatches.
     */
    private var allCoursesSelected: Int? = -1
    private var allBatchesSelected: Int? = -1
    /**
     * For a local pick this holds the full file path, and only its last segment is sent. For a URL
     * image it holds the display name, which is sent as is.
     */
    private var imageName: String? = ""
    private var imageUrl: String = ""

    override fun onNavigateBack() {
        onBackPressed()
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * Builds the request body from the current views and fields, logging a sent event first. The
     * landing model is embedded as a nested JSON string so that populateFromIntent can parse it
     * back on edit. scheduledAt is an empty string when the switch is off, and it is left out if
     * the switch is on but no calendar exists.
     */
    private fun getNotificationJson(): String {
        val event = HashMap<String, Any?>()
        event["title"] = et_notification_text.text.toString()
        event["type"] = et_notification_title.text.toString()
        event["isEdit"] = isEdit
        event["sendSms"] = cb_send_sms_homework_old.isChecked
        event["isScheduled"] = sw_later_schedule.isChecked
        AnalyticsHelper.Tracker.trackNotificationSent(this,event)

        val json = JsonObject()
        json.addProperty("notificationText", et_notification_text.text.toString())
        json.addProperty("notificationType", et_notification_title.text.toString())

        // In edit mode no recipient keys are written, matching the read-only chips shown when
        // editing.
        if (!isEdit) {
            recipientsList?.let {
                // joinToString uses ", " as the separator. For example, ["3 Batch(s)", "2
                // Course(s)"] becomes "3 Batch(s), 2 Course(s)". populateFromIntent later splits
                // this string on ", " to rebuild the chips.
                json.addProperty("recipients", recipientsList?.joinToString())
            }
            // The selected lists are read only when their flag is set. Flags become true only
            // where onActivityResult found those lists non-empty, so the non-null assertions hold
            // on that path.
            if (coursesSelected) {
                val recipientsArr = JsonArray()
                for (i in selectedCourses!!)
                    recipientsArr.add(i.value)
                json.add("courseIdArr", recipientsArr)
            }
            if (allCoursesSelected != -1) {
                json.addProperty("allCourses", allCoursesSelected)
            }
            if (batchesSelected) {
                val recipientsArr = JsonArray()
                for (i in selectedBatches!!)
                    recipientsArr.add(i.value)
                json.add("batchIdArr", recipientsArr)
            }
            if (allBatchesSelected != -1) {
                json.addProperty("allBatches", allBatchesSelected)
            }
            // Sends only the value of the app downloads recipient, not its name.
            if (appDownloadsSelected) {
                json.addProperty("appDownloads", appDownloadsObject?.value)
            }
            unselectedBatches?.let {
                val recipientsArr = JsonArray()
                for (i in it)
                    recipientsArr.add(i.value)
                json.add("unselectedBatchIdArr", recipientsArr)
            }
            unselectedCourses?.let {
                val recipientsArr = JsonArray()
                for (i in it)
                    recipientsArr.add(i.value)
                json.add("unselectCourseIdArr", recipientsArr)
            }
        }

        json.addProperty("deeplinkForEdit", Gson().toJson(landingModel))
        // The schedule is read from scheduleCalendar at build time, so the last date and time
        // picked are the ones formatted with the server date format.
        if (sw_later_schedule.isChecked) {
            scheduleCalendar?.let {
                val scheduledAt = DateUtils2.formatServerDate(scheduleCalendar?.time, getString(R.string.valmera_date_format))
                json.addProperty("scheduledAt", scheduledAt)
            }
        } else {
            json.addProperty("scheduledAt", "")
        }

        json.addProperty("sendSMS", if (cb_send_sms_homework_old.isChecked) 1 else 0)

        // URL images send both the URL and the name. Local images send only the file name part, so
        // "/storage/emulated/0/DCIM/pic.jpg" becomes "pic.jpg", while the full path goes to
        // AttachmentUploadService under PARAM_PHOTOS.
        if (isImageFromUrl) {
            if (!TextUtils.isEmpty(imageUrl)) {
                json.addProperty("imageUrl", imageUrl)
            }
            if (!TextUtils.isEmpty(imageName)) {
                json.addProperty("imageName", imageName)
            }
        } else {
            if (!TextUtils.isEmpty(imageName)) {
                json.addProperty("imageName", getFileNameFromPath(imageName!!))
            }
        }

        return Gson().toJson(json, JsonObject::class.java)
    }


    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.notification_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Runs when a chip is removed. The label decides what is cleared: text containing "Course(s)"
     * (case-insensitive) clears the courses, "Batch(s)" clears the batches, and anything else is
     * treated as the app downloads chip. The adapter then gets the shortened list. An empty list
     * or edit mode leaves everything as it is.
     */
    override fun onRecipientRemoved(position: Int) {

        recipientsList?.let {
            if(it.size < 1){
             return
            }
            if (!isEdit) {
                if (it[position].contains("Course(s)", true)) {
                    coursesSelected = false
                    selectedCourses?.clear()
                    it.removeAt(position)
                    recipientsAdapter?.setItems(it)
                } else if (it[position].contains("Batch(s)", true)) {
                    batchesSelected = false
                    selectedBatches?.clear()
                    it.removeAt(position)
                    recipientsAdapter?.setItems(it)
                } else {
                    appDownloadsSelected = false
                    appDownloadsObject = null
                    it.removeAt(position)
                    recipientsAdapter?.setItems(it)
                }
            }
        }
    }

    /**
     * Must run before populateFromIntent and bindListeners, which use the adapter, calendar,
     * subject and text watcher created here.
     */
    private fun setupViews() {
        setupToolbar()
        recipientsAdapter = RecipientsAdapter(this, ArrayList(), true, this)
        rv_recipients.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_recipients.adapter = recipientsAdapter

        scheduleCalendar = Calendar.getInstance()
        et_notification_text.movementMethod = ScrollingMovementMethod()

        textSubject = PublishSubject.create()
        // Debounces for 500 ms. Typing "Hi" and then "Hi there" within half a second gives one
        // fetchSmsCount call, with "Hi there", and the result comes back through onSmsCountLoaded.
        // An error only prints a stack trace, and under RxJava rules it also ends the
        // subscription.
        textDisposable = textSubject!!.debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    presenter.fetchSmsCount(it, "TYPE_CUSTOM_NOTIFICATION")
                }, { e -> e.printStackTrace() })

        // smsInfoHelper is created only once an SMS count response carries info messages, so a tap
        // before then does nothing.
        sms_unit_info_tv?.setOnClickListener {
            smsInfoHelper?.show(supportFragmentManager, null)
        }
        // Attached only while SMS sending is on. Blank text resets the progress ring to zero at
        // once, bypassing the debounce, and any other text goes to textSubject.
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.toString().isNullOrBlank()) {
                    donut_progress.setProgress(0f)
                    donut_progress.setText("0")
                } else {
                    textSubject?.onNext(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }

    /**
     * Opens after a date is chosen in onSelectDateTimeClicked, starting at the calendar's current
     * hour and minute. The chosen time is written into scheduleCalendar and shown in
     * tv_data_time_schedule.
     */
    private fun showTimePicker() {
        val analogTimePickerFragment = TimePickerFragment()
        val calendar = scheduleCalendar!!
        analogTimePickerFragment.setInitialTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
        analogTimePickerFragment.setOnTimeSetListener { hour, minutes ->
            scheduleCalendar?.set(Calendar.HOUR_OF_DAY, hour)
            scheduleCalendar?.set(Calendar.MINUTE, minutes)
            tv_data_time_schedule.text = DateUtils2.formatDate(scheduleCalendar?.time, resources.getString(R.string.date_format_hour_minute_month_name))
        }
        analogTimePickerFragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * Opens the photo picker only when both the storage-write and camera permissions are held.
     * Otherwise it requests them with code 346 and does not open the picker in that call. The
     * analytics event records which branch ran.
     */
    fun onAddImageClicked(clickFrom: String) {
        val event = HashMap<String, Any?>()
        event["isEdit"] = isEdit
        event["clickFrom"] = clickFrom
        trackEvent("Notification add image")
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            event["cameraPermission"] = true
            openFilePicker()
        } else {
            event["cameraPermission"] = false
            askPermissions(346, *presenter.getPermissionRequests(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
        AnalyticsHelper.Tracker.trackAddImageClicked(this,event)
    }

    /**
     * Opens the library screen through DeeplinkHandler for the logged-in user's type, with request
     * code 236. The chosen image comes back in onActivityResult.
     */
    fun onAddLibraryImageClicked(clickFrom: String) {
        val event = HashMap<String, Any?>()
        event["isEdit"] = isEdit
        event["clickFrom"] = clickFrom
        trackEvent("Notification add image")
        val deeplinkModel = DeeplinkModel()
        deeplinkModel.screen = "UTIL_WEBVIEW"
        deeplinkModel.paramOne = "http://library.example/?token={hash}"
        val intent = DeeplinkHandler.getLibraryIntentWithAuthToken(this, deeplinkModel, presenter.getLoggedInUser().type)
        startActivityForResult(intent, 236)
        AnalyticsHelper.Tracker.trackAddImageClicked(this,event)
    }

    /**
     * Shows a remote image passed in the intent as the attachment. It marks the image as
     * URL-backed, so sending skips the upload service, and it shows the correct-resolution hint
     * without checking the image size. The remove button clears all three image fields so that no
     * image is sent.
     */
    fun setImageAttachment(path: String) {

        layout_image_atttach.visibility = View.VISIBLE
        layout_image_atttach.iv_download_attachment.visibility = View.GONE
        ll_image_resolution_incorrect.visibility = View.GONE
        ll_image_resolution_correct.visibility = View.VISIBLE

        val attachmentName = getFileNameFromPath(path)
        imageUrl = path
        imageName = attachmentName
        isImageFromUrl = true
        Glide.with(baseContext).load(path).into(layout_image_atttach.iv_attachment)
        layout_image_atttach.pb_downloading.visibility = View.GONE
        layout_image_atttach.tv_attachment.text = attachmentName
        layout_image_atttach.iv_attachment_type.setImageResource(R.drawable.ic_image_black)
        layout_image_atttach.iv_remove_attachment.setOnClickListener {
            layout_image_atttach.visibility = View.GONE
            ll_image_resolution_correct.visibility = View.GONE
            imageName = ""
            imageUrl = ""
            isImageFromUrl = false
        }
        // Posting defers the scroll until after layout, so the newly shown attachment comes into
        // view.
        scroll_layout.post { scroll_layout.fullScroll(View.FOCUS_DOWN) }
    }

    fun trackEvent(eventString: String) {
        AnalyticsManager.getInstance().attach(this)
        AppConstants.logEvent(eventString)
    }

    /**
     * In create mode this passes the current selection to the recipients screen so it can be shown
     * again, clearing each flag whose list is passed. The branch for request code 112 in
     * onActivityResult sets them again. In edit mode only a toast is shown.
     */
    private fun openRecipientsScreen() {
        if(!isEdit) {
            val intent = Intent(this, NotificationRecipientsActivity::class.java)
            intent.putExtra("PARAM_ALL_COURSES_SELECTED", allCoursesSelected)
            intent.putExtra("PARAM_ALL_BATCHES_SELECTED", allBatchesSelected)
            if (selectedBatches != null) {
                batchesSelected = false
                intent.putExtra("PARAM_SELECTED_BATCHES_ARRAY", selectedBatches)
            }
            if (selectedCourses != null) {
                coursesSelected = false
                intent.putExtra("PARAM_SELECTED_COURSES_ARRAY", selectedCourses)
            }
            if (appDownloadsObject != null) {
                appDownloadsSelected = false
                intent.putExtra("PARAM_APP_DOWNLOADS_OBJECT", appDownloadsObject)
            }
            if (unselectedBatches != null) {
                intent.putExtra("PARAM_UNSELECTED_BATCHES_ARRAY", unselectedBatches)
            }
            if (unselectedCourses != null) {
                intent.putExtra("PARAM_UNSELECTED_COURSES_ARRAY", unselectedCourses)
            }
            startActivityForResult(intent, 112)
        }
        else{
            Toast.makeText(this,"You cant edit this!!!",Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Limits the pick to a single photo with videos off, so imageName ends up as one path when the
     * photo result is read.
     */
    private fun openFilePicker() {
        FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .setActivityTheme(R.style.FilePickerTheme)
                .enableVideoPicker(false)
                .sortDocumentsBy(SortingTypes.NAME)
                .pickPhoto(this)
    }

    /**
     * Item id 0 is the library option and id 1 the upload option, matching the ids set in
     * bindListeners.
     */
    override fun onBottomSheetItemClicked(item: MyBottomSheetDTO, tag: String?) {
        when (item.id) {
            0 -> onAddLibraryImageClicked(clickFrom)
            1 -> onAddImageClicked(clickFrom)
        }
    }

    /**
     * Fills the form from the NotificationData extra for editing, and throws if that extra is
     * missing, which is why onCreate checks for it first. The SMS box is checked here before
     * bindListeners attaches its change listener, so the text watcher is added by hand. Setting
     * the message afterwards fires that watcher and starts an SMS count fetch.
     */
    @SuppressLint("SetTextI18n")
    fun populateFromIntent(intent: Intent) {
        val notificationData: NotificationResponseModel.NotificationData? = intent.getParcelableExtra("PARAM_NOTIFICATION_DATA")
        notificationId = notificationData?.id
        recipientsAdapter?.setEditable(false)

        if (!TextUtils.isEmpty(notificationData!!.type)) {
            et_notification_title.setText(DateUtils2.formatTitle(notificationData.type))
        }

        // sendSMS goes through toInt, so only a value equal to 1 turns SMS on.
        if (notificationData.sendSMS != null && notificationData.sendSMS!!.toInt() == 1) {
            cb_send_sms_homework_old.isChecked = true
            sms_unit_info_tv.visibility = View.VISIBLE
            donut_progress.visibility = View.VISIBLE
            et_notification_text.addTextChangedListener(textWatcher)
        }

        if (!TextUtils.isEmpty(notificationData.message)) {
            et_notification_text.setText(notificationData.message)
            msgCount = notificationData.message!!.length
        }

        // deeplinkForEdit is the JSON string written by getNotificationJson. The selected item's
        // name is preferred as the label, with screenName as the fallback.
        if (!TextUtils.isEmpty(notificationData.deeplinkForEdit)) {
            val type = Gson().fromJson(notificationData.deeplinkForEdit, LandingModel::class.java)
            type?.let  { dataLanding ->
                landingModel = dataLanding
                if (dataLanding.selectedItem != null) {
                    if (!TextUtils.isEmpty(dataLanding.selectedItem?.name)) {
                        tvLanding.text = dataLanding.selectedItem?.name
                        tvChangeLanding.visibility = View.VISIBLE
                    }
                } else if (!TextUtils.isEmpty(dataLanding.screenName)) {
                    tvLanding.text = dataLanding.screenName
                    tvChangeLanding.visibility = View.VISIBLE

                }
            }
        }


        // The switch is set here before its listener is bound, so the listener does not run. Later
        // toggles in edit mode keep this loaded calendar instead of resetting it to now.
        if (!TextUtils.isEmpty(notificationData.scheduledAt)) {
            sw_later_schedule.isChecked = true
            b_done.text = "Schedule"
            ll_schedule_later.visibility = View.VISIBLE

            println("Scheduled at time received from server: ${notificationData.scheduledAt}")
            val date = DateUtils2.parseDate(notificationData.scheduledAt, resources.getString(R.string.date_format_Z_gmt))
            scheduleCalendar?.time = date
            println("Scheduled at time received from server to IST: ${scheduleCalendar?.time}")

            tv_data_time_schedule.text = DateUtils2.formatLocalDate(scheduleCalendar?.time, resources.getString(R.string.date_format_hour_minute_month_name))
        }

        if (!TextUtils.isEmpty(notificationData.imageUrl)) {
            layout_image_atttach.visibility = View.VISIBLE
            ImageLoader.loadImage(layout_image_atttach.iv_attachment, notificationData.imageUrl, R.drawable.course_placeholder)
            layout_image_atttach.iv_download_attachment.visibility = View.GONE
            layout_image_atttach.pb_downloading.visibility = View.GONE
            if (!TextUtils.isEmpty(notificationData.imageName)) {
                layout_image_atttach.tv_attachment.visibility = View.VISIBLE
                layout_image_atttach.tv_attachment.text = notificationData.imageName
            } else
                layout_image_atttach.tv_attachment.visibility = View.INVISIBLE

            layout_image_atttach.iv_attachment_type.setImageResource(R.drawable.ic_image_black)
            // The server's image is kept as a URL image, so an edit sends it again unless removed.
            imageUrl = notificationData.imageUrl!!
            imageName = notificationData.imageName
            isImageFromUrl = true
            layout_image_atttach.iv_remove_attachment.setOnClickListener {
                layout_image_atttach.visibility = View.GONE
                imageName = ""
                imageUrl = ""
                isImageFromUrl = false
            }
        }

        // Rebuilds the chips by splitting on ", ", the separator joinToString used when creating;
        // "3 Batch(s), 2 Course(s)" gives two chips. recipientsList itself is not filled, and the
        // send button does not read it in edit mode.
        if (!TextUtils.isEmpty(notificationData.recipients)) {
            notificationData.recipients!!.split(", ").toTypedArray().apply {
                recipientsAdapter?.setItems(ArrayList(this.toList()))

            }
        }
    }

    private fun clearFocusAndHideKeyboard() {
        et_notification_text.clearFocus()
        et_notification_title.clearFocus()
        hideKeyboard()
    }

    /**
     * Updates the progress ring only while the text is non-blank, so a late response cannot
     * overwrite the zero set when the text was cleared.
     */
    override fun onSmsCountLoaded(smsCountDetailModel: SmsCountDetailModel?) {
        smsCountDetailModel?.let {
            et_notification_text.text?.let { editable ->
                if (!editable.isBlank()) {
                    donut_progress.setText(it.smsLength.toString())
                    donut_progress.setProgress(it.smsPercentage)
                }
            }
            // The info helper is built once, from the first response with a non-empty info list.
            if (smsInfoHelper == null && !smsCountDetailModel.infoMessageList.isNullOrEmpty()) {
                smsInfoHelper = SmsInfoHelper.newInstance(smsCountDetailModel.infoMessageList)
            }
        }
    }

    /**
     * The presenter must be attached here, before setupViews and any fetchSmsCount call.
     */
    private fun injectDependencies() {
        activityComponent?.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Request codes: 112 is the recipients screen, 236 the library image, 233 the picked photos
     * and 101 the landing screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            112 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // A successful result replaces the chips in this order: batches, then courses,
                    // then the app downloads name. For example, 3 batches and 2 courses give "3
                    // Batch(s)" and "2 Course(s)". Only non-empty lists set their flag, so with
                    // nothing selected the chips are cleared and an error is shown.
                    recipientsList = ArrayList()

                    appDownloadsObject = data.getParcelableExtra("PARAM_APP_DOWNLOADS_OBJECT")
                    selectedBatches = data.getParcelableArrayListExtra("PARAM_SELECTED_BATCHES_ARRAY")
                    selectedCourses = data.getParcelableArrayListExtra("PARAM_SELECTED_COURSES_ARRAY")
                    unselectedBatches = data.getParcelableArrayListExtra("PARAM_UNSELECTED_BATCHES_ARRAY")
                    unselectedCourses = data.getParcelableArrayListExtra("PARAM_UNSELECTED_COURSES_ARRAY")

                    allCoursesSelected = data.getIntExtra("PARAM_ALL_COURSES_SELECTED", -1)
                    allBatchesSelected = data.getIntExtra("PARAM_ALL_BATCHES_SELECTED", -1)

                    if (selectedBatches != null && selectedBatches!!.isNotEmpty()) {
                        batchesSelected = true
                        val str = selectedBatches!!.size.toString() + " Batch(s)"
                        recipientsList?.add(str)
                    }

                    if (selectedCourses != null && selectedCourses!!.isNotEmpty()) {
                        coursesSelected = true
                        val str = selectedCourses!!.size.toString() + " Course(s)"
                        recipientsList?.add(str)
                    }

                    if (appDownloadsObject != null && appDownloadsObject!!.name != null) {
                        appDownloadsSelected = true
                        recipientsList?.add(appDownloadsObject?.name!!)
                    }

                    if (!appDownloadsSelected && !batchesSelected && !coursesSelected) {
                        if (recipientsList != null)
                            recipientsAdapter?.clearItems()
                        showError("Select at least one recipient !!")
                    } else {
                        if (recipientsList != null) {
                            recipientsAdapter?.setItems(recipientsList!!)
                        }
                    }
                } else {
                    // On cancel or with no data, the flags cleared in openRecipientsScreen are
                    // restored from the lists kept from before.
                    batchesSelected = !selectedBatches.isNullOrEmpty()
                    coursesSelected = !selectedCourses.isNullOrEmpty()
                    appDownloadsSelected = appDownloadsObject?.name != null
                }
            }

            236 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val bundle = data.getBundleExtra("data")
                    val imgPath = bundle?.getString("imgUrl")
                    val imageDetail = bundle?.getString("imgTitle")

                    // Only paths starting with "https" are used; anything else leaves the current
                    // attachment unchanged.
                    if (imgPath != null && imgPath.startsWith("https")) {
                        layout_image_atttach.visibility = View.VISIBLE
                        layout_image_atttach.iv_download_attachment.visibility = View.GONE
                        ll_image_resolution_incorrect.visibility = View.GONE
                        ll_image_resolution_correct.visibility = View.VISIBLE

                        imageUrl = imgPath.trim().toString()
                        imageName = imageDetail?.trim()
                        isImageFromUrl = true
                        Glide.with(baseContext).load(imageUrl.toString()).into(layout_image_atttach.iv_attachment)
                        layout_image_atttach.pb_downloading.visibility = View.GONE
                        layout_image_atttach.tv_attachment.text = imageName
                        layout_image_atttach.iv_attachment_type.setImageResource(R.drawable.ic_image_black)
                        layout_image_atttach.iv_remove_attachment.setOnClickListener {
                            layout_image_atttach.visibility = View.GONE
                            ll_image_resolution_correct.visibility = View.GONE
                            imageName = ""
                            imageUrl = ""
                            isImageFromUrl = false
                        }
                        scroll_layout.post { scroll_layout.fullScroll(View.FOCUS_DOWN) }
                    }
                }
            }
            233 -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayListExtra("SELECTED_PHOTOS") != null) {
                    val attachmentArr: ArrayList<Uri>?
                    attachmentArr = data.getParcelableArrayListExtra("SELECTED_PHOTOS")
                    if (attachmentArr != null && attachmentArr.size > 0) {
                        // Each URI is turned into a file path. With the picker limited to one
                        // photo, this leaves imageName as that single path.
                        attachmentArr.forEach { uri ->
                            imageName = AttachmentFileUtils.getPathFromUri(this, uri.toString())
                        }

                        // The local file replaces any URL image, so sending goes through the
                        // upload service.
                        isImageFromUrl = false
                        imageUrl = ""
                        layout_image_atttach.visibility = View.VISIBLE
                        layout_image_atttach.iv_download_attachment.visibility = View.GONE
                        ImageLoader.loadFromPath(layout_image_atttach.iv_attachment, imageName)
                        layout_image_atttach.pb_downloading.visibility = View.GONE
                        val bmFile = File(imageName!!)
                        val options = BitmapFactory.Options()
                        val bitmap = BitmapFactory.decodeFile(bmFile.absolutePath, options)
                        // The bitmap is decoded only to check its shape, and a rounded
                        // width-to-height ratio of 2 counts as correct. For example, 1920x1080
                        // gives 1.78, which rounds to 2, while a square 1080x1080 gives 1 and
                        // shows the incorrect-resolution hint. A file that cannot be decoded also
                        // shows that hint.
                        if (bitmap != null && getAspectRatioCategory(bitmap.width, bitmap.height) == 2) {
                            ll_image_resolution_correct.visibility = View.VISIBLE
                            ll_image_resolution_incorrect.visibility = View.GONE
                        } else {
                            ll_image_resolution_incorrect.visibility = View.VISIBLE
                            ll_image_resolution_correct.visibility = View.GONE
                        }
                        imageName?.let {
                            layout_image_atttach.tv_attachment.text = getFileNameFromPath(it)
                        }
                        layout_image_atttach.iv_attachment_type.setImageResource(R.drawable.ic_image_black)
                        // Clearing only imageName is enough here, because imageUrl is already
                        // empty and isImageFromUrl is false.
                        layout_image_atttach.iv_remove_attachment.setOnClickListener {
                            ll_image_resolution_incorrect.visibility = View.GONE
                            ll_image_resolution_correct.visibility = View.GONE
                            layout_image_atttach.visibility = View.GONE
                            imageName = ""
                        }
                        scroll_layout.post { scroll_layout.fullScroll(View.FOCUS_DOWN) }
                    }
                }
            }

            101 -> {
                if (data != null && resultCode == RESULT_OK) {
                    // Stores the count returned by the landing screen. The landing label follows
                    // the same rule as in populateFromIntent: the selected item's name first, then
                    // screenName.
                    totalNotificationCount = data.getIntExtra("TOTAL_NOTIFICATION_COUNT", 0)
                    val landingModelTmp = data.getParcelableExtra<LandingModel>("param_landing_model")
                    if (landingModelTmp != null) {
                        landingModel = landingModelTmp
                        if (landingModelTmp.selectedItem != null) {
                            if (!TextUtils.isEmpty(landingModelTmp.selectedItem?.name)) {
                                tvLanding.text = landingModelTmp.selectedItem?.name
                                tvChangeLanding.visibility = View.VISIBLE
                            }
                        }
                        else if (!TextUtils.isEmpty(landingModelTmp.screenName)) {
                            tvLanding.text = landingModelTmp.screenName
                            tvChangeLanding.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: the views exist after setContentView, the presenter after injection, and
     * setupViews creates objects the later steps use. isEdit is set only after populateFromIntent
     * and before bindListeners, which reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_notifications)
        injectDependencies()
        setupViews()
        // Prefills the title, the text and a banner image. The banner URL is trimmed and shown as
        // a URL image, so no upload runs for it.
        if (intent.hasExtra("PARAM_NOTIFICATION_TITLE_TEXT")) {
            val notificationTitle = intent.getStringExtra("PARAM_NOTIFICATION_TITLE_TEXT")
            et_notification_title.setText(notificationTitle)
        }
        if (intent.hasExtra("PARAM_NOTIFICATION_DETAIL_TEXT")) {
            val notificationText = intent.getStringExtra("PARAM_NOTIFICATION_DETAIL_TEXT")
            et_notification_text.setText(notificationText)
        }
        if (intent.hasExtra("PARAM_NOTIFICATION_BANNER_IMAGE_URL")) {
            val notificationImgUrl = intent.getStringExtra("PARAM_NOTIFICATION_BANNER_IMAGE_URL")
            if (notificationImgUrl != null && notificationImgUrl.isNotEmpty()) {
                val imgUrl = notificationImgUrl.trim().toString()
                setImageAttachment(imgUrl)
            }
        }
        if (intent.hasExtra("PARAM_NOTIFICATION_DATA") && intent.getParcelableExtra<Parcelable>("PARAM_NOTIFICATION_DATA") != null) {
            populateFromIntent(intent)
            isEdit = true
        }
        bindListeners()
    }

    /**
     * Disposes the debounce subscription so that no debounced SMS count fetch runs after the
     * activity is gone.
     */
    override fun onDestroy() {
        if (textDisposable != null && !textDisposable!!.isDisposed)
            textDisposable?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Opens the date picker at the current schedule date, with today as the earliest allowed date.
     * Picking a date writes the year, month and day into scheduleCalendar and then opens the time
     * picker, so a full pick sets both date and time.
     */
    fun onSelectDateTimeClicked() {
        clearFocusAndHideKeyboard()
        val datePickerFragment = DatePickerFragment()
        val calendar = scheduleCalendar!!

        datePickerFragment.setInitialDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

        datePickerFragment.setMinDate(Calendar.getInstance().timeInMillis)
        datePickerFragment.setOnDateSetListener { year, month, dayOfMonth ->
            scheduleCalendar?.set(Calendar.YEAR, year)
            scheduleCalendar?.set(Calendar.MONTH, month)
            scheduleCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            showTimePicker()
        }
        datePickerFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Both attachment views open the same two-option bottom sheet and differ only in the clickFrom
     * value they set.
     */
    private fun bindListeners() {
        iv_add_attachment.setOnClickListener {
            clickFrom = "icon"
            val list = arrayListOf<MyBottomSheetDTO>(
                    MyBottomSheetDTO("Select From Library", R.drawable.ic_image_gray, 0),
                    MyBottomSheetDTO("Upload Image", R.drawable.ic_upload_gray, 1)
            )
            UploadTypeBottomSheet(supportFragmentManager, this, true).apply {
                show(supportFragmentManager, "Select Upload Type")
                setOptions(list)
            }
        }
        tv_add_attachment.setOnClickListener {
            clickFrom = "text"
            val list = arrayListOf<MyBottomSheetDTO>(
                    MyBottomSheetDTO("Select From Library", R.drawable.ic_image_gray, 0),
                    MyBottomSheetDTO("Upload Image", R.drawable.ic_upload_gray, 1)
            )
            UploadTypeBottomSheet(supportFragmentManager, this, true).apply {
                show(supportFragmentManager, "Select Upload Type")
                setOptions(list)
            }
        }

        ll_btn_schedule_later.setOnClickListener {
            onSelectDateTimeClicked()
        }

        // In create mode the schedule label starts at the current time. In edit mode
        // populateFromIntent has already set it from the server time.
        if (!isEdit) {
            tv_data_time_schedule.text = DateUtils2.formatDate(Calendar.getInstance().time, resources.getString(R.string.date_format_hour_minute_month_name))
        }
        // Turning scheduling on in create mode resets scheduleCalendar to now, discarding an
        // earlier pick, while edit mode keeps the loaded time. The button label follows the
        // switch.
        sw_later_schedule.setOnCheckedChangeListener { _, isChecked ->
            val event = HashMap<String, Any?>()
            event["isEdit"] = isEdit
            event["isChecked"] = isChecked
            if (isChecked) {
                trackEvent("Notif schedule click")
                b_done.text = "Schedule"
                ll_schedule_later.visibility = View.VISIBLE
                if (!isEdit) {
                    scheduleCalendar = Calendar.getInstance()
                    tv_data_time_schedule.text = DateUtils2.formatDate(scheduleCalendar?.time, resources.getString(R.string.date_format_hour_minute_month_name))
                }
            } else {
                b_done.text = "Send"
                ll_schedule_later.visibility = View.GONE
            }
            AnalyticsHelper.Tracker.trackScheduleToggled(this,event)
        }


        llLandingContainer.setOnClickListener {
            val event = HashMap<String, Any?>()
            event["isEdit"] = isEdit
            val intent: Intent = Intent(this, LandingActivity::class.java)
            if (landingModel != null) {
                event["selectedScreen"] = landingModel?.screenName.toString()
                intent.putExtra("param_landing_model", landingModel)
            } else {
                event["selectedScreen"] = "None"
            }
            AnalyticsHelper.Tracker.trackLandingScreenClicked(this,event)
            startActivityForResult(intent, 101)
        }


        ll_select_recipients.setOnClickListener {
            openRecipientsScreen()
        }
        iv_add_recipient.setOnClickListener {
            val event = HashMap<String, Any?>()
            event["isEdit"] = isEdit
            recipientsAdapter?.let {
                event["selectedCount"] = it.itemCount
            }
            AnalyticsHelper.Tracker.trackAddRecipientClicked(this,event)
            openRecipientsScreen()
        }
        // In create mode at least one chip is required before validation, while edit mode goes
        // straight to validateAndSend.
        b_done.setOnClickListener {
            trackEvent("Notification send click")
            if (!isEdit) {
                if (recipientsList?.size!! > 0) {
                    validateAndSend()
                }
                else {
                    showError("Select at least one recipient !!")
                }
            }
            else{
                validateAndSend()
            }
        }

        // This click listener only logs analytics; the checked-change listener below does the
        // work, and both run on a tap.
        cb_send_sms_homework_old.setOnClickListener {
            val event = HashMap<String, Any?>()
            event["msgLength"] = et_notification_text.text.toString().length
            event["msgCount"] = msgCount
            event["isNotificationEdit"] = isEdit
            AnalyticsHelper.Tracker.trackSendSmsClicked(this,event)
        }

        // Turning SMS on fetches a count for the current text at once and then follows edits
        // through the watcher. Turning it off removes the watcher, so no more counts are fetched.
        cb_send_sms_homework_old.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                sms_unit_info_tv.visibility = View.VISIBLE
                donut_progress.visibility = View.VISIBLE
                presenter.fetchSmsCount(et_notification_text.text.toString(), "TYPE_CUSTOM_NOTIFICATION")
                et_notification_text.addTextChangedListener(textWatcher)
            } else {
                sms_unit_info_tv.visibility = View.GONE
                donut_progress.visibility = View.GONE
                et_notification_text.removeTextChangedListener(textWatcher)
            }
        }
    }

    /**
     * When scheduling is on and the presenter reports the time as before now, only a toast is
     * shown. URL-backed images go straight to callSendApi. Otherwise the JSON and any local path
     * go to AttachmentUploadService, with PARAM_ID -1 for a new notification and no PARAM_PHOTOS
     * when there is no image, and the screen closes. Both send paths post a
     * CreateNotificationsEvent on the application's event bus.
     */
    private fun submitNotification(apiTag: String) {
        scheduleCalendar?.let {
            if ((sw_later_schedule.isChecked && presenter.isBeforeCurrentTime(it))) {
                showToast("Notification time should be after current time !!")
            } else {
                if (isImageFromUrl) {
                    callSendApi()
                } else {
                    //******* Call service to upload image and send it ********//
                    val intent = Intent(this, AttachmentUploadService::class.java)
                    val mBundleResult = Bundle()
                    if (!TextUtils.isEmpty(imageName)) {
                        val attachmentArr = java.util.ArrayList<String?>(listOf(imageName))
                        mBundleResult.putStringArrayList("PARAM_PHOTOS", attachmentArr)
                    }
                    if (isEdit) {
                        mBundleResult.putInt("PARAM_ID", notificationId!!)
                    } else {
                        mBundleResult.putInt("PARAM_ID", -1)
                    }

                    mBundleResult.putString("PARAM_NOTIF_TITLE", "Sending Notification")
                    mBundleResult.putString("PARAM_API_TAG", apiTag)
                    mBundleResult.putString("PARAM_JSON_OBJECT", getNotificationJson())

                    intent.putExtra("PARAM_BUNDLE", mBundleResult)

                    startService(intent)
                    showToast("Sending Notification !!\n Check notification for details !!")
                    HashMap<String, Any?>().put("totalNotification", totalNotificationCount)
                    onBackPressed()
                }
                (applicationContext as ValmeraApplication).getRoomEventBusPrimary().send(CreateNotificationsEvent())
            }
        }
    }

    // Rounded width-to-height ratio of the picked image
    private fun getAspectRatioCategory(width: Int, height: Int): Int {
        // For example, 1200x800 gives 1.5, which roundToInt rounds up to 2, and 800x1200 gives
        // 0.67, which rounds to 1.
        return (width.toFloat() / height).roundToInt()
    }

    /**
     * The title must have at least 3 characters, so "ab" fails and "abc" passes. Next, a recipient
     * kind must be selected or the screen must be editing. Only then is an empty landing label
     * rejected and the edit or create API tag chosen.
     */
    private fun validateAndSend() {
        if (TextUtils.isEmpty(et_notification_title.text) || et_notification_title.text.toString().length <= 2)
            showError("Enter Title (Min. 3 characters) !!")
        else if (appDownloadsSelected || batchesSelected || coursesSelected || isEdit) {
            if (TextUtils.isEmpty(tvLanding.text)) {
                showError("Select Landing Screen !!")
            }
            else {
                if(isEdit){
                    submitNotification("API_CREATE_EDIT_NEW_NOTIFICATION")
                }
                else {
                    submitNotification("API_CREATE_NEW_NOTIFICATION")
                }
            }
        }
    }

    /**
     * The direct path for URL-backed images. Edit calls rely on notificationId having been set by
     * populateFromIntent.
     */
    private fun callSendApi() {
        if(isEdit){
            presenter.editNotification(getNotificationJson(),notificationId!!)
        }
        else {
            presenter.createNotification(getNotificationJson())
        }
    }

    /**
     * Returns the text after the last "/", so "a/b/c.png" gives "c.png". A string with no "/" is
     * returned whole, because lastIndexOf gives -1 and the substring then starts at 0.
     */
    fun getFileNameFromPath(attachment: String): String {
        return attachment.substring(attachment.lastIndexOf("/") + 1)
    }

    companion object {
    }
}
