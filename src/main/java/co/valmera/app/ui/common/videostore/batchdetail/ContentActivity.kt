/*
 * Hosts the content screen of a course, swapping ContentFragment pages in a frame, and drives the
 * purchase flow that starts from it. onCreate reads the launch source, either a deep-link URL or
 * one of two sets of extras, and then asks the presenter for the course overview and, for
 * students, coupons. Those presenter callbacks fill in the state list, the price flags and the
 * coupon fields. A pay tap calls createOrder, and onOrderIdReceived then routes to the
 * recommended-bundle screen, the online payment screen or a state prompt. onActivityResult
 * confirms the payment and resets the order and coupon fields. The state picker exists only after
 * onOverviewLoaded builds it, so showStateDialog does nothing before then.
 */
package co.valmera.app.ui.common.videostore.batchdetail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.OverViewModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel.States
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.kic.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import app.core.shared.ui.common.store.detail.ContentPresenter
import app.core.shared.ui.common.store.detail.ContentView
import core.app.shared.ui.common.videostore.batchdetail.content.ContentFragment
import core.app.shared.ui.common.videostore.batchdetail.overview.StateAdapter
import co.valmera.app.utils.AppConstants
import javax.inject.Inject

class ContentActivity : BaseActivity(), ContentFragment.Listener, ContentView {

    /**
     * Filled only by the detail-view launch, from the serialized PARAM_CONTENT_MODEL extra, and
     * handed to the first fragment.
     */
    private var  contentModel :ContentBaseModel? =null
    /**
     * Built by showStatePicker and stays null until the overview supplies states, which is why
     * every use goes through a safe call.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Mirrors the picker checkbox and is reported through isDefaultSelected to confirmPayment
     * after a successful payment.
     */
    private var defaultSelected = false
    /**
     * Set by onOrderIdReceived and passed back into createOrder on later attempts;
     * onActivityResult clears it after a confirmed payment.
     */
    private var orderId: String? = null
    var couponCode: String? = null
    var redemptionId: String? = null
    /**
     * Is 1 only when onCouponsLoaded found both a redemption id and a coupon code, and 0
     * otherwise.
     */
    var couponApplied = 0
    /**
     * When true, proceedToPayment sends the user to the bundle screen instead of straight to
     * payment.
     */
    private var recommendedCourseAvailable = false
    private var overviewModel : GetOverviewModel.OverViewModel? = null

    @Inject
    lateinit var presenter :  ContentPresenter<ContentView>
    /**
     * Set to -1 for deep-link launches; otherwise taken from the extras or from the fragment's
     * openContent and openCourseContent calls.
     */
    private var amount = 0L
    private var folderId :Int?=null
    private var courseId :Int?=null
    private var isFreeContent :Int?=null
    /**
     * Starts as an empty States; a state counts as chosen only when its name differs from "".
     */
    private var selectedState: GetOverviewModel.States = GetOverviewModel.States()
    /**
     * Comes from PARAM_IS_DETAIL_VIEW and decides whether closeActivity finishes the screen.
     */
    private var closeOnFinish = false

    companion object {
        /**
         * Finds the sheet's frame inside a BottomSheetDialog and forces it fully expanded; if the
         * frame is not found, nothing changes. Any other dialog type makes the cast throw.
         */
        fun expandBottomSheetOnShow(dialog: DialogInterface) {
            val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behaviour = if (bottomSheet == null) null else BottomSheetBehavior.from(bottomSheet)
            behaviour?.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        fun expandBottomSheet(dialog: DialogInterface) {
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behaviour = if (bottomSheet == null) null else BottomSheetBehavior.from(bottomSheet)
            behaviour?.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        /**
         * Closes the no-state prompt and shows the state picker, so the user lands on a place to
         * choose a state.
         */
        fun dismissAndProceed(
            bottomSheetDialog: BottomSheetDialog,
            activity: ContentActivity,
            view: View
        ) {
            bottomSheetDialog.dismiss()
            activity.showStateDialog()
        }

        fun onDefaultCheckChanged(
            activity: ContentActivity,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            activity.defaultSelected = isChecked
        }

        /**
         * With a state chosen, stores the checkbox value and requests an order with the current
         * coupon fields. The order id then comes back through onOrderIdReceived, and
         * proceedToPayment can now take the payment branch. Without a state, it only shows a
         * message. The picker is dismissed in both cases.
         */
        fun onConfirmStateClick(
            activity: ContentActivity,
            cbSetDef: CheckBox,
            view: View
        ) {
            if(activity.selectedState.name != "") {
                activity.defaultSelected = cbSetDef.isChecked
                val id = activity.courseId
                if(id == null) {
                    activity.showMessage("Something went wrong")
                }else {
                    activity.presenter.createOrder(id,activity.redemptionId,activity.amount,activity.couponCode, activity.couponApplied, activity.orderId)
                }
                activity.bottomSheetDialog?.dismiss()
            }else{
                activity.showMessage("Select your state")
                activity.bottomSheetDialog?.dismiss()
            }
        }

        fun onCancelStateClick(activity: ContentActivity, view: View) {
            activity.bottomSheetDialog?.dismiss()
        }

        /**
         * Called from the adapter's listener, so the last tapped row becomes the state used for
         * payment.
         */
        fun setSelectedState(activity: ContentActivity, selected: States) {
            activity.selectedState = selected
        }
    }

    /**
     * Builds a new sheet on every call; its select-state action leads to dismissAndProceed and on
     * to the picker.
     */
    fun showNoStateDialog() {
        val dialogView = layoutInflater.inflate(R.layout.layout_bottom_sheet_no_state_selected, null)
        val noStateDialog = BottomSheetDialog(this)

        val tvSelectState = dialogView.findViewById<TextView>(R.id.tv_select_state)

        noStateDialog.setOnShowListener {dialog -> expandBottomSheet(dialog)}

        tvSelectState.setOnClickListener { view ->  dismissAndProceed(noStateDialog,this, view) }

        noStateDialog.setContentView(dialogView)
        noStateDialog.show()
    }

    /**
     * Each replace is added to the back stack, so onBackPressed can read a count of 1 as "only the
     * first content page is showing".
     */
    fun showContentFragment(folderId :Int,courseId :Int,  isFreeContent :Int = -1){
        supportFragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.frame_layout, ContentFragment.newInstance(folderId,courseId,isFreeContent), "ContentFragment").addToBackStack("ContentFragment").commit()
    }

    fun showContentFragmentWithModel(courseId :Int,contentModel :ContentBaseModel){
        supportFragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.frame_layout, ContentFragment.newInstanceWithModel(courseId,contentModel), "ContentFragment").addToBackStack("ContentFragment").commit()
    }

    /**
     * Injection has to run before onAttach because presenter is lateinit; onCreate calls this
     * before any presenter use.
     */
    private fun initPresenter(){
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * Builds the picker but does not show it; showStateDialog does that later. The adapter gets
     * the current selectedState so it can mark the preselected row.
     */
    fun showStatePicker(states: ArrayList<States>) {
        val dialogView = layoutInflater.inflate(R.layout.layout_bottom_sheet_state_picker, null)
        bottomSheetDialog = BottomSheetDialog(this)
        val rvCountry : RecyclerView = dialogView.findViewById(R.id.rv_country)
        val ivClose : ImageView = dialogView.findViewById(R.id.iv_close)
        val btBottom: Button = dialogView.findViewById(R.id.btn_bottom)
        val cbSetDef: CheckBox = dialogView.findViewById(R.id.cb_set_def)
        val countryAdapter = StateAdapter(states, states, selectedState, object : StateAdapter.OnStateSelectedListener{
            override fun onStateSelected(countryResponse: States) {
                setSelectedState(this@ContentActivity, countryResponse)
            }
        })
        cbSetDef.setOnCheckedChangeListener {buttonView: CompoundButton?, isChecked: Boolean ->
            onDefaultCheckChanged(this, buttonView, isChecked) }
        btBottom.setOnClickListener { view ->  onConfirmStateClick(this, cbSetDef, view) }
        rvCountry.layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false)
        rvCountry.adapter = countryAdapter

        ivClose.setOnClickListener{view ->  onCancelStateClick(this, view) }

        bottomSheetDialog?.setContentView(dialogView)
    }


    /**
     * For example, a label with both text and redeemId gives couponApplied 1. If either one is
     * missing, couponApplied becomes 0 and both fields are set to "". A null body or data leaves
     * all three fields untouched.
     */
    override fun onCouponsLoaded(body: CourseCouponsModel?) {
       body?.data?.let {
           val label = it.label
           couponCode = label?.text
           redemptionId = label?.redeemId
           if(redemptionId!= null && couponCode!= null){
               couponApplied = 1
           }else{
               couponApplied = 0
               redemptionId = ""
               couponCode = ""
           }
       }
    }

    /**
     * Without a course id no order can be created, so only a message is shown.
     */
    override fun onPayClicked() {
        val id = courseId
        if(id == null) {
            showMessage("Something went wrong")
        }else {
            presenter.createOrder(id,redemptionId,amount,couponCode, couponApplied, orderId)
        }
    }

    /**
     * The expand listener is attached just before showing so the sheet opens fully. If the picker
     * was never built, this does nothing.
     */
    override fun showStateDialog(){
        bottomSheetDialog?.setOnShowListener { d -> expandBottomSheetOnShow(d) }

        bottomSheetDialog?.show()
    }

    private fun setupToolbar(){
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun getCourseAmount(): Long? {
        return amount
    }

    /**
     * The presenter calls this after createOrder succeeds; the stored id is what the payment
     * screen receives as PARAM_ID.
     */
    override fun onOrderIdReceived(orderId: String?) {
        this.orderId = orderId
        proceedToPayment()
    }

    /**
     * The bundle screen takes priority and does not need a state. The online payment branch runs
     * only with a chosen state, and otherwise the no-state prompt appears. Request codes 3842 and
     * 6009 are the ones onActivityResult checks.
     */
    private fun proceedToPayment() {
        if(recommendedCourseAvailable) {
            val gson = Gson()
            val jsonObject = gson.toJson(overviewModel?.overViewCourseModel)
            startActivityForResult(
                    Intent(this, RecommendBundleCourseActivity::class.java)
                    .putExtra("COURSE_ID", courseId)
                    .putExtra("ORDER_ID", orderId)
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_STATE", selectedState.name)
                    .putExtra("COURSE_OVERVIEW_MODEL", jsonObject), 3842)
        }else if(selectedState.name != "") {
            AppConstants.logEvent(this, "Buy now click student")
            startActivityForResult(
                    Intent(this, CommonOnlinePayActivity::class.java)
                    .putExtra("PARAM_AMOUNT", amount)
                    .putExtra("PARAM_ID", orderId)
                    .putExtra("PARAM_ID_LABEL", "orderId")
                    .putExtra("PARAM_IS_COUPON_APPLIED", couponApplied)
                    .putExtra("PARAM_COUPON_CODE", couponCode)
                    .putExtra("PARAM_REDEMPTION_ID", redemptionId)
                    .putExtra("PARAM_COURSE_ID", courseId.toString())
                    .putExtra("PARAM_COURSE_NAME", overviewModel?.overViewCourseModel?.details?.name)
                    .putExtra("PARAM_STATE", selectedState.name), 6009)
        }else{
            showNoStateDialog()
        }
    }

    /**
     * Throws if the fragment passes a null model, because of the non-null assertion.
     */
    override fun openContent(courseId: Int, contentModel :ContentBaseModel?, amount :Long, folderName: String) {
        supportActionBar!!.title = folderName

        this.amount = amount
        showContentFragmentWithModel(courseId,contentModel!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The payment screen must return PARAM_ID and PARAM_RAZORPAY_ID, or the assertions throw.
        // The order and coupon fields are cleared only after confirmPayment, so the next purchase
        // starts without the old order or coupon.
        if (requestCode == 6009 && resultCode == Activity.RESULT_OK) {
            val isSetDefAddress = isDefaultSelected()
            val selectedState = getSelectedState()
            val id = courseId
            if(id!=null){
                presenter.confirmPayment(data!!.getStringExtra("PARAM_ID")!!, data.getStringExtra("PARAM_RAZORPAY_ID")!!, data.getLongExtra("PARAM_AMOUNT", 0), isSetDefAddress, selectedState.name, selectedState.key, couponApplied, redemptionId, couponCode)
                orderId = null
                redemptionId = null
                couponCode = null
                couponApplied = 0
                recommendedCourseAvailable = false
            }
        }else if (requestCode == 3842 && resultCode == Activity.RESULT_OK) {
            finishWithResult()
        }
    }

    override fun onBackPressed() {
        // One back-stack entry means the first content page. When this activity is the task root,
        // for example after a deep link, back opens the batch detail for the same course instead
        // of leaving the app.
        if(supportFragmentManager.backStackEntryCount==1){
            if(isTaskRoot){
                val intent = Intent(this,OnlineBatchDetailActivity::class.java)
                intent.putExtra("PARAM_COURSE_ID", this.courseId)
                startActivity(intent)
                finish()
            }else {
                finish()
            }
        }else{
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        setupToolbar()
        initPresenter()
        // The URL needs more than three path segments. For a path /x/y/12/34, folder 12 and course
        // 34 are opened. A non-numeric segment is caught and only printed, which leaves the frame
        // empty. This branch fetches neither the overview nor coupons.
        if(intent.action != null && intent.action == Intent.ACTION_VIEW){
                try {
                    val url = intent.data!!
                    val segments = url.pathSegments
                    if(segments.size > 3){
                        folderId = segments[2].toInt()
                        courseId = segments[3].toInt()
                        amount = -1
                        supportActionBar?.title = ""
                        folderId?.let { courseId?.let { it1 -> showContentFragment(it, it1) } }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

        }else if(intent.hasExtra("PARAM_IS_DETAIL_VIEW") && intent.hasExtra("PARAM_COURSE_ID") && intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_CONTENT_MODEL")){
            amount = intent.getLongExtra("PARAM_AMOUNT", 0)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            closeOnFinish = intent.getBooleanExtra("PARAM_IS_DETAIL_VIEW", false)
            contentModel = intent.getSerializableExtra("PARAM_CONTENT_MODEL") as ContentBaseModel?
            presenter.fetchCourseOverview(courseId!!, false)
            // Coupons are fetched for student accounts only, so for other accounts the coupon
            // fields keep their initial values.
            if(presenter.isStudent()) presenter.fetchCoupons(courseId!!)
            showContentFragmentWithModel(courseId!!, contentModel!!)
            supportActionBar?.title = intent.getStringExtra("PARAM_TITLE")
        } else if (intent.hasExtra("PARAM_FOLDER_ID") && intent.hasExtra("PARAM_AMOUNT") && intent.hasExtra("PARAM_COURSE_ID")) {
            amount = intent.getLongExtra("PARAM_AMOUNT", 0)
            folderId = intent.getIntExtra("PARAM_FOLDER_ID", -1)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            isFreeContent = intent.getIntExtra("PARAM_IS_FREE_CONTENT", -1)
            // isFreeContent falls back to -1, the same default showContentFragment uses.
            folderId?.let { courseId?.let { it1 -> showContentFragment (it, it1, isFreeContent ?: -1) } }
            supportActionBar?.title = intent.getStringExtra("PARAM_TITLE")
            presenter.fetchCourseOverview(courseId!!, false)
            if(presenter.isStudent()) presenter.fetchCoupons(courseId!!)
        }else{
            showMessage("Error loading, try again!!")
            finish()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getOrderAmount(): Long? {
        return amount
    }
    
    override fun isDefaultSelected() : Boolean{
        return defaultSelected
    }

    override fun getSelectedState() : States {
        return selectedState
    }

    override fun trackEvent(eventName: String, sendToMoengage: Boolean) {

    }

    /**
     * The state passed in replaces any earlier choice, and the picker is rebuilt whenever the
     * overview lists states.
     */
    override fun onOverviewLoaded(overViewModel: OverViewModel?, currentState: States) {
        selectedState = currentState
        overviewModel = overViewModel
        overViewModel?.overViewCourseModel?.states?.let { showStatePicker(it) }
        overViewModel?.overViewCourseModel?.priceDetails?.let {priceDetails ->
            priceDetails.run {
                // The recommended flag is updated only for a preview course with a positive
                // payable amount, for example totalPayableAmount 500 with
                // isRecommendedCourseAvailable 1, which sets it to true. In every other case it
                // keeps its previous value.
                if(isPreview == AppConstants.YesNo.YES.value && totalPayableAmount > 0) {
                    recommendedCourseAvailable = overViewModel?.overViewCourseModel?.metadata?.isRecommendedCourseAvailable == 1
                }
            }
        }
    }

    /**
     * Only detail-view launches with PARAM_IS_DETAIL_VIEW set to true close here; other launches
     * stay open.
     */
    override fun closeActivity() {
        if(closeOnFinish) {
            finish()
        }
    }

    override fun finishWithResult() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Opens the folder with the default isFreeContent of -1 and replaces the amount that payment
     * will use.
     */
    override fun openCourseContent(folderId: Int, amount: Long, courseId: Int, folderName: String) {
        supportActionBar!!.title = folderName
        this.amount = amount
        showContentFragment(folderId, courseId)
    }
}
