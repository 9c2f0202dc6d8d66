/*
 * Shows the pages of redemptions of one coupon and a bottom sheet with the price breakdown of a
 * tapped redemption. onCreate attaches the presenter, builds the reusable sheet, reads the coupon
 * code, then sets up the list, which requests the first page. onRedemptionsFetched either replaces
 * the list and sets the header or empty state, or appends a page. showRedemptionDetails fills the
 * sheet's text views kept from setupBottomSheet and shows it.
 */
package co.valmera.app.ui.tutor.couponManagement.couponUsageDetails

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionModel
import co.valmera.kic.R

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.coupon_usage_details.*

import co.valmera.app.ui.base.ActivityComponent
import shared.app.core.ui.tutor.coupon.usage.CouponUsagePresenter
import shared.app.core.ui.tutor.coupon.usage.CouponUsageView
import shared.app.core.ui.tutor.coupon.usage.RedemptionListAdapter

import javax.inject.Inject

class CouponUsageDetails : BaseActivity(), CouponUsageView, RedemptionListAdapter.RedemptionListener {

    /**
     * Built once in setupBottomSheet and reused for every redemption shown.
     */
    private var bottomSheet : BottomSheetDialog? = null
    @Inject
    lateinit var presenter : CouponUsagePresenter<CouponUsageView>
    private var adapter : RedemptionListAdapter? = null
    var couponCode : String? = null

    /**
     * These point into the sheet's view and are set in setupBottomSheet. They stay null if that
     * did not run or an id is not found, and the safe calls in showRedemptionDetails then skip
     * them.
     */
    var coursePriceText : TextView? = null
    var discountText : TextView? = null
    var amountPaidText : TextView? = null

    companion object {
        /**
         * The key string matches the one CouponStudentDetails reads, so both screens accept the
         * same extra.
         */
        const val PARAM_COUPON_USAGE_CODE = "PARAM_COUPON_CODE"
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.coupon_usage_details)

        // The presenter must be attached before setupRecyclerView fetches. The sheet must exist
        // before a redemption can be shown.
        setUpPresenter()

        setupToolbar()

        setupBottomSheet()

        couponCode = intent.getStringExtra(PARAM_COUPON_USAGE_CODE)

        setupRecyclerView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){

            android.R.id.home -> onBackPressed()

            else-> return super.onOptionsItemSelected(item)
        }
        return true

    }

    fun setupRecyclerView(){
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The activity is passed for both arguments. It also implements RedemptionListener, whose
        // showRedemptionDetails opens the sheet.
        adapter = RedemptionListAdapter(this,this)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        presenter.fetchRedemptions(true,couponCode)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
                val numItems = recyclerView.adapter?.itemCount

                // Load the next page once the last item is visible.
                if (lastVisibleItemPos + 1 == numItems && !presenter.isLoading() && presenter.hasMore()) {
                    presenter.fetchRedemptions(false,couponCode)
                }

            }
        })
    }

    fun setUpPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar(){
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Coupon Usage Details"
    }

    fun setupBottomSheet(){
        bottomSheet = BottomSheetDialog(this)
        // Inflated with no parent, because the dialog's setContentView attaches it.
        val bottomSheetView = this.layoutInflater.inflate(R.layout.layout_coupon_usage_detail_bottom_sheet, null)
        bottomSheet?.setContentView(bottomSheetView)
        val doneBtn = bottomSheetView.findViewById<Button>(R.id.tvDone)
        val closeBtn = bottomSheetView.findViewById<ImageView>(R.id.tvCross)
        coursePriceText = bottomSheetView.findViewById(R.id.tvCoursePrice)
        discountText = bottomSheetView.findViewById(R.id.tvCouponDiscount)
        amountPaidText = bottomSheetView.findViewById(R.id.tvAmountPaid)
        // Done and close both only dismiss the sheet. The safe calls skip a button whose id is
        // missing from the layout.
        doneBtn?.setOnClickListener {
            bottomSheet?.dismiss()
        }
        closeBtn?.setOnClickListener {
            bottomSheet?.dismiss()
        }
    }

    override fun onRedemptionsFetched(success: Boolean, model: CouponRedemptionBaseModel?) {
       if(success){
           // A missing model, data or totalCount counts as 0 and shows the empty state.
           val count : Int = (model?.data?.totalCount) ?: 0
           if(count==0){
               emptyState.visibility = View.VISIBLE
               redeemList.visibility= View.GONE
           }else{
               emptyState.visibility = View.GONE
               redeemList.visibility= View.VISIBLE
               tv_description.text= "CODE : "+ couponCode
               // For example, totalCount 5 reads "COUPON USAGE (5)".
               tv_title.text= "COUPON USAGE (" + model?.data?.totalCount +")"
           }
           // This runs for both counts, so an empty response also replaces whatever list was
           // shown.
           adapter?.setRedemptions(model?.data?.redemptions)
       }else{
           // When success is false, the page is appended instead of replacing the list.
           adapter?.addRedemptions(model?.data?.redemptions)
       }
    }

    override fun showRedemptionDetails(model: CouponRedemptionModel?) {
        // A null model leaves the sheet closed and its text unchanged.
        if(model!=null){
            coursePriceText?.text = getString(R.string.rupee_symbol) + " " + model.coursePrice
            // Each value is prefixed with R.string.rupee_symbol. The discount also gets a leading
            // " - ", so a discount of 100 reads " - ", then the symbol, then " 100".
            discountText?.text = " - " + getString(R.string.rupee_symbol) + " " + model.couponDiscount
            amountPaidText?.text = getString(R.string.rupee_symbol) + " " + model.amountPaid
            bottomSheet?.show()
        }
    }

}
