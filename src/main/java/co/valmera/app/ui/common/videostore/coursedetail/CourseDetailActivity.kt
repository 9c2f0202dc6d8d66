/*
 * Shows one course from the video store, loads its details through the injected presenter and
 * switches the screen between a purchased layout and a buy-now layout. onCreate resolves the
 * course id from a deep link or an extra and asks the presenter to fetch the course; the presenter
 * answers through showCourseDetail or showError. Buying goes through CommonOnlinePayActivity,
 * whose result is handed to presenter.purchaseCourse. A successful purchase, from here or from
 * ContentActivity, relaunches this screen with PARAM_COURSE_PURCHASED, which makes the next
 * showCourseDetail open a success sheet.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.core.view.ViewCompat

import co.valmera.app.data.model.videostore.course.CourseDetailModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.valmera.kic.R

import com.google.android.material.bottomsheet.BottomSheetDialog

import e.a.a.l.b.r0.o.BatchListAdapter
import e.a.a.l.b.r0.o.CourseDetailView
import e.a.a.l.b.r0.o.MvpPresenter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import shared.app.core.utils.ErrorLogger
import co.valmera.app.utils.ImageLoader
import app.shared.core.utils.ShareHelper2

import kotlinx.android.synthetic.main.activity_course_detail.*

import java.util.ArrayList

import javax.inject.Inject

/**
 * Acts as the presenter's view and as the click listener for its own batch list.
 */
class CourseDetailActivity : BaseActivity(), CourseDetailView , BatchListAdapter.BatchClickListener{

    /**
     * Request codes that onActivityResult uses to tell the payment result apart from the content
     * screen result.
     */
    companion object {
        private const val PAYMENT_REQUEST_ID = 6009
        private const val CONTENT_REQUEST_ID = 6008
    }

    @Inject
    lateinit var presenter: MvpPresenter<CourseDetailView>

    /**
     * Stays -1 when no usable id arrives, and onCreate then closes the screen instead of fetching.
     */
    private var courseId = -1
    /**
     * This and displayAmount are set only in the not-purchased branch of showCourseDetail and keep
     * their last value otherwise, so both are 0 until a course that is not bought has been shown.
     */
    private var totalPayableAmount : Long = 0
    private var displayAmount : Float = 0f
    /**
     * Decides in onBatchClick whether a batch opens its full detail or a content preview that can
     * lead to a purchase.
     */
    private var purchased = false


    override fun onBatchClick(courseDetailBatchModel: CourseDetailModel.CourseDetailBatchModel) {
        if (purchased){
            startActivity(Intent(this@CourseDetailActivity, OnlineBatchDetailActivity::class.java)
                .putExtra("PARAM_FOLDER_ID", -1)
                .putExtra("PARAM_BATCH_CODE", courseDetailBatchModel.batchCode)
                .putExtra("PARAM_BATCH_NAME", courseDetailBatchModel.name)
                .putExtra("PARAM_AMOUNT", totalPayableAmount)
                .putExtra("PARAM_COURSE_ID", courseId))
        }else{
            // A not-bought course opens ContentActivity for a result together with its price data;
            // RESULT_OK under CONTENT_REQUEST_ID is treated as a completed purchase in
            // onActivityResult.
            startActivityForResult(Intent(this@CourseDetailActivity, ContentActivity::class.java)
                .putExtra("PARAM_FOLDER_ID", -1)
                .putExtra("PARAM_BATCH_CODE", courseDetailBatchModel.batchCode)
                .putExtra("PARAM_IS_PURCHASED", false)
                .putExtra("PARAM_AMOUNT", totalPayableAmount)
                .putExtra("PARAM_TITLE", courseDetailBatchModel.name)
                .putExtra("PARAM_DISPLAY_AMOUNT", displayAmount)
                .putExtra("PARAM_COURSE_ID", courseId)
                , CONTENT_REQUEST_ID)
        }
    }

    /**
     * Hides the terms line when there is no URL; otherwise makes one slice of the
     * R.string.video_store_t_c text open the URL.
     */
    private fun setupTermsLink(termsUrl: String?) {
        if (TextUtils.isEmpty(termsUrl)){
            tv_t_c.visibility = View.GONE
        }else{
            tv_t_c.visibility = View.VISIBLE
            try {
                // The span is set on fixed character offsets, so the string resource must be long
                // enough to cover them, or setSpan throws and the catch below leaves the text
                // without a link.
                val ss = SpannableString(getString(R.string.video_store_t_c))
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        ErrorLogger.openUrl(this@CourseDetailActivity, termsUrl)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = true
                        ds.color = ContextCompat.getColor(this@CourseDetailActivity, R.color.link)
                    }
                }
                // Only the terms part of the text is clickable
                ss.setSpan(clickableSpan, 45, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_t_c.text = ss
                tv_t_c.movementMethod = LinkMovementMethod.getInstance()
                // LinkMovementMethod is needed for the span to get taps; the transparent highlight
                // stops the pressed link from being tinted.
                tv_t_c.highlightColor = Color.TRANSPARENT
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Both buttons only close the sheet, so the user stays on the refreshed course page either
     * way.
     */
    private fun showPurchaseSuccessSheet(courseName: String?) {
        val paymentSuccessBottomSheet = BottomSheetDialog(this)
        val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_success_payment, null)

        val tvCourse = sheetView.findViewById<TextView>(R.id.tv_course_name)
        val btnSheetCourse = sheetView.findViewById<Button>(R.id.btn_sheet_course)
        val tvSheetCheckLater = sheetView.findViewById<TextView>(R.id.tv_check_later)

        tvCourse.text = courseName
        btnSheetCourse.setOnClickListener {
            paymentSuccessBottomSheet.dismiss()
        }
        tvSheetCheckLater.setOnClickListener {
            paymentSuccessBottomSheet.dismiss()
        }
        paymentSuccessBottomSheet.setContentView(sheetView)

        paymentSuccessBottomSheet.show()
    }

    /**
     * Injection must happen before onAttach, and both must run before any presenter call in
     * onCreate.
     */
    private fun initPresenter(){
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar(){
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private lateinit var batchAdapter: BatchListAdapter
    /**
     * Also sets up the toolbar. The adapter starts empty and is filled in showCourseDetail.
     */
    private fun setupBatchList(){
        setupToolbar()
        // Nested scrolling is turned off so the list scrolls with the surrounding
        // nested_scroll_view instead of on its own.
        ViewCompat.setNestedScrollingEnabled(rv_batches, false)
        batchAdapter = BatchListAdapter(this, ArrayList(), null, this)
        rv_batches.adapter = batchAdapter
        rv_batches.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    /**
     * Besides filling the views, this sets purchased, totalPayableAmount and displayAmount, which
     * batch clicks read later. model is dereferenced with !! below, so a null model throws.
     */
    override fun showCourseDetail(model: CourseDetailModel?) {
        nested_scroll_view.visibility = View.VISIBLE
        ll_purchase.visibility = View.VISIBLE
        ll_no_connection.visibility = View.GONE
        // Only hasExtra is checked, so the sheet appears whenever the extra exists, whatever its
        // value.
        if (intent.hasExtra("PARAM_COURSE_PURCHASED")){
            showPurchaseSuccessSheet(model!!.name)
        }
        // With no thumbnail a dark overlay and the course name are drawn over the placeholder
        // image so the cover is not blank.
        if (TextUtils.isEmpty(model?.thumbnail)){
            layout_iv_cover.foreground = ColorDrawable(ContextCompat.getColor(this, R.color.shadow_black))
            tv_cover_course_name.visibility = View.VISIBLE
        }else{
            layout_iv_cover.foreground = null
            tv_cover_course_name.visibility = View.GONE
        }
        ImageLoader.loadImage(iv_course_cover, model?.thumbnail, R.drawable.course_placeholder)
        supportActionBar!!.title = model?.name
        tv_course_name.text = model?.name
        tv_cover_course_name.text = model?.name

        tv_course_desc.text = model?.description
        if (TextUtils.isEmpty(model?.description)){
            tv_course_desc.visibility = View.GONE
        }else{
            tv_course_desc.visibility = View.VISIBLE
        }
        // The toggle link is shown only when the description view reports a trimmed length below
        // its full length, meaning part of the text is hidden.
        if (tv_course_desc.trimLength < tv_course_desc.originalLength){
            tv_read_more.visibility = View.VISIBLE
        }else{
            tv_read_more.visibility = View.GONE
        }
        if (tv_course_desc.isTrimmed()) {
            tv_read_more.text = "Read More"
        } else {
            tv_read_more.text = "Read Less"

        }
        // The label is flipped from the state before toggle() runs, so it describes what the next
        // tap will do.
        tv_read_more.setOnClickListener {
            if (tv_course_desc.isTrimmed()) {
                tv_read_more.text = "Read Less"
            } else {
                tv_read_more.text = "Read More"
            }
            tv_course_desc.toggle()
        }

        // Otherwise shows the expiry count and a label looked up by expiryDateType, for example 6
        // and that type's name give "6 " plus the label; expiryDateType must not be null here.
        if (model?.lifetime == AppConstants.YesNo.YES.value){
            tv_timings.text = "Lifetime"
        }else{
            tv_timings.text = String.format("%d %s", model?.expiryDateValue, ShareHelper2.getInstance().getExpiryTypes().get(model?.expiryDateType!!))
        }

        // Non-null batches are required here, for example three batches give "Sub Courses (3)".
        tv_sub_courses_label.text = String.format("Sub Courses (%d)", model!!.batches!!.size)

        // Clearing first keeps items from an earlier load from piling up.
        batchAdapter.clearItems()
        batchAdapter.addItems(model.batches!!)

        // Purchased courses show a payment summary for students and the price breakdown without a
        // buy button for everyone else.
        if (model?.isPurchased() == AppConstants.YesNo.YES.value){
            purchased = true
            if (presenter.getUserType() == AppConstants.UserType2.STUDENT.value){
                ll_payment_summary.visibility = View.VISIBLE
                ll_un_purchased.visibility = View.GONE
                ll_purchase.visibility = View.GONE

                // %.0f rounds away the fraction, so price 1000 and discount 200 print the rupee
                // symbol followed by "800/-".
                tv_amount_paid.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), model.price - model.discount)
                tv_date_purchased.text = DateUtils2.convertDateFormat(model.receiptDate,
                    getString(R.string.date_format_Z_gmt), getString(R.string.date_format_date_month_year))

                // The receipt URL is read when tapped; onPermissionResult replays this click once
                // storage access is granted.
                ll_download_receipt.setOnClickListener {
                    downloadReceipt(model.receiptUrl)
                }

            }else{
                ll_payment_summary.visibility = View.GONE
                ll_un_purchased.visibility = View.VISIBLE
                ll_purchase.visibility = View.GONE

                tv_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), model.price)
                tv_discount.text = String.format("-%s %.0f/-", getString(R.string.rupee_symbol), model.discount)
                tv_final_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), model.price - model.discount)
            }
        }else{
            purchased = false
            ll_payment_summary.visibility = View.GONE
            ll_un_purchased.visibility = View.VISIBLE
            ll_purchase.visibility = View.VISIBLE

            tv_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), model.price)
            tv_discount.text = String.format("-%s %.0f/-", getString(R.string.rupee_symbol), model.discount)
            tv_final_price.text = String.format("%s %.0f/-", getString(R.string.rupee_symbol), model.price - model.discount)

            // Paying uses model.totalPayableAmount, while the label shows price minus discount, so
            // these two can differ.
            btn_purchase.text = String.format("Buy now for %s%.0f/-", getString(R.string.rupee_symbol), model.price - model.discount)
            btn_purchase.setOnClickListener {
                AppConstants.trackStudentEvent(this, "Buy now click student")
                startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                    .putExtra("PARAM_AMOUNT", model.totalPayableAmount)
                    .putExtra("PARAM_ID", courseId.toString())
                    .putExtra("PARAM_ID_LABEL", "courseId")
                    .putExtra("PARAM_COURSE_ID", model.id.toString())
                    .putExtra("PARAM_COURSE_NAME", model.name), PAYMENT_REQUEST_ID)
            }
            totalPayableAmount = model.totalPayableAmount
            displayAmount = model.price - model.discount
        }

        // Runs for every state of the course, so the terms line shows whenever a URL exists.
        setupTermsLink(model.tncUrl)

        if (TextUtils.isEmpty(model.shareUrl)){
            ll_share_course.visibility = View.GONE
        }else{
            ll_share_course.visibility = View.VISIBLE
        }

        // The listener is set even when the share row is hidden, and shareUrl!! relies on the row
        // being visible only when the URL is non-empty.
        ll_share_course.setOnClickListener {
            if (presenter.isStudentLoggedIn()){
                AppConstants.trackStudentEvent(this, "Share course click student")
            }
            else if (presenter.isTutorLoggedIn()) {
                AppConstants.trackTutorEvent(this, "Share course click tutor")
            }
            ShareHelper2.getInstance().shareLink(this, model.shareUrl!!, null)
        }
    }

    /**
     * Swaps the content and buy bar for the no-connection panel showing the presenter's message.
     */
    override fun showError(message: String) {
        nested_scroll_view.visibility = View.GONE
        ll_purchase.visibility = View.GONE
        ll_no_connection.visibility = View.VISIBLE
        tv_no_connection_msg.text = message
    }

    /**
     * Relaunches this screen with the purchased flag and finishes the current one, so the course
     * reloads in its bought state and shows the success sheet.
     */
    override fun onCoursePurchased() {
        AppConstants.trackStudentEvent(this, "Course purchased")
        startActivity(Intent(this, CourseDetailActivity::class.java)
            .putExtra("PARAM_COURSE_ID", courseId)
            .putExtra("PARAM_COURSE_PURCHASED", true))
        finish()
    }

    /**
     * An empty URL means no receipt yet. Without storage permission the request is made with code
     * 69, and the download resumes through onPermissionResult.
     */
    private fun downloadReceipt(downloadUrl: String?) {
        if (TextUtils.isEmpty(downloadUrl)){
            showToast("Receipt not generated yet!!")
        }else {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val downloadBundle = Bundle()
                downloadBundle.putString("param_download_url", downloadUrl)
                startService(Intent(this, DownloadPaymentReceiptService::class.java).putExtra("param_bundle", downloadBundle))
                showToast("Receipt is being downloaded!!\nCheck notification")
            } else {
                val permissions = presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                askPermissions(69, *permissions)
            }
        }
    }

    /**
     * A refusal of code 69 shows a toast; any other case, including a grant, clicks the download
     * row again so the receipt request runs once more.
     */
    override fun onPermissionResult(requestCode: Int, granted: Boolean) {
        if (requestCode == 69 && !granted){
            showToast("Storage permission required for downloading receipt !!")
        }else{
            ll_download_receipt.performClick()
        }
    }

    /**
     * A payment result needs the PARAM_RAZORPAY_ID extra before the purchase is confirmed with the
     * presenter; without it only a toast is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAYMENT_REQUEST_ID && resultCode == Activity.RESULT_OK){
            val razorpayId = data?.getStringExtra("PARAM_RAZORPAY_ID")
            // getLongExtra returns 0 when the extra is absent, and a null data gives null, which
            // the call below turns into 0.
            val paidAmount = data?.getLongExtra("PARAM_AMOUNT", 0)
            if (razorpayId != null){
                presenter.purchaseCourse(courseId, razorpayId, paidAmount ?: 0)
            }else{
                showToast("Error Occurred")
            }
        }else if (requestCode == CONTENT_REQUEST_ID && resultCode == Activity.RESULT_OK){
            // Same relaunch as onCoursePurchased, because RESULT_OK from the content screen marks
            // the course as purchased.
            startActivity(Intent(this, CourseDetailActivity::class.java)
                .putExtra("PARAM_COURSE_ID", courseId)
                .putExtra("PARAM_COURSE_PURCHASED", true))
            finish()
        }
    }

    /**
     * When this screen is the only one in its task, as with a deep link launch, going back opens
     * LoginLandingActivity instead of leaving the app.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            startActivity(Intent(this@CourseDetailActivity, LoginLandingActivity::class.java))
            finish()
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)

        initPresenter()
        setupBatchList()

        // A path such as /x/y/42 has segments x, y and 42, so the id becomes 42; a missing or
        // non-numeric segment leaves -1. Deep link opens skip the click tracking.
        if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            // Deep link: the course id is the third path segment
            courseId = intent!!.data?.pathSegments?.getOrNull(2)?.toIntOrNull() ?: -1
        } else if (intent.hasExtra("PARAM_COURSE_ID")){
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            if (presenter.isTutorLoggedIn()){
                AppConstants.trackTutorEvent(this, "Course click tutor")
            }else{
                AppConstants.trackStudentEvent(this, "Course click student")
            }

        }

        // An invalid id is not sent to the presenter; the screen closes after a toast.
        if (courseId == -1){
            showToast("Error loading, try again!!")
            finish()
        }else{
            presenter.fetchCourseDetail(courseId)
        }

    }

    /**
     * Detaching before super lets the presenter drop this view before the activity is destroyed.
     */
    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * The toolbar's up arrow reuses onBackPressed, so it follows the same rule for root tasks.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


}
