/*
 * Lets a user buy SMS units, or live-stream units when the launching intent sets the "live" extra,
 * by building a quantity with quick-add buttons and paying through CommonOnlinePayActivity. On
 * create it injects and attaches the presenter, checks permission and asks the presenter to fetch
 * details for the chosen mode. The presenter answers through showSmsDetails or
 * showLiveStreamDetails, which store the data every other handler reads. Each change to the
 * quantity recomputes subtotal, GST and total on screen. Pay opens the payment screen for a
 * result, and onActivityResult passes the returned payment id and amount to the presenter, whose
 * success callback sets RESULT_OK and finishes.
 */
package co.valmera.app.ui.tutor.smsrecharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.kic.R
import kotlinx.android.synthetic.main.activity_sms_recharge.*
import java.util.Locale
import javax.inject.Inject

class SmsRechargeActivity : BaseActivity(), SmsRechargeView {
    /**
     * Injected in setupPresenter, which must run before any presenter call in onCreate.
     */
    @Inject
    lateinit var presenter: MvpPresenter<SmsRechargeView>
    /**
     * Set by showSmsDetails and null until the presenter delivers SMS details.
     */
    var smsDetails: SmsDetailsModel.SmsDetailsData? = null
    /**
     * Set by showLiveStreamDetails and read instead of smsDetails when live is true.
     */
    var liveStreamData: LiveStreamResponseModel? = null
    /**
     * Mode flag read once from the intent in onCreate; false runs the SMS flow.
     */
    var live = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_recharge)

        live = intent.getBooleanExtra("live", false)

        // The presenter must be attached before hasPermission and the fetch calls.
        // setupClickListeners also builds the toolbar, which needs live to be read already.
        setupPresenter()
        setupClickListeners()
        if (presenter.hasPermission()) {
            if (live)
                presenter.fetchLiveStreamDetails()
            else
                presenter.fetchSmsDetails()
        } else {
            // Without permission nothing is fetched and the screen closes.
            showToast(getString(R.string.no_permission))
            finish()
        }
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, pairing the onAttach in setupPresenter.
        presenter.onDetach()
        super.onDestroy()
    }

    fun setupPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar(liveMode: Boolean) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (liveMode)
            supportActionBar!!.setTitle(getString(R.string.recharge_live))
        else
            supportActionBar!!.setTitle(getString(R.string.sms_recharge_header))

    }

    fun setupClickListeners() {
        setupToolbar(live)
        tv_min_sms.setOnClickListener(this::onMinSmsClicked)
        tv_min_sms_2x.setOnClickListener(this::onMinSms2xClicked)
        tv_min_sms_5x.setOnClickListener(this::onMinSms5xClicked)
        tv_clear.setOnClickListener(this::onClearClicked)
        btn_pay.setOnClickListener(this::onPayClicked)
    }

    /**
     * Quick-add buttons add to the units already chosen rather than replacing them. For example,
     * 100 chosen with minimumSMS 50 gives 150. Taps before the details have loaded are ignored.
     */
    private fun onMinSmsClicked(view: View) {
        if (!detailsLoaded()) return
        if (isLive()) {
            tv_sms_units.text = (getSmsUnits() + liveStreamData?.data?.minimumLive!!).toString()
            updateLiveTotals()
        }
        else {
            tv_sms_units.text = (getSmsUnits() + smsDetails!!.minimumSMS).toString()
            updateSmsTotals()
        }
    }

    /**
     * Adds twice the minimum, e.g. 100 chosen with minimumLive 10 gives 120 in live mode.
     */
    private fun onMinSms2xClicked(view: View) {
        if (!detailsLoaded()) return
        if (isLive()) {
            tv_sms_units.text = (getSmsUnits() + 2 * liveStreamData?.data?.minimumLive!!).toString()
            updateLiveTotals()
        }
        else {
            tv_sms_units.text = (getSmsUnits() + 2 * smsDetails!!.minimumSMS).toString()
            updateSmsTotals()
        }
    }

    /**
     * Adds five times the minimum, e.g. minimumSMS 50 adds 250.
     */
    private fun onMinSms5xClicked(view: View) {
        if (!detailsLoaded()) return
        if (isLive()) {
            tv_sms_units.text = (getSmsUnits() + 5 * liveStreamData?.data?.minimumLive!!).toString()
            updateLiveTotals()
        }
        else {
            tv_sms_units.text = (getSmsUnits() + 5 * smsDetails!!.minimumSMS).toString()
            updateSmsTotals()
        }
    }

    private fun onClearClicked(view: View) {
        if (!detailsLoaded()) return
        // Null text makes getSmsUnits return 0, so the totals below recompute to zero and Clear is
        // greyed.
        tv_sms_units.text = null
        if (isLive())
            updateLiveTotals()
        else
            updateSmsTotals()
    }

    private fun onPayClicked(view: View) {
        if (!detailsLoaded()) return
        // A zero or empty entry never reaches payment.
        if (getSmsUnits() == 0L) {
            showToast("Select Non-zero value")
        } else {
            if(isLive()){
                // In live mode the floor is negativeCredits, taken as 0 when absent, plus
                // minimumLive. For example 3 + 2 = 5, so an entry of 4 is rejected with an error.
                val minCredits = (liveStreamData?.data?.negativeCredits?.toLong() ?: 0L) + liveStreamData?.data?.minimumLive!!
                Log.d("mincredits", minCredits.toString())

                if(getSmsUnits() < minCredits){
                    showError("Minimum Recharge Should be of $minCredits")
                    return
                }
                // The rupee amount is rounded before tax, and tax is taken on the rounded amount
                // and rounded again, matching updateLiveTotals. For example 5 units at 99.5 give
                // 497.5, 18% tax adds 89.55, and the total of 587.05 is sent as 58705.
                val amount = roundToTwoDecimals(getSmsUnits().toFloat() * liveStreamData?.data?.perLiveCost!!)
                val rechargeAmount = amount + roundToTwoDecimals((amount * liveStreamData?.data?.tax!!)/100f)
                // The payment amount is passed in hundredths of the currency unit
                startPayment(Math.round(rechargeAmount * 100.0), getSmsUnits(), "Live Recharge")
            }else {
                // perSmsCost is in paise, so the product is already in hundredths; updateSmsTotals
                // shows the same amount in rupees.
                val cost = getSmsUnits() * smsDetails!!.perSmsCost
                // Tax is rounded to whole paise before it is added, e.g. 750 paise at 18% adds
                // 135, for 885.
                startPayment(
                        (cost.toFloat() + Math.round(smsDetails?.tax!! * cost.toFloat() / 100)).toLong(),
                        getSmsUnits(), "SMS Recharge")
            }
        }
    }

    /**
     * Rounds half up to two places through text. Locale.US keeps the decimal separator a dot that
     * toFloat can parse.
     */
    fun roundToTwoDecimals(f: Float): Float {
        return String.format(Locale.US, "%.2f", f).toFloat()
    }

    /**
     * Refreshes the SMS summary from the current entry. It needs smsDetails to be set, which
     * showSmsDetails and the detailsLoaded guards ensure.
     */
    fun updateSmsTotals() {

        tv_total_sms.text = getSmsUnits().toString()
        // The cost in paise shown in rupees, e.g. 250 units at 3 gives 750 / 100 = 7.50, as charged.
        val subTotal = roundToTwoDecimals((getSmsUnits() * smsDetails!!.perSmsCost) / 100f)
        // GST is taken on the already rounded subtotal, e.g. 7.50 at 18% gives 1.35 and a total of
        // 8.85.
        val gst = roundToTwoDecimals(smsDetails?.tax!! * subTotal.toFloat() / 100)
        tv_subtotal_sms.text = getString(R.string.rupee_symbol) + " " + subTotal
        tv_gst_sms.text = getString(R.string.rupee_symbol) + " " + gst
        tv_price.text = getString(R.string.rupee_symbol) + " " + roundToTwoDecimals(subTotal + gst)
        btn_pay.text = "Recharge for " + getString(R.string.rupee_symbol) + " " + roundToTwoDecimals(subTotal + gst)
        // Clear uses the secondary text color when there is nothing to clear.
        if (getSmsUnits() == 0L)
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        else
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    /**
     * Live counterpart of updateSmsTotals; it requires liveStreamData.data.
     */
    fun updateLiveTotals() {

        tv_total_sms.text = getSmsUnits().toString()
        // perLiveCost is not divided by 100 here, while onPayClicked scales this rupee figure by
        // 100 for payment.
        val subTotal = roundToTwoDecimals(getSmsUnits().toFloat() * liveStreamData?.data?.perLiveCost!!)
        val gst = roundToTwoDecimals(liveStreamData?.data?.tax!! * subTotal / 100)
        tv_subtotal_sms.text = getString(R.string.rupee_symbol) + " " + subTotal
        tv_gst_sms.text = getString(R.string.rupee_symbol) + " " + gst
        tv_price.text = getString(R.string.rupee_symbol) + " " + (subTotal + gst)
        btn_pay.text = "Recharge for " + getString(R.string.rupee_symbol) + " " + roundToTwoDecimals(subTotal + gst)
        if (getSmsUnits() == 0L)
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText))
        else
            tv_clear.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    override fun onSmsRechargeSuccess() {
        showToast("SMS recharge success")
        // RESULT_OK with an empty intent tells the caller the recharge went through.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onLiveStreamRechargeSuccess() {
        showToast("Live Stream recharge success")
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Stores the details, then resets the entry and summary before updateSmsTotals fills them. The
     * quick-add labels show the minimum and its multiples, e.g. 50 gives +50, +100 and +250.
     */
    override fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?) {
        this.smsDetails = smsDetails

        tv_sms_left_text.text = "SMS Left:"
        tv_sms_left.text = smsDetails!!.smsLeft.toString()
        tv_min_sms.text = String.format("+ %d", smsDetails.minimumSMS)
        tv_min_sms_2x.text = String.format("+ %d", smsDetails.minimumSMS * 2)
        tv_min_sms_5x.text = String.format("+ %d", smsDetails.minimumSMS * 5)
        tv_note.text = smsDetails.text
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = "Recharge"
        totalText.text = "Total SMS"
        // The GST row is shown only for a positive tax rate.
        if (smsDetails.tax!! > 0.0) {
            llGst.visibility = View.VISIBLE
            gstText.text = "GST ("+smsDetails.tax+"%)"
        }
        else
            llGst.visibility = View.GONE
        updateSmsTotals()
    }

    /**
     * Same reset as showSmsDetails but with duration labels. minimumLive and tax are dereferenced
     * with !!, so data must be present here.
     */
    override fun showLiveStreamDetails(liveStreamData: LiveStreamResponseModel) {
        this.liveStreamData = liveStreamData

        tv_sms_left_text.text = "Duration Left:"
        tv_sms_left.text = liveStreamData.data?.durationLeft
        tv_min_sms.text = String.format("+ %d", liveStreamData.data?.minimumLive)
        tv_min_sms_2x.text = String.format("+ %d", liveStreamData.data?.minimumLive!! * 2)
        tv_min_sms_5x.text = String.format("+ %d", liveStreamData.data?.minimumLive!! * 5)
        tv_note.text = liveStreamData.data?.text
        tv_total_sms.text = "0"
        tv_price.text = "0"
        tv_subtotal_sms.text = "0"
        tv_gst_sms.text = "0"
        tv_sms_units.text = null
        btn_pay.text = "Recharge"
        totalText.text = "Total Duration (in hrs)"
        if (liveStreamData.data?.tax!! > 0.0) {
            llGst.visibility = View.VISIBLE
            gstText.text = "GST ("+liveStreamData.data?.tax+"%)"
        }
        else
            llGst.visibility = View.GONE
        updateLiveTotals()
    }

    fun getSmsUnits(): Long {
        // Empty or null text counts as 0; anything else is parsed as a Long.
        return if (TextUtils.isEmpty(tv_sms_units.text)) 0 else tv_sms_units.text.toString().toLong()
    }

    fun isLive():Boolean{
        return live
    }

    private fun detailsLoaded(): Boolean {
        // Live mode needs the nested data and not just the response, because every handler
        // dereferences it.
        return if (isLive()) liveStreamData?.data != null else smsDetails != null
    }

    companion object {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow behaves like back.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 6009 is the request code startPayment uses. Any other code, or a result other than
            // OK, is ignored.
            6009 -> if (resultCode == Activity.RESULT_OK) {
                val rzPayId = data?.getStringExtra("PARAM_RAZORPAY_ID")
                if (rzPayId == null) {
                    showToast("Error Occurred")
                } else {
                    // The amount comes back from the payment screen and defaults to 0, while the
                    // units are re-read from the current entry.
                    val amount = data!!.getLongExtra("PARAM_AMOUNT", 0)
                    if(live) {
                        presenter.rechargeLiveStream(rzPayId, amount, getSmsUnits())
                    }else{
                        presenter.rechargeSms(rzPayId, amount, getSmsUnits())
                    }
                }

            }
        }
    }

    /**
     * Opens the payment screen for a result. It passes the amount in hundredths of the currency
     * unit, the unit count as a string ID and a label naming the recharge type.
     */
    fun startPayment(amount: Long, id: Long, label: String) {
        Log.d("amount", amount.toString())
        val intent = Intent(this, CommonOnlinePayActivity::class.java)
        intent.putExtra("PARAM_AMOUNT", amount)
        intent.putExtra("PARAM_ID", id.toString())
        intent.putExtra("PARAM_ID_LABEL", label)
        startActivityForResult(intent, 6009)
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }
}
