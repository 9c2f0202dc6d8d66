/*
 * Shows one online course as a tabbed screen and runs the owner actions and the student purchase
 * flow for it. onCreate takes the course id from a deep link or from the extras. It then asks the
 * presenter for a survey hash and for the course details. The presenter answers through the view
 * callbacks: onTabsSettingsLoaded builds the toolbar and pager, and onOverviewLoaded stores
 * metaData and overviewModel and rebuilds the options and state-picker sheets from them. Buying
 * runs in this order: state picker, then presenter.createOrder, then onOrderIdReceived, then
 * proceedToBuy, then the payment screen. The payment result is handed back to
 * presenter.verifyPayment. The coupon, order and state fields carry data between these steps and
 * are cleared after a successful payment.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.UserBaseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.notices.history.NoticeHistoryItem
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity
import co.valmera.app.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsActivity
import co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity
import co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity
import co.valmera.app.ui.tutor.batchdetails.announcements.history.AnnouncementHistoryFragment
import co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity
import co.valmera.app.ui.tutor.batchdetails.homework.HomeworkFragment
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment
import co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment
import co.valmera.kic.R
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment
import shared.app.core.data.analytics.EventTracker
import core.app.shared.data.analytics.tracking.events.BundleEventLogger
import co.valmera.app.ui.base.BaseFragment
import core.app.shared.ui.common.live.LiveTabFragment
import shared.app.core.ui.base.common.adapters.HomePagerAdapter
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog
import core.app.shared.ui.common.utils.isTrue
import core.app.shared.ui.common.videostore.batchdetail.BatchDetailPresenter
import core.app.shared.ui.common.videostore.batchdetail.BatchDetailView
import core.app.shared.ui.common.videostore.batchdetail.content.ContentFragment
import core.app.shared.ui.common.videostore.batchdetail.overview.OverviewTabFragment
import core.app.shared.ui.common.videostore.batchdetail.overview.StateAdapter
import core.app.shared.ui.common.videostore.batchdetail.overview.share.ShareCourseAdapter
import core.app.shared.ui.common.videostore.batchdetail.updates.UpdatesTabFragment
import co.valmera.app.utils.AppConstants
import app.shared.core.utils.DeeplinkHandler
import shared.app.core.utils.ErrorLogger
import co.valmera.app.utils.ImageLoader
import core.app.shared.utils.ShareHelper
import core.app.shared.utils.TextHelper
import core.app.shared.utils.events.SessionExpiredEvent
import kotlinx.android.synthetic.main.activity_online_batch_detail.*
import java.util.Locale
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the presenter's view contract plus the listener interfaces of its tab fragments and
 * share adapter, so the tabs and sheets call back into this activity. Several of those callbacks
 * are deliberately empty near the end of the class.
 */
class OnlineBatchDetailActivity : BaseActivity(), BatchDetailView, OverviewTabFragment.Listener, ContentFragment.Listener,
    AnnouncementHistoryFragment.Listener, HomeworkFragment.Listener, StudentsFragment.Listener,
    UpdatesTabFragment.Listener, ShareCourseAdapter.Listener {

    /**
     * Read from the PARAM_COURSE_PURCHASED extra. It is passed to OverviewTabFragment, and each
     * setupTabsAndHeader call shows the payment success sheet while it is true.
     */
    private var coursePurchased: Boolean = false
    /**
     * Read from the PARAM_COURSE_SHOW_SHARE extra. Like shareFlag, it makes onOverviewLoaded open
     * the social share sheet right after the overview arrives.
     */
    private var showShare = false
    /**
     * Mirrors the "set as default" checkbox of the state picker and is passed to
     * presenter.verifyPayment with the chosen state.
     */
    private var setAsDefault: Boolean = false

    /**
     * Rebuilt on every setupViewPager call. The tab setup helpers append to it, so its count at
     * any moment is the position the next tab will take.
     */
    private var pagerAdapter: HomePagerAdapter? = null
    /**
     * Kept so a later rebuild can remove the previous listener before adding a new one; otherwise
     * each tab update would stack another listener.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * The overview tab is always at pager position 0. Share, refresh and state updates are routed
     * to it from this activity.
     */
    private var overviewFragment: OverviewTabFragment? = null
    private var contentFragment: ContentFragment? = null
    private var announcementsFragment: AnnouncementHistoryFragment? = null
    private var studentsFragment: BatchStudentFragment? = null
    private var updatesFragment: UpdatesTabFragment? = null
    private var liveFragment: LiveTabFragment? = null
    /**
     * Holds the server-provided tab order after sorting by order. It stays null when the loaded
     * list is empty, and setupViewPager then falls back to its default tabs.
     */
    private var tabsOrderSettings: BatchTabsOrderSettings? = null
    /**
     * Owner actions sheet, rebuilt in setupOptionsDialog on each overview load and shown from
     * iv_info.
     */
    private var optionsDialog: BottomSheetDialog? = null
    /**
     * Permission flags and links for the options sheet, the menu and iv_info. It is null until
     * onOverviewLoaded runs.
     */
    private var metaData: GetOverviewModel.MetaData? = null
    /**
     * Course details, price, metadata, states and social links from the last overview load. Most
     * share, analytics and purchase paths read it with safe calls and skip their work while it is
     * null.
     */
    private var overviewModel: GetOverviewModel.OverViewModel? = null
    /**
     * Built only when the overview lists states, so showStatePicker does nothing before then or
     * when there are none.
     */
    private var statePickerDialog: BottomSheetDialog? = null
    private var shareLinksDialog: BottomSheetDialog? = null
    /**
     * Assigned only inside showSocialShareSheet, a new adapter each time the sheet opens.
     */
    private lateinit var shareCourseAdapter: ShareCourseAdapter

    /**
     * Coupon flag set by setCouponDetails and passed on to createOrder, the payment screens and
     * verifyPayment. It is reset to 0 after a successful payment.
     */
    private var couponApplied: Int = 0
    private var redemptionId: String? = null
    private var couponCode: String? = null
    private var orderId: String? = null
    /**
     * When true, proceedToBuy sends the user to the bundle recommendation screen instead of
     * straight to payment.
     */
    private var bundleRecommended: Boolean = false
    /**
     * Once trackEvent sets this true, nothing here sets it back to false. It therefore reports a
     * coupon for every later event, including course_purchased.
     */
    private var hasCouponApplied: Boolean = false

    /**
     * Injected in setupPresenter. onDestroy checks isInitialized before detaching.
     */
    @Inject
    lateinit var presenter: BatchDetailPresenter<BatchDetailView>

    /**
     * True only while the selected page is a HomeworkFragment; it is reported through
     * isShareEnabled.
     */
    private var shareEnabled: Boolean = false

    /**
     * Price from the presenter, divided by 100 for the finalAmount analytics value; for example
     * 49900 becomes "499.0". getAmount returns null while unset, whereas getAmountValue returns 0.
     */
    private var amount: Long? = null
    private var courseName: String? = null
    /**
     * Starts at -1 and is read through isTrue() in onOverviewLoaded. setShareFlag replaces it and
     * refreshes the overview tab.
     */
    private var shareFlag: Int? = -1
    /**
     * Stays -1 until onCreate reads it from the deep link path or the PARAM_COURSE_ID extra. Every
     * presenter call and child screen uses it.
     */
    private var courseId: Int = -1
    /**
     * Never reassigned in this class. It is passed as the folder id to
     * ContentFragment.newInstance.
     */
    private var folderId: Int = -1
    /**
     * The state chosen in the picker. proceedToBuy and the Continue button treat a name equal to
     * "" as no state chosen, and its name and key go to verifyPayment.
     */
    private var selectedState: GetOverviewModel.States = GetOverviewModel.States()

    /**
     * Keys for reading the survey page JSON in checkSurvey: the status object, the page html, and
     * the closed flag inside the status.
     */
    private val surveyStatusKey = "survey_status"
    private val htmlKey = "html"
    private val collectorClosedKey = "collector_closed"

    /**
     * Registered in onStart and unregistered in onStop, so content refresh broadcasts only reach
     * the content tab while the screen is visible.
     */
    private val contentRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Kotlin's nullable equals returns false for a null action, so a null intent or action
            // is ignored.
            if (intent?.action.equals("INTENT_FILTER_REFRESH_CONTENT")) {
                contentFragment?.refreshContent()
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy, so it also receives new announcements while
     * the screen is stopped. The parcel is passed to the announcements tab if that tab exists.
     */
    private val announcementReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val item = intent.getParcelableExtra<NoticeHistoryItem>("param_new_announcement")
            announcementsFragment?.updateAnnouncement(item)
        }
    }

    companion object {}

    /**
     * Keeps the settings only when the list has tabs, and sorts them by order before building the
     * pager. An exception during sorting is printed, and the pager is still built.
     */
    override fun onTabsSettingsLoaded(batchTabsSettings: BatchTabsOrderSettings) {
        try {
            if (batchTabsSettings.data.tabs.size > 0) {
                tabsOrderSettings = batchTabsSettings
                //sort tabsarray

                tabsOrderSettings!!.data.tabs.sortWith(Comparator { batchTab1, batchTab2 -> batchTab1.order!! - batchTab2.order!! })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs even for an empty list, in which case setupViewPager falls back to its default
        // tabs.
        this.setupTabsAndHeader()
    }

    /**
     * Builds the owner actions sheet from a generic layout whose option rows are reused for course
     * actions. Labels and fixed clicks are set now. Visibility, the publish and featured labels
     * and their click handlers are set in the show listener from metaData as it is when the sheet
     * opens.
     */
    private fun setupOptionsDialog() {
        optionsDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)

        val tvEdit: TextView = view.findViewById(R.id.tv_option_1)
        val tvEditPermission: TextView = view.findViewById(R.id.tv_option_2)
        val tvUnPublish: TextView = view.findViewById(R.id.tv_option_3)
        val tvDeleteCourse: TextView = view.findViewById(R.id.tv_option_4)
        val tvFeature: TextView = view.findViewById(R.id.tv_option_5)
        val tvTnC: TextView = view.findViewById(R.id.tv_option_6)
        val tvInstaShare: TextView = view.findViewById(R.id.tv_option_7)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)

        // Logs the click, then opens the edit screen under request 1875; a successful result
        // restarts this screen through restartCourse.
        tvEdit.apply {
            text = this@OnlineBatchDetailActivity.getText(R.string.label_course_edit)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_course, 0, 0, 0)
            setOnClickListener {
                val analyticsProps = HashMap<String, Any>()
                analyticsProps["ACTION"] = "Edit course details click"
                analyticsProps["courseId"] = courseId
                analyticsProps["courseName"] = courseName.toString()
                EventTracker.trackEvent(this@OnlineBatchDetailActivity, analyticsProps)
                optionsDialog?.dismiss()
                openEditCourse()
            }
        }

        // The permissions row gets a click handler only when the creator's shared permission list
        // is non-null. A click only opens the permissions screen when that list has entries; the
        // result comes back under 12323.
        overviewModel?.overViewCourseModel?.createdBy?.sharedPermissions?.let { sharedPermissions ->
            tvEditPermission.apply {
                text = this@OnlineBatchDetailActivity.getText(R.string.label_course_edit_perm)
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_permission, 0, 0, 0)
                setOnClickListener {
                    optionsDialog?.dismiss()
                    if (sharedPermissions.isNotEmpty()) {
                        val permissionsIntent = overviewModel?.overViewCourseModel?.details?.name?.let { name ->
                            CourseResellPermissionsActivity.newIntent(this@OnlineBatchDetailActivity, courseId, name, "",
                                sharedPermissions, 1)
                        }
                        this@OnlineBatchDetailActivity.startActivityForResult(permissionsIntent, 12323)
                    }
                }
            }
        }

        // The label set here is only an initial value; the show listener replaces the text, the
        // icon and the click.
        tvUnPublish.apply {
            text = this@OnlineBatchDetailActivity.getText(R.string.label_course_publish)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unpublish_course, 0, 0, 0)
        }

        tvDeleteCourse.apply {
            text = this@OnlineBatchDetailActivity.getText(R.string.label_course_remove)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_delete_new2, 0, 0, 0)
        }

        // Opens the terms page in a web view only when the URL is not empty; the show listener
        // also hides the row in that case.
        tvTnC.apply {
            text = this@OnlineBatchDetailActivity.getText(R.string.label_course_tnc)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_secondary_new, 0, 0, 0)
            setOnClickListener {
                optionsDialog?.dismiss()
                if (TextHelper.isTextNotEmpty(metaData?.tncUrl)) {
                    startActivity(CommonWebViewActivity.createIntent(this@OnlineBatchDetailActivity, metaData?.tncUrl))
                }
            }
        }

        // This placeholder click only dismisses the sheet; the show listener installs the real
        // toggle.
        tvFeature.apply {
            text = this@OnlineBatchDetailActivity.getText(R.string.label_course_mark_featured)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unfeatured_course, 0, 0, 0)
            setOnClickListener { optionsDialog?.dismiss() }
        }

        tvInstaShare.apply {
            text = this.context.getString(R.string.share_single_payment_link)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_new_gray, 0, 0, 0)
        }

        // Always visible. It opens the recommend screen, with a blank course name when details are
        // missing.
        view.findViewById<TextView>(R.id.tv_option_8).apply {
            text = this@OnlineBatchDetailActivity.getText(R.string.label_recommend_course)
            visibility = View.VISIBLE
            setOnClickListener {
                optionsDialog?.dismiss()
                startActivity(RecommendCourseActivity.createIntent(this@OnlineBatchDetailActivity, courseId,
                    overviewModel?.overViewCourseModel?.details?.name ?: "", null, null))
            }
        }

        tvCancel.setOnClickListener { optionsDialog?.dismiss() }

        // A permission flag equal to 1 shows its row and any other value hides it. The two link
        // rows show only when their URLs are not empty.
        optionsDialog?.setOnShowListener {
            metaData?.let { data ->
                tvUnPublish.visibility = if (data.canPublishCourse == 1) View.VISIBLE else View.GONE
                tvEdit.visibility = if (data.canEditCourse == 1) View.VISIBLE else View.GONE
                tvDeleteCourse.visibility = if (data.canDeleteCourse == 1) View.VISIBLE else View.GONE
                tvFeature.visibility = if (data.canMarkAsFeatured == 1) View.VISIBLE else View.GONE
                tvEditPermission.visibility = if (data.canEditPermissions == 1) View.VISIBLE else View.GONE
                tvInstaShare.visibility = if (!TextUtils.isEmpty(data.singlePaymentLink)) View.VISIBLE else View.GONE
                tvTnC.visibility = if (!TextUtils.isEmpty(data.tncUrl)) View.VISIBLE else View.GONE

                // The label shows the opposite of the current state: a published course offers
                // unpublish, and an unpublished one offers publish.
                if (data.isPublished == 1) {
                    tvUnPublish.text = getText(R.string.label_course_unpublish).toString()
                    tvUnPublish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unpublish_course, 0, 0, 0)
                } else {
                    tvUnPublish.text = getText(R.string.label_course_publish).toString()
                    tvUnPublish.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_publish_course, 0, 0, 0)
                }
                // Both branches log, then ask for confirmation. Only the positive button calls
                // updatePublishStatus, with 0 to unpublish and 1 to publish; the negative button
                // does nothing.
                tvUnPublish.setOnClickListener {
                    optionsDialog?.dismiss()
                    if (data.isPublished == 1) {
                        val analyticsProps = HashMap<String, Any>()
                        analyticsProps["ACTION"] = "Unpublish course"
                        analyticsProps["courseId"] = courseId
                        analyticsProps["courseName"] = courseName.toString()
                        EventTracker.trackEvent(this, analyticsProps)
                        val message = "You are about to unpublish \u201c${overviewModel?.overViewCourseModel?.details?.name}\u201d. This course will remain hidden unless you re-publish it. Are you sure you want to proceed ?"
                        ConfirmationDialog(this, 2, R.drawable.ic_unpublish_dialog, "Unpublish Confirmation", message,
                            "UNPUBLISH", object : ConfirmationDialog.ConfirmDialogListener {
                                override fun onPositiveClick(dialogId: Int) {
                                    presenter.updatePublishStatus(courseId, 0)
                                }

                                override fun onNegativeClick(dialogId: Int) {}
                            }).show()
                    } else {
                        val analyticsProps = HashMap<String, Any>()
                        analyticsProps["ACTION"] = "Publish course"
                        analyticsProps["courseId"] = courseId
                        analyticsProps["courseName"] = courseName.toString()
                        EventTracker.trackEvent(this, analyticsProps)
                        val message = "You are about to publish \u201c${overviewModel?.overViewCourseModel?.details?.name}\u201d. Are you sure you want to proceed?"
                        ConfirmationDialog(this, 2, R.drawable.ic_publish_dialog, "Publish Confirmation", message,
                            "PUBLISH", object : ConfirmationDialog.ConfirmDialogListener {
                                override fun onPositiveClick(dialogId: Int) {
                                    presenter.updatePublishStatus(courseId, 1)
                                }

                                override fun onNegativeClick(dialogId: Int) {}
                            }).show()
                    }
                }

                if (data.isFeatured == 1) {
                    tvFeature.text = getText(R.string.label_course_unmark_featured).toString()
                    tvFeature.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unfeatured_course, 0, 0, 0)
                } else {
                    tvFeature.text = getText(R.string.label_course_mark_featured).toString()
                    tvFeature.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_featured_course, 0, 0, 0)
                }
                tvFeature.setOnClickListener {
                    // Chooses the analytics action by comparing the current label text. 1 -
                    // isFeatured flips the flag, so 1 sends 0 and 0 sends 1.
                    if (tvFeature.text == getText(R.string.label_course_unmark_featured).toString()) {
                        val analyticsProps = HashMap<String, Any>()
                        analyticsProps["ACTION"] = "Unmark as featured"
                        analyticsProps["courseId"] = courseId
                        analyticsProps["courseName"] = courseName.toString()
                        EventTracker.trackEvent(this, analyticsProps)
                    } else {
                        val analyticsProps = HashMap<String, Any>()
                        analyticsProps["ACTION"] = "Mark as featured"
                        analyticsProps["courseId"] = courseId
                        analyticsProps["courseName"] = courseName.toString()
                        EventTracker.trackEvent(this, analyticsProps)
                    }
                    optionsDialog?.dismiss()
                    presenter.updateFeaturedStatus(courseId, 1 - data.isFeatured)
                }

                // Removal also goes through a confirmation dialog; only the positive button calls
                // presenter.removeCourse.
                tvDeleteCourse.setOnClickListener {
                    val analyticsProps = HashMap<String, Any>()
                    analyticsProps["ACTION"] = "Remove course"
                    analyticsProps["courseId"] = courseId
                    analyticsProps["courseName"] = courseName.toString()
                    EventTracker.trackEvent(this, analyticsProps)
                    optionsDialog?.dismiss()
                    val message = "You are about to remove \u201c${overviewModel?.overViewCourseModel?.details?.name}\u201d. All the data will be deleted forever. Are you sure you want to proceed ?"
                    ConfirmationDialog(this, 2, R.drawable.ic_delete_dialog, "Remove Confirmation", message,
                        "REMOVE", object : ConfirmationDialog.ConfirmDialogListener {
                            override fun onPositiveClick(dialogId: Int) {
                                presenter.removeCourse(courseId)
                            }

                            override fun onNegativeClick(dialogId: Int) {}
                        }).show()
                }

                // Clicks do nothing while singlePaymentLink is null. With share objects enabled
                // the social sheet opens; otherwise the link is shared as plain text.
                tvInstaShare.text = tvInstaShare.context.getString(R.string.share_single_payment_link)
                tvInstaShare.setOnClickListener {
                    val analyticsProps = HashMap<String, Any>()
                    analyticsProps["ACTION"] = "Single payment share click"
                    analyticsProps["courseId"] = courseId
                    analyticsProps["courseName"] = courseName.toString()
                    EventTracker.trackEvent(this, analyticsProps)
                    data.singlePaymentLink?.let { singlePaymentLink ->
                        if (overviewModel?.overViewCourseModel?.metadata?.toShowShareObjects.isTrue()) {
                            overviewModel?.overViewCourseModel?.socialLinks?.let { showSocialShareSheet(it) }
                        } else {
                            ShareHelper.getInstance().shareText(this, singlePaymentLink, null)
                        }
                    }
                }
            }
        }
        // The content view is set once here; the sheet is only shown later from the iv_info click.
        optionsDialog?.setContentView(view)
    }

    /**
     * Called by the presenter. These values are later passed to createOrder, the payment screens
     * and verifyPayment.
     */
    override fun setCouponDetails(couponApplied: Int, couponCode: String?) {
        this.couponApplied = couponApplied
        this.couponCode = couponCode
    }

    /**
     * Looks for an already restored fragment at the position this tab will take, which is the
     * adapter's current count, and creates one only if none exists. The cast expects that position
     * to hold this tab type, which holds while the tab order does not change between rebuilds.
     */
    private fun setupAnnouncementsTab() {
        pagerAdapter?.run {
            announcementsFragment = HomePagerAdapter.findFragment(supportFragmentManager, view_pager.id,
                this.count) as AnnouncementHistoryFragment?
            if (announcementsFragment == null) {
                announcementsFragment = AnnouncementHistoryFragment.newInstance(true, courseId)
            }
            this.addFragment(announcementsFragment, getString(R.string.view_pager_batch_details_announcements))
        }

    }

    /**
     * Request 1875; onActivityResult restarts the screen on RESULT_OK so the edited details are
     * loaded again.
     */
    override fun openEditCourse() {
        startActivityForResult(EditCourseActivity.getIntent(this, courseId), 1875)
    }

    /**
     * Same find-or-create pattern as the announcements tab; the fragment gets folderId and
     * courseId.
     */
    private fun setupContentTab() {
        pagerAdapter?.run {
            contentFragment = HomePagerAdapter.findFragment(supportFragmentManager, view_pager.id,
                this.count) as ContentFragment?
            if (contentFragment == null) {
                contentFragment = ContentFragment.newInstance(folderId, courseId)
            }
            this.addFragment(contentFragment, getString(R.string.view_pager_batch_details_content))
        }

    }

    /**
     * Same find-or-create pattern; the live tab is created with the MULTIPLE_COURSE course type
     * value.
     */
    private fun setupLiveTab() {
        pagerAdapter?.run {
            liveFragment = HomePagerAdapter.findFragment(supportFragmentManager, view_pager.id,
                this.count) as LiveTabFragment?
            if (liveFragment == null) {
                liveFragment = LiveTabFragment.newInstance(courseId, AppConstants.CourseType.MULTIPLE_COURSE.value)
            }
            this.addFragment(liveFragment, getString(R.string.view_pager_batch_details_live))
        }

    }

    /**
     * Same find-or-create pattern, using BatchStudentFragment.
     */
    private fun setupStudentsTab() {
        pagerAdapter?.run {
            studentsFragment = HomePagerAdapter.findFragment(supportFragmentManager, view_pager.id,
                this.count) as BatchStudentFragment?
            if (studentsFragment == null) {
                studentsFragment = BatchStudentFragment.newInstance(true, courseId, null)
            }
            this.addFragment(studentsFragment, getString(R.string.view_pager_batch_details_students))
        }
    }

    /**
     * Waits one second, then disables pull-to-refresh and stops the spinner if it is running. The
     * gesture stays off until showRefreshing turns it back on.
     */
    override fun hideRefreshing() {
        Handler().postDelayed({
            swipe_refresh_layout.isEnabled = false
            if (swipe_refresh_layout.isRefreshing) {
                swipe_refresh_layout.isRefreshing = false
            }
        }, 1_000)
    }

    /**
     * Same find-or-create pattern; a null courseName is passed as "".
     */
    private fun setupUpdatesTab() {
        pagerAdapter?.run {
            updatesFragment = HomePagerAdapter.findFragment(supportFragmentManager, view_pager.id,
                this.count) as UpdatesTabFragment?
            if (updatesFragment == null) {
                updatesFragment = UpdatesTabFragment.newInstance(courseId, courseName ?: "")
            }
            this.addFragment(updatesFragment, getString(R.string.view_pager_batch_details_updates))
        }

    }

    /**
     * Builds an event bundle only once course details are loaded, and silently drops the event
     * otherwise or on any exception. A true argument permanently marks the coupon as applied.
     * courseStatus is added only for students and only for the listed event names.
     */
    override fun trackEvent(eventName: String, hasCouponApplied: Boolean) {
        if (hasCouponApplied)
            this.hasCouponApplied = hasCouponApplied
        try {
            val params = Bundle()
            val course = overviewModel?.overViewCourseModel?.details
            if (course != null) {
                params.putInt("courseId", courseId)
                params.putString("courseName", course.name ?: "N/A")
                overviewModel?.overViewCourseModel?.priceDetails?.coursePrice?.let { coursePrice ->
                    params.putFloat("coursePrice", coursePrice.toFloat())
                }
                if (this.hasCouponApplied)
                    params.putInt("hasCoupon", AppConstants.YesNo.YES.value)
                else
                    params.putInt("hasCoupon", AppConstants.YesNo.NO.value)
                val courseStatusArray = arrayOf(
                        "viewed_course_content",
                        "viewed_course_repeatedly",
                        "viewed_course_free_video",
                        "viewed_course_content",
                        "viewed_one_course",
                        "liked_course")

                if (presenter.isStudent() && eventName in courseStatusArray)
                    params.putString("courseStatus", getCourseStatus())
                BundleEventLogger.logEvent(this, eventName, params)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Continues the purchase once an order id has arrived. A recommended bundle takes priority and
     * is handled by RecommendBundleCourseActivity, request 3842. Otherwise a chosen state is
     * required before the payment screen opens under request 6009. Without a state, the no-state
     * sheet is shown instead.
     */
    private fun proceedToBuy() {

        if (bundleRecommended) {
            // The bundle screen gets the whole course overview serialized to JSON with Gson, so it
            // needs no reload.
            val courseOverviewModel = Gson().toJson(overviewModel?.overViewCourseModel)

            startActivityForResult(Intent(this, RecommendBundleCourseActivity::class.java)
                    .putExtra("COURSE_ID", courseId)
                    .putExtra("ORDER_ID", orderId)
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_STATE", selectedState.name)
                    .putExtra("COURSE_OVERVIEW_MODEL", courseOverviewModel), 3842)
            return
        }

        if (selectedState.name != "") {
            val analyticsProps = HashMap<String, Any>()
            analyticsProps["ACTION"] = "Buy Course"
            // Expects onOrderIdReceived to have stored a non-null order id before this point.
            analyticsProps["orderId"] = orderId!!
            analyticsProps["courseId"] = courseId
            analyticsProps["courseName"] = courseName.toString()
            overviewModel?.overViewCourseModel?.metadata?.price?.apply {
                analyticsProps["coursePrice"] = this.toFloat().toString()
            }
            // The amount is in hundredths: for example, 49900 is logged as "499.0", and a missing
            // amount is logged as "0.0".
            analyticsProps["finalAmount"] = ((amount ?: 0f).toFloat() / 100).toString()

            getCourseStatus()?.let {
                analyticsProps["courseStatus"] = it
            }
            EventTracker.trackEvent(this, analyticsProps)
            AppConstants.trackStudentEvent(this, "Buy now click student")
            startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java).putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_ID", orderId).putExtra("PARAM_ID_LABEL", "orderId")
                .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied).putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COURSE_ID", courseId.toString())
                    .putExtra("PARAM_COURSE_NAME", courseName)
                .putExtra("PARAM_STATE", selectedState.name), 6009)
        } else {
            // This sheet appears only when the overview lists states; otherwise the tap has no
            // visible effect.
            showNoStateSheet()
        }
    }

    /**
     * Turns the gesture back on, since hideRefreshing disables it.
     */
    override fun showRefreshing() {
        with(swipe_refresh_layout) {
            isEnabled = true
            isRefreshing = true
        }
    }

    /**
     * Presenter callback with the loaded overview. It stores both models and rebuilds the options
     * and state sheets from them. invalidateOptionsMenu makes onCreateOptionsMenu check
     * canEditCourse again. When opened for sharing, through shareFlag or the show-share extra, and
     * share objects are enabled, it opens the social share sheet right away.
     */
    override fun onOverviewLoaded(metaData: GetOverviewModel.MetaData, overviewModel: GetOverviewModel.OverViewModel) {
        this@OnlineBatchDetailActivity.metaData = metaData
        this@OnlineBatchDetailActivity.overviewModel = overviewModel
        setupOptionsDialog()
        setupStatePicker()
        invalidateOptionsMenu()

        if (metaData?.isMoreOptionEnabled.isTrue())
            iv_info.visibility = View.VISIBLE
        else
            iv_info.visibility = View.GONE

        if (shareFlag.isTrue() || showShare) {
            if (overviewModel.overViewCourseModel?.metadata?.toShowShareObjects.isTrue()) {
                overviewModel.overViewCourseModel?.socialLinks?.apply {
                    showSocialShareSheet(this)
                }
            }
        }
    }

    /**
     * Tutors get a status only for courses that are not their own (isOwn 0): IMPORTED when they
     * are reselling it and NON-IMPORTED otherwise; their own courses give null. Everyone else gets
     * PURCHASED or NEW, and missing metadata counts as isPurchased 0.
     */
    private fun getCourseStatus(): String? {
        var courseStatus: String? = null
        val metaData = overviewModel?.takeIf { it.overViewCourseModel != null }?.overViewCourseModel?.metadata

        if (presenter.isTutor()) {
            if (metaData?.isOwn == 0) {
                courseStatus = if (metaData.isReselling == AppConstants.YesNo.YES.value)
                    "IMPORTED" else "NON-IMPORTED"
            }
        } else
            courseStatus = if ((metaData?.isPurchased ?: 0) == AppConstants.YesNo.YES.value)
                "PURCHASED" else "NEW"

        return courseStatus
    }

    /**
     * Fetches the survey page for this hash, with the user info JSON in the URL. The task's result
     * runs in onPostExecute. An open collector stores a feedback fragment in the application-wide
     * field and launches the survey screen. A closed collector or a null response clears that
     * field. JSON errors are printed and ignored.
     */
    private fun checkSurvey(collectorHash: String) {
        val url = com.surveymonkey.surveymonkeyandroidsdk.utils.SMNetworkUtils.buildURL(collectorHash, buildUserInfoJson())
        object : com.surveymonkey.surveymonkeyandroidsdk.loaders.RetrieveSPageTask() {
            override fun onPostExecute(jsonObject: JSONObject?) {
                try {
                    if (jsonObject != null) {
                        val data = jsonObject.getJSONObject(surveyStatusKey)
                        val htmlNew = jsonObject.getString(htmlKey)
                        val surveyStatus = data.getBoolean(collectorClosedKey)
                        if (!surveyStatus) {
                            ValmeraApplication.feedbackFragment = SMFeedbackFragment.newInstance(url, htmlNew, true)
                            startActivity(Intent(this@OnlineBatchDetailActivity, SMSurveyActivity::class.java)
                                    .putExtra("PARAM_SURVEY_MONKEY_HASH", collectorHash)
                                    .putExtra("PARAM_SURVEY_MONKEY_SCREEN", "COURSE_DETAILS")
                            )
                        } else {
                            ValmeraApplication.feedbackFragment = null
                        }
                    } else {
                        ValmeraApplication.feedbackFragment = null
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }.execute(url)
    }

    /**
     * Position 0 is always the overview, and getTabPosition's -1 means not found. So the pager
     * only moves when the content tab was actually added after the overview.
     */
    override fun selectContentTab() {
        pagerAdapter?.run {
            val pos = this.getTabPosition(getString(R.string.view_pager_batch_details_content))
            if (pos > 0 && pos < this.count) view_pager.currentItem = pos
        }
    }

    /**
     * Injection must happen before onAttach, and both before any other presenter call in onCreate.
     */
    private fun setupPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    override fun setRedemptionId(redemptionId: String?) {
        this.redemptionId = redemptionId
    }

    /**
     * Each key is filled in its own try block, so a missing user or organization only leaves out
     * the keys that depend on it. The other keys are still sent.
     */
    private fun buildUserInfoJson(): JSONObject {
        var user: UserBaseModel? = null
        try {
            user = presenter.getCurrentUser()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val userInfo = JSONObject()
        try {
            userInfo.put("userId", user!!.id.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            userInfo.put("email", user!!.email.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            userInfo.put("orgCode", presenter.getOrganizationDetails()?.orgCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            userInfo.put("orgId", presenter.getOrganizationDetails()?.orgId.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            userInfo.put("isTutorPremium", (if (presenter.isTutorPremium()) 1 else 0).toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // User type 1 maps to STUDENT and 2 to PARENT; every other value is reported as TUTOR.
            val userType = when (user!!.type) {
                1 -> "STUDENT"
                2 -> "PARENT"
                else -> "TUTOR"
            }
            userInfo.put("userType", userType)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val mobile = user!!.mobile
            // Drops the first three characters of the stored mobile number; a 13-character value
            // keeps its last 10.
            val phone_number = mobile!!.substring(3)
            userInfo.put("phoneNo", phone_number)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return userInfo
    }

    /**
     * Builds the state sheet only when the overview lists states. Picking a state updates
     * selectedState and the overview tab. Continue with a state chosen asks the presenter for an
     * order, which comes back through onOrderIdReceived into proceedToBuy. Continue without a
     * state shows a message and closes the sheet.
     */
    private fun setupStatePicker() {
        overviewModel?.overViewCourseModel?.states?.let { states ->
            val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
            statePickerDialog = BottomSheetDialog(this)

            val rvCountries: RecyclerView = view.findViewById(R.id.rv_country)
            val ivClose: ImageView = view.findViewById(R.id.iv_close)
            val btnContinue: Button = view.findViewById(R.id.btn_bottom)
            val cbDefault: CheckBox = view.findViewById(R.id.cb_set_def)

            val adapter = StateAdapter(states, states, selectedState, object : StateAdapter.OnStateSelectedListener {

                override fun onStateSelected(countryResponse: GetOverviewModel.States) {
                    selectedState = countryResponse
                    overviewFragment?.updateSelectedState(selectedState)
                }

            })

            // Tracks the checkbox live; Continue also copies its value again before creating the
            // order.
            cbDefault.setOnCheckedChangeListener { buttonView, isChecked ->
                setAsDefault = isChecked
            }

            btnContinue.setOnClickListener {
                if (selectedState.name != "") {
                    setAsDefault = cbDefault.isChecked
                    presenter.createOrder(courseId, redemptionId, amount, couponCode, couponApplied, orderId)
                    statePickerDialog?.dismiss()
                } else {
                    showMessage("Select your state")
                    statePickerDialog?.dismiss()
                }
            }

            rvCountries.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            rvCountries.adapter = adapter

            ivClose.setOnClickListener { statePickerDialog?.dismiss() }
            statePickerDialog?.setContentView(view)
        }


    }

    /**
     * Checks the survey only for a non-blank hash, on API 21 or later, and when the presenter
     * allows this hash.
     */
    override fun onSurveyHashReceived(surveyHash: String) {
        if (!surveyHash.trim().isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (presenter.shouldShowSurvey(surveyHash)) {
                checkSurvey(surveyHash)
            }
        }
    }

    /**
     * Requests a new order with the current coupon and order fields. The answer arrives in
     * onOrderIdReceived, which continues into proceedToBuy.
     */
    override fun reloadOverview() {
        presenter.createOrder(courseId, redemptionId, amount, couponCode, couponApplied, orderId)
    }

    /**
     * Forces the sheet fully open when shown so the whole state list is visible. It does nothing
     * if setupStatePicker built no dialog.
     */
    override fun showStatePicker() {
        statePickerDialog?.setOnShowListener { dism ->
            val dialog = dism as BottomSheetDialog
            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behaviour = bottomSheet?.let { parentLayout -> BottomSheetBehavior.from(parentLayout) }
            behaviour?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        statePickerDialog?.show()
    }

    /**
     * Rebuilds the whole pager: overview first, then the configured tabs in sorted order, skipping
     * tabs marked isActive 0 and unknown tab types. A null isActive counts as active. Without
     * settings, or with an empty list, it adds content, announcements and students. It then wires
     * the page listener, the tab chosen by the intent, and the toolbar buttons.
     */
    private fun setupViewPager() {
        pagerAdapter = HomePagerAdapter(this.supportFragmentManager)


        overviewFragment = HomePagerAdapter.findFragment(supportFragmentManager, view_pager.id,
                0) as OverviewTabFragment?
        if (overviewFragment == null)
            overviewFragment = OverviewTabFragment.newInstance(courseId, coursePurchased)

        pagerAdapter!!.addFragment(overviewFragment, getString(R.string.view_pager_batch_details_overview))

        if (tabsOrderSettings != null) {
            if (tabsOrderSettings!!.data.tabs.size > 0) {
                for (batchTab in tabsOrderSettings!!.data.tabs) {
                    if (batchTab.isActive != null && batchTab.isActive == 0) continue
                    when (batchTab.tabType) {
                        AppConstants.TabType.CONTENT.value -> setupContentTab()
                        AppConstants.TabType.ANNOUNCEMENTS.value -> setupAnnouncementsTab()
                        AppConstants.TabType.STUDENTS.value -> setupStudentsTab()
                        AppConstants.TabType.UPDATES.value -> setupUpdatesTab()
                        AppConstants.TabType.LIVE.value -> setupLiveTab()
                    }
                }
            } else {
                setupContentTab()
                setupAnnouncementsTab()
                setupStudentsTab()
            }
        } else {
            setupContentTab()
            setupAnnouncementsTab()
            setupStudentsTab()
        }

        view_pager.adapter = pagerAdapter
        // Keeping every page in memory avoids rebuilding tab fragments when the user swipes
        // between them.
        view_pager.offscreenPageLimit = pagerAdapter!!.count
        tab_layout.setupWithViewPager(view_pager)


        // Removes the listener from a previous rebuild so page changes are not handled twice.
        pageChangeListener?.let { view_pager.removeOnPageChangeListener(it) }
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            // Loads a page the first time it is selected. For students it logs
            // viewed_course_content, with errors swallowed. Content tabs are told they were
            // selected, and the share state follows whether the page is a HomeworkFragment.
            override fun onPageSelected(position: Int) {
                try {
                    if (presenter.isStudent())
                        trackEvent("viewed_course_content", false)
                } catch (ignored: Exception) {
                }

                val fragment = pagerAdapter!!.getItem(position) as BaseFragment
                if (!fragment.isLoaded())
                    fragment.refreshContent()
                if (fragment is ContentFragment) {
                    fragment.onTabSelected()
                }
                shareEnabled = fragment is HomeworkFragment
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

        }
        view_pager.addOnPageChangeListener(pageChangeListener!!)

        // Deep links and callers name the tab in PARAM_TAB. Singular names are mapped to plural,
        // and the result is uppercased before looking up the tab title; for example,
        // "announcement" becomes "ANNOUNCEMENTS". An unknown name leaves the pager on the
        // overview.
        if (!TextUtils.isEmpty(intent.getStringExtra("PARAM_TAB"))) {
            val tabStr = when (intent.getStringExtra("PARAM_TAB")) {
                "announcement" -> "announcements"
                "update" -> "updates"
                "student" -> "students"
                else -> {
                    intent.getStringExtra("PARAM_TAB")
                }
            }

            if (tabStr != null && pagerAdapter?.getTabPosition(tabStr.uppercase(Locale.ROOT)) != -1)
                view_pager.currentItem = pagerAdapter?.getTabPosition(tabStr.uppercase(Locale.ROOT)) ?: 0
        }

        // On the first build metaData is usually still null, so the info button stays hidden until
        // onOverviewLoaded shows it.
        if (metaData?.isMoreOptionEnabled == 1)
            iv_info.visibility = View.VISIBLE
        else
            iv_info.visibility = View.GONE

        // Uses the social sheet when share objects are enabled and the simpler course share sheet
        // otherwise.
        iv_share.setOnClickListener {
            val analyticsProps = HashMap<String, Any>()
            analyticsProps["ACTION"] = "Share button click"
            analyticsProps["courseId"] = courseId
            analyticsProps["courseName"] = courseName.toString()
            EventTracker.trackEvent(this, analyticsProps)
            if (overviewModel?.overViewCourseModel?.metadata?.toShowShareObjects.isTrue()) {
                overviewModel?.overViewCourseModel?.socialLinks?.let { showSocialShareSheet(it) }
            } else {
                showCourseShareSheet()
            }
        }
        // The sheet opens only once metaData has loaded with more options enabled.
        iv_info.setOnClickListener {
            if (metaData != null && metaData?.isMoreOptionEnabled == 1) {
                optionsDialog?.show()
            }
        }
    }

    override fun getAmount(): Long? {
        return amount
    }

    /**
     * Uses the course name from the intent, or an empty title when none is given;
     * setActionBarTitle can replace it later.
     */
    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)

        setSupportActionBar(toolbar)
        supportActionBar?.run {
            this.setDisplayHomeAsUpEnabled(true)
        }

        if (!TextUtils.isEmpty(courseName)) {
            supportActionBar?.title = courseName

        } else {
            supportActionBar?.title = ""
        }
    }

    /**
     * Runs on every tab settings load and update, so the payment success sheet appears each time
     * while coursePurchased is true.
     */
    private fun setupTabsAndHeader() {
        setupToolbar()
        setupViewPager()
        if (coursePurchased)
            showPaymentSuccessSheet(courseName)

    }

    /**
     * Same handling as onTabsSettingsLoaded: sort and keep non-empty settings, then rebuild the
     * pager.
     */
    override fun onBatchTabsUpdated(batchTabsSettings: BatchTabsOrderSettings) {
        try {
            if (batchTabsSettings.data.tabs.size > 0) {
                tabsOrderSettings = batchTabsSettings
                //sort tabsarray

                tabsOrderSettings!!.data.tabs.sortWith(Comparator { batchTab1, batchTab2 -> batchTab1.order!! - batchTab2.order!! })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        this.setupTabsAndHeader()
    }

    override fun refreshOverview() {
        overviewFragment?.refreshView()
    }

    /**
     * Shown after a purchase. Share uses the social sheet when enabled and the overview tab's
     * share otherwise. "Check later" closes both the sheet and this screen.
     */
    private fun showPaymentSuccessSheet(courseName: String?) {
        val sheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_success_payment, null)
        val tvCourseName: TextView = view.findViewById(R.id.tv_course_name)
        val btnSheet: Button = view.findViewById(R.id.btn_sheet_course)
        val tvCheckLater: TextView = view.findViewById(R.id.tv_check_later)
        val btnShare: LinearLayout = view.findViewById(R.id.sharecoupon_button)

        tvCourseName.text = courseName
        btnShare.setOnClickListener {
            if (overviewModel?.overViewCourseModel?.metadata?.toShowShareObjects.isTrue()) {
                overviewModel?.overViewCourseModel?.socialLinks?.let { showSocialShareSheet(it) }
            } else {
                overviewFragment?.shareCourse(courseName)
            }
        }
        btnSheet.setOnClickListener { sheet.dismiss() }
        tvCheckLater.setOnClickListener {
            sheet.dismiss()
            finish()
        }

        sheet.setContentView(view)
        sheet.show()
    }

    /**
     * Fallback share sheet used when social share objects are disabled. Sharing and link copying
     * are done by the overview tab.
     */
    private fun showCourseShareSheet() {
        val sheet = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_share_course, null)
        val tvCourseName: TextView = view.findViewById(R.id.tv_course_name)
        val ivCourseImage: ImageView = view.findViewById(R.id.ic_course_image)

        val tvShareWhatsApp: TextView = view.findViewById(R.id.tv_share_whatsapp)
        val tvCopyLink: TextView = view.findViewById(R.id.tv_copy_link)

        val llShareWhatsapp: LinearLayout = view.findViewById(R.id.ll_share_whatsapp)
        val llCopyLink: LinearLayout = view.findViewById(R.id.ll_copy_link)

        tvShareWhatsApp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_whatsapp_outline, 0, 0, 0)
        tvCopyLink.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_copy_link, 0, 0, 0)

        tvCourseName.text = overviewModel?.overViewCourseModel?.details?.name
        ImageLoader.loadImage(ivCourseImage, overviewModel?.overViewCourseModel?.details?.thumbnail,
            R.drawable.course_placeholder)

        llShareWhatsapp.setOnClickListener {
            overviewFragment?.shareCourse(overviewModel?.overViewCourseModel?.details?.name)
            sheet.dismiss()
        }
        llCopyLink.setOnClickListener {
            val analyticsProps = HashMap<String, Any>()
            analyticsProps["ACTION"] = "Share button copy link click"
            analyticsProps["courseId"] = courseId
            analyticsProps["courseName"] = courseName.toString()
            EventTracker.trackEvent(this, analyticsProps)
            overviewFragment?.copyCourseLink()
            sheet.dismiss()
        }

        sheet.setContentView(view)
        // Expands the sheet fully once it is shown so both share rows are visible.
        sheet.setOnShowListener {
            val bottomSheet = sheet.findViewById<View>(R.id.design_bottom_sheet)
            val behaviour = bottomSheet?.let { parentLayout -> BottomSheetBehavior.from(parentLayout) }
            behaviour?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        sheet.show()
    }

    /**
     * Relaunches this screen as purchased so it loads again with the success sheet. The
     * course_purchased event is logged before finish, while the overview data is still held.
     */
    override fun reopenAsPurchased() {
        startActivity(Intent(this, OnlineBatchDetailActivity::class.java)
                .putExtra("PARAM_COURSE_ID", courseId)
                .putExtra("PARAM_COURSE_NAME", courseName)
                .putExtra("PARAM_COURSE_PURCHASED", true))

        trackEvent("course_purchased", hasCouponApplied)
        finish()
    }

    /**
     * Presenter-triggered publish confirmation; only the positive button calls updatePublishStatus
     * with 1.
     */
    override fun showPublishDialog() {
        ConfirmationDialog(this, 2, R.drawable.ic_publish_dialog, "Publish Confirmation", "You are about to publish $courseName. Are you sure you want to proceed?",
            "PUBLISH", object : ConfirmationDialog.ConfirmDialogListener {
                override fun onNegativeClick(dialogId: Int) {

                }

                override fun onPositiveClick(dialogId: Int) {
                    presenter.updatePublishStatus(courseId, 1)
                }

            }).show()

    }

    /**
     * Refreshes the overview tab only if it exists and has not loaded yet.
     */
    override fun ensureOverviewLoaded() {
        val overview = overviewFragment
        overview?.takeIf { !overview.isLoaded() }?.refreshContent()
    }

    /**
     * Creates a new dialog and adapter on every call and does nothing for null links. The flexbox
     * layout wraps the share icons into rows with space around them. The adapter reports taps back
     * through shareToApp.
     */
    private fun showSocialShareSheet(socialLinks: GetOverviewModel.SocialLinks?) {
        socialLinks?.let { links ->

            shareLinksDialog = BottomSheetDialog(this)
            val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_share_course_new, null)
            val tvCopyUrl = view.findViewById<TextView>(R.id.tv_copy_link)
            val tvShareUrlText = view.findViewById<TextView>(R.id.tv_share_url_text)
            val ivClose = view.findViewById<ImageView>(R.id.iv_close_share)

            tvShareUrlText.text = links.copyUrl
            tvCopyUrl.setOnClickListener {
                ErrorLogger.copyToClipboard(this, links.copyUrl)
                showMessage(getString(R.string.copied_to_clipboard))
            }

            val rvShareIcons = view.findViewById<RecyclerView>(R.id.rv_share_icons)
            val flexboxLayoutManager = FlexboxLayoutManager(this)
            flexboxLayoutManager.justifyContent = JustifyContent.SPACE_AROUND
            flexboxLayoutManager.alignItems = AlignItems.FLEX_START
            flexboxLayoutManager.flexDirection = FlexDirection.ROW
            flexboxLayoutManager.flexWrap = FlexWrap.WRAP
            rvShareIcons.layoutManager = flexboxLayoutManager
            shareCourseAdapter = ShareCourseAdapter(this)
            rvShareIcons.adapter = shareCourseAdapter
            links.links?.let { linkItems -> shareCourseAdapter.updateLinks(linkItems, links.moreAppsText) }

            ivClose.setOnClickListener { shareLinksDialog?.dismiss() }

            shareLinksDialog?.setContentView(view)
            shareLinksDialog?.show()
        }
    }

    override fun showSocialLinks(socialLinks: GetOverviewModel.SocialLinks?) {
        showSocialShareSheet(socialLinks)
    }

    /**
     * Matches the link type against ShareApp enum names. Each named app gets the link and text
     * sent to its own package. MOREAPPS opens a chooser with the text only. Unknown types are
     * ignored without logging.
     */
    override fun shareToApp(linkModel: GetOverviewModel.Links) {

        when (linkModel.type) {
            AppConstants.ShareApp.WHATSAPP.name -> {
                trackShare(linkModel.appName)
                ShareHelper.getInstance().shareToApp(this, "com.whatsapp", linkModel.shareUrl, linkModel.shareText)
            }

            AppConstants.ShareApp.FACEBOOK.name -> {
                trackShare(linkModel.appName)
                ShareHelper.getInstance().shareToApp(this, "com.facebook.katana", linkModel.shareUrl, linkModel.shareText)
            }

            AppConstants.ShareApp.TELEGRAM.name -> {
                trackShare(linkModel.appName)
                ShareHelper.getInstance().shareToApp(this, "org.telegram.messenger", linkModel.shareUrl, linkModel.shareText)
            }

            AppConstants.ShareApp.LINKEDIN.name -> {
                trackShare(linkModel.appName)
                ShareHelper.getInstance().shareToApp(this, "com.linkedin.android", linkModel.shareUrl, linkModel.shareText)
            }

            AppConstants.ShareApp.TWITTER.name -> {
                trackShare(linkModel.appName)
                ShareHelper.getInstance().shareToApp(this, "com.twitter.android", linkModel.shareUrl, linkModel.shareText)
            }

            AppConstants.ShareApp.MOREAPPS.name -> {
                trackShare(getString(R.string.more_apps))
                ShareHelper.getInstance().shareWithChooser(this, linkModel.shareText)
            }
        }
    }

    /**
     * Request 6008: RESULT_OK means the content led to a purchase and the screen reopens as
     * purchased; any other result reloads the content tab.
     */
    override fun openContentDetail(id: Int, contentModel: ContentBaseModel?, amount: Long, title: String) {
        startActivityForResult(
            Intent(this, ContentActivity::class.java)
                .putExtra("PARAM_IS_DETAIL_VIEW", true)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_TITLE", title)
                .putExtra("PARAM_CONTENT_MODEL", contentModel)
                .putExtra("PARAM_COURSE_ID", id),
            6008
        )
    }

    override fun isShareEnabled(): Boolean {
        return shareEnabled
    }

    /**
     * Listener callbacks that this screen does not act on are left empty.
     */
    override fun onCountUpdated(count: Int) {}

    override fun setLoading(isLoading: Boolean) {}

    /**
     * Always true, since this screen only shows online courses.
     */
    override fun isOnlineCourse(): Boolean {
        return true
    }

    override fun closeActivity() {}

    override fun onDataChanged() {}

    override fun onListRefreshed() {}

    override fun onSelectionChanged(selected: Boolean) {}

    /**
     * Posts the event on the application's bus for other components to handle, then closes this
     * screen.
     */
    override fun onSessionExpired() {
        val application = (application as ValmeraApplication)
        application.getRxBus().send(SessionExpiredEvent())
        finish()
    }


    override fun setAmount(amount: Long) {
        this.amount = amount
    }

    override fun setBundleRecommended(bundleRecommended: Boolean) {
        this.bundleRecommended = bundleRecommended
    }

    /**
     * A null name leaves the current title unchanged; the courseName field is not updated here.
     */
    override fun setActionBarTitle(courseName: String?) {
        courseName?.apply {
            supportActionBar?.run {
                this.title = this@apply
            }
        }
    }

    /**
     * End of the createOrder round trip; storing the id first matters because proceedToBuy reads
     * it.
     */
    override fun onOrderIdReceived(orderId: String?) {
        this.orderId = orderId
        proceedToBuy()
    }

    /**
     * Refreshes the overview tab so it reflects the new share flag.
     */
    override fun setShareFlag(value: Int?) {
        shareFlag = value
        overviewFragment?.refreshView()
    }

    override fun getAmountValue(): Long {
        return amount ?: 0L
    }

    /**
     * Relaunches with the purchased flag cleared, so the edited course loads without the success
     * sheet.
     */
    private fun restartCourse() {
        startActivity(Intent(this, OnlineBatchDetailActivity::class.java)
                .putExtra("PARAM_COURSE_ID", courseId)
                .putExtra("PARAM_COURSE_NAME", courseName)
                .putExtra("PARAM_COURSE_PURCHASED", false))
        finish()
    }

    /**
     * Shares request 6008 with openContentDetail, so a purchase from inside a folder also reopens
     * the screen as purchased.
     */
    override fun openFolderContent(id: Int, amount: Long, courseId: Int, title: String) {
        startActivityForResult(
            Intent(this, ContentActivity::class.java)
                .putExtra("PARAM_FOLDER_ID", id)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_TITLE", title)
                .putExtra("PARAM_COURSE_ID", courseId), 6008)
    }

    /**
     * Shown when buying without a state. It needs the overview's state list; tapping the prompt
     * switches to the state picker.
     */
    private fun showNoStateSheet() {
        overviewModel?.overViewCourseModel?.states?.let {
            val view = layoutInflater.inflate(R.layout.layout_bottom_sheet_no_state_selected, null)
            val noStateSheet = BottomSheetDialog(this)

            val tvSelectState: TextView = view.findViewById(R.id.tv_select_state)

            tvSelectState.setOnClickListener {
                noStateSheet.dismiss()
                showStatePicker()
            }

            noStateSheet.setContentView(view)
            noStateSheet.show()
        }
    }

    /**
     * Request 765; onActivityResult passes result 767 as an edit and 768 as a resend to the
     * announcements tab.
     */
    override fun onAnnouncementClicked(item: NoticeHistoryItem?) {
        startActivityForResult(Intent(this, AnnouncementPreviewActivity::class.java)
                .putExtra("param_notice_item", item)
                .putExtra("PARAM_COURSE_ID", courseId)
                .putExtra("PARAM_IS_ONLINE_COURSE", true), 765)
    }

    /**
     * Relaunches without the purchased extra, which is read as false, so no success sheet appears.
     */
    override fun reloadCourse() {
        startActivity(Intent(this, OnlineBatchDetailActivity::class.java)
                .putExtra("PARAM_COURSE_NAME", courseName)
                .putExtra("PARAM_COURSE_ID", courseId))
        finish()
    }

    /**
     * Resolves the course id from a deep link or the extras, then starts loading. Every failure
     * path finishes the activity before any presenter load call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_batch_detail)
        setupPresenter()


        // For view intents, only a logged-in student or tutor continues; anyone else is sent to
        // the login landing screen. The third path segment is the course id, and an optional
        // fourth names the tab; for example, /a/b/42/announcement gives course 42 and the
        // announcement tab.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            //deep link call
            try {
                if (presenter.isStudent() || presenter.isTutor()) {
                    val data = intent.data
                    val segments = data!!.pathSegments
                    val id = segments[2]
                    courseId = Integer.parseInt(id)
                    if (segments.size > 3) {
                        val tab = segments[3]
                        intent.putExtra("PARAM_TAB", tab)
                    }
                } else {
                    startActivity(Intent(this, LoginLandingActivity::class.java))
                    // finish() returns Unit, so this both closes the screen and leaves onCreate.
                    return finish()
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
                showMessage("Error loading!!")
                finish()
                return
            }

        } else {
            // Without a course id there is nothing to load, so the screen closes with a message.
            if (!intent.hasExtra("PARAM_COURSE_ID")) {
                showMessage("Error loading, please try again!!")
                return finish()
            } else {
                courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
                courseName = intent.getStringExtra("PARAM_COURSE_NAME")
                coursePurchased = intent.getBooleanExtra("PARAM_COURSE_PURCHASED", false)
                showShare = intent.getBooleanExtra("PARAM_COURSE_SHOW_SHARE", false)

                if (presenter.isTutor()) {
                    AppConstants.trackTutorEvent(this, "Course click tutor")
                } else {
                    AppConstants.trackStudentEvent(this, "Course click student")
                }
            }

        }

        // These two requests drive the rest of setup through presenter callbacks:
        // onSurveyHashReceived, onTabsSettingsLoaded and onOverviewLoaded.
        presenter.loadSurveyHash(this, courseId.toString())
        presenter.loadCourseDetails(courseId)

        LocalBroadcastManager.getInstance(this).registerReceiver(announcementReceiver, IntentFilter("announcement_broadcast_event"))

        // A forwarded deeplink model is opened on top of this screen once loading has started.
        val deeplinkModel = intent.getParcelableExtra<DeeplinkModel>("PARAM_DEEPLINK_MODEL")
        deeplinkModel?.run {
            DeeplinkHandler.DeeplinkNavigator.openDeeplink(this@OnlineBatchDetailActivity, this, null)
        }
    }

    override fun onDestroy() {
        // Detaches only if injection happened.
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(announcementReceiver)
    }

    /** The owner's menu: option_1 opens the online batch's settings. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // metaData is null when the menu is first created, so the item appears only after
        // onOverviewLoaded calls invalidateOptionsMenu.
        if (metaData?.canEditCourse == 1) menuInflater.inflate(R.menu.menu_single_option, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Routes the toolbar up button through onBackPressed so the back analytics and
            // task-root handling also apply.
            onBackPressed()
            return true
        }

        // option_1 opens the batch settings; a deleted batch comes back as result 70 under 69.
        if (item.itemId == R.id.option_1) {
            AppConstants.trackTutorEvent(this, "Online batch settings click")
            startActivityForResult(Intent(this, OnlineBatchSettingsActivity::class.java)
                .putExtra("PARAM_BATCH_CODE", overviewModel?.overViewCourseModel?.details?.batchCode), 69)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Dispatches each request code started by this screen. Results under unlisted codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Bundle purchase completed, so the screen reopens as purchased.
            3842 -> if (resultCode == Activity.RESULT_OK) reopenAsPurchased()

            6008 -> {
                if (resultCode == Activity.RESULT_OK) {
                    reopenAsPurchased()
                } else {
                    contentFragment?.reloadContent()
                }
            }

            6009 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Sends the payment ids returned by the payment screen together with the
                    // chosen state and coupon data. It then clears the order, coupon and bundle
                    // fields so the next purchase starts fresh.
                    presenter.verifyPayment(data?.getStringExtra("PARAM_ID") ?: "",
                            data?.getStringExtra("PARAM_RAZORPAY_ID") ?: "",
                            data?.getLongExtra("PARAM_AMOUNT", 0L) ?: 0L,
                            setAsDefault, selectedState.name, selectedState.key, couponApplied, redemptionId, couponCode)

                    orderId = null
                    couponApplied = 0
                    redemptionId = null
                    couponCode = null
                    bundleRecommended = false
                }
            }

            69 -> {
                if (resultCode == 70) {
                    // Marks the result for the caller before replacing this screen with the login
                    // landing screen.
                    setResult(Activity.RESULT_OK)
                    startActivity(LoginLandingActivity.createIntent(this))
                    finish()
                }
            }

            12323 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val userSelectedPermissions = data.getParcelableArrayListExtra<Parcelable>("PARAM_PERMISSIONS_LIST")
                    // The permissions list is sent only when the permissions screen returned at
                    // least one entry.
                    if (!userSelectedPermissions.isNullOrEmpty()) {
                        presenter.updateResellPermissions(courseId, data.getParcelableArrayListExtra("PARAM_PERMISSIONS_LIST")!!)
                    }
                }
            }

            // A successful edit restarts the screen so the new details are loaded.
            1875 -> {
                if (resultCode == Activity.RESULT_OK) {
                    restartCourse()
                }
            }
            765 -> {
                when (resultCode) {
                    767 -> {
                        val item = data!!.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                        announcementsFragment?.onAnnouncementEdited(item)
                    }
                    768 -> {
                        val item = data!!.getParcelableExtra<NoticeHistoryItem>("param_notice_item")
                        announcementsFragment?.onAnnouncementResent(item)
                    }
                }
            }
        }
    }

    /**
     * Paired with onStop, so content refresh broadcasts are only handled while the screen is
     * started.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this).registerReceiver(contentRefreshReceiver,
                IntentFilter("INTENT_FILTER_REFRESH_CONTENT"))

    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contentRefreshReceiver)
    }

    /**
     * Logs the exit with price and coupon details, ignoring any analytics error. A screen at the
     * root of its task, such as one opened straight from a deep link, leads to the login landing
     * screen instead of exiting the app.
     */
    override fun onBackPressed() {
        try {
            val analyticsProps = HashMap<String, Any>()
            analyticsProps["ACTION"] = "Course Overview Back Press"
            analyticsProps["courseId"] = courseId
            analyticsProps["courseName"] = courseName.toString()
            overviewModel?.overViewCourseModel?.metadata?.apply {
                analyticsProps["coursePrice"] = price.toString()
                analyticsProps["hasCoupon"] = hasCoupon.toString()
            }
            analyticsProps["finalAmount"] = ((amount ?: 0f).toFloat() / 100).toString()

            EventTracker.trackEvent(this, analyticsProps)
        } catch (ignored: Exception) {
        }
        if (isTaskRoot) {
            startActivity(Intent(this, LoginLandingActivity::class.java))
            finish()
        } else
            super.onBackPressed()
    }

    /**
     * shareFrom is a formatted resource string built with the app name. The ACTION key is set only
     * for students or tutors, and courseStatus only when getCourseStatus returns a value.
     */
    private fun trackShare(appName: String?) {
        val analyticsProps = HashMap<String, Any>()
        analyticsProps["shareFrom"] = getString(R.string.appname_share, appName)
        analyticsProps["courseId"] = courseId
        analyticsProps["courseName"] = overviewModel?.overViewCourseModel?.details?.name.toString()

        if (presenter.isStudent()) {
            analyticsProps["ACTION"] = "Send Student"
            AppConstants.trackStudentEvent(this, "Share course click student")
        } else if (presenter.isTutor()) {
            analyticsProps["ACTION"] = "Send Tutor"
            AppConstants.trackTutorEvent(this, "Share course click tutor")
        }

        getCourseStatus()?.let {
            analyticsProps["courseStatus"] = it
        }

        EventTracker.trackEvent(this, analyticsProps)

    }

}
