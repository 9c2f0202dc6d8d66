/*
 * Drives a one-time-password screen: it requests a code for a phone number or email, counts down
 * before offering resend or call options, and verifies a code that is typed in or delivered by
 * SMS. Setup reads the target from the arguments or from receivedCredentials, classes it as mobile
 * (otpType 0) or not (otpType 1), renders the prompt and asks the view model to generate a code.
 * Each generateOtpLiveData update goes to handleGenerateOtpState, which saves the session id and
 * starts a one-second countdown that onStop cancels and onStart resumes. A verified code goes
 * either back to a LoginBottomSheetActivity that holds a token or to the host's OtpSendListener.
 */
package co.valmera.app.ui.common.loginV2

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.SmsMessage
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.databinding.FragmentOtpGenerationBinding
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.common.login.LoginBottomSheetActivityViewModel
import co.valmera.app.ui.common.login.OtpView
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.kic.R
import com.google.android.gms.auth.api.phone.SmsRetriever
import kotlin.properties.Delegates

class OtpFragment : BaseFragment(), OtpView {

    companion object {
        /**
         * Argument key under which onCreateView reads the phone number or email to verify.
         */
        const val NUMBER_OR_EMAIL = "NUMBER_OR_EMAIL"
        /**
         * Intent extra key that SMSBroadcastReceiver reads the code from.
         */
        private const val PARAM_SMS = "PARAM_SMS"
    }

    /**
     * The call-OTP button and its divider are only shown or used when this equals the YES value.
     */
    private val noValue = AppConstants.YesNo.NO.value

    /**
     * Read from the "param_manual_otp" argument; a value of 0 makes submitOtp refuse typed codes
     * for mobile targets.
     */
    private var isManualOtpAllowed = AppConstants.YesNo.YES.value
    /**
     * Seconds left before resend is offered; it is decremented once per tick and reset to 16 after
     * each successful generation.
     */
    private var resendCountdown = 16
    /**
     * Chooses which OtpResultListener callback notifyOtpRequested fires, and is forwarded as the
     * isTruecaller flag of onVerifyOtp.
     */
    var isAutoVerifyEnabled: Boolean = false

    lateinit var otpBinding: FragmentOtpGenerationBinding

    private lateinit var viewModel : LoginBottomSheetActivityViewModel

    /**
     * Last scheduled countdown tick, kept so that onStop can remove it from the view's queue.
     */
    private var pendingRunnable: Runnable? = null
    var handler: Handler? = null

    // Re-reads the credentials and refreshes the screen when a new value is set
    var receivedCredentials: String? by Delegates.observable(null) { _, _, newValue ->
        if (isAdded && isVisible) {
            numberOrEmail = newValue
            isMobile = ViewUtils.isMobileNumber(numberOrEmail)

            if (!isMobile) {
                isEmail = ViewUtils.isEmail(numberOrEmail!!)

                // A non-mobile target uses otpType 1, whether or not it passes the email check.
                otpType = 1
            } else {
                isEmail = false
                otpType = 0
            }

            // Passing null is fine because setUp never reads its argument; this also clears the
            // field and requests a fresh code.
            setUp(null)

        }
    }

    /**
     * Re-evaluates the verify button after each edit, so it is enabled only while the field holds
     * text.
     */
    private val otpTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            updateVerifyButton()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    var resultListener: OtpResultListener? = null
    var sendListener: OtpSendListener? = null

    private var isEmail: Boolean = false
    private var isMobile: Boolean = false
    var wasStopped: Boolean = false

    private var otpType: Int = 0
    private var numberOrEmail: String? = null
    var activityToken: String? = null

    var smsBroadcastReceiver : SMSBroadcastReceiver? = null

    /**
     * Set from the generate-OTP response and sent along with the code, so the verification matches
     * the most recent request.
     */
    var sessionId : Long = 0L

    interface OtpResultListener {
        fun onMobileOtpRequested()
        fun onEmailOtpRequested()
    }

    interface OtpSendListener {
        fun onVerifyOtp(numberOrEmail: String, otp: String, otpType: Int, sessionId: Long, isTruecaller: Boolean)
    }

    private fun onSmsSuccess(void: Void?) {
        Log.e("SMS", "success")
    }

    private fun onSmsFailure(exception: Exception) {
        Log.d("SMS", "failure")
    }

    /**
     * Reports the request to the host as mobile when isAutoVerifyEnabled is true and as email
     * otherwise, whatever the actual target is.
     */
    override fun notifyOtpRequested() {
        if (isAutoVerifyEnabled)
        {
            resultListener?.onMobileOtpRequested()
        }else
        {
            resultListener?.onEmailOtpRequested()
        }

    }

    private fun onVerifyClick(view: View) {
        resendOtp()
    }

    private fun focusView(view: View) {
        view.requestFocus()
    }

    private fun startResendTimer(isCall: Boolean) {
        // Decrements before scheduling, so the tick shows the new value. After a reset to 16 the
        // labels count 15 down to 1, and the tick that finds 0 reveals the resend controls about
        // 16 seconds later.
        resendCountdown--
        var TICK_DELAY_MILLIS = 1000

        val runnable = Runnable { tickResendCountdown(isCall) }
        pendingRunnable = runnable
        otpBinding.root.postDelayed(runnable, TICK_DELAY_MILLIS.toLong())
    }

    /**
     * Stops quietly if the fragment is gone or hidden, which also ends the chain, since only this
     * method reschedules the next tick.
     */
    private fun tickResendCountdown(isCall: Boolean) {
        if(!isAdded || !isVisible)
            return
        if (resendCountdown <= 0) {
            showResendProgress(true)
        } else {
            otpBinding.tvResendTimer.visibility = View.VISIBLE
            otpBinding.tvResendTimer.setTextColor(resources.getColor(R.color.gray100))
            // isCall only changes the label wording; the countdown itself is the same.
            if (isCall){
                otpBinding.tvResendTimer.text = getString(R.string.retry_via_call_in_seconds,resendCountdown.toString())
            }else{
                otpBinding.tvResendTimer.text = getString(R.string.resend_code_in,resendCountdown.toString())
            }
            startResendTimer(isCall)
        }
    }

    private fun onSubmitClick(view: View) {
        submitOtp()
    }

    private fun onCallOtpClick(view: View) {
        requestCallOtp()
    }

    private fun setClickListeners() {
        otpBinding.tvResendOtp.setOnClickListener { onVerifyClick(it) }
        otpBinding.etOtp.setOnClickListener {
           focusView(it)
        }
        otpBinding.llVerifyOtp.setOnClickListener { onSubmitClick(it) }
        otpBinding.tvCallOtp.setOnClickListener { onCallOtpClick(it) }
    }

    private fun handleGenerateOtpState(d: Resource<GenerateOtp.GenerateOtpResponse>) {
        when (d.status) {
            ResourceStatus.LOADING -> {
                // Offline, it only shows a toast and leaves the resend controls as they were.
                if (!isNetworkConnected()) {
                    showToast(R.string.no_internet_error)
                    return
                }

                // Hides the resend link and call option while a request is in flight.
                showResendProgress(false)
                showToast(R.string.lbl_otp_generate_msg)
            }
            ResourceStatus.SUCCESS -> {
                d.data?.let { saveSessionId(it) }

                resetCountdown(false)
                startResendTimer(false)
            }
            ResourceStatus.ERROR -> {
                onError(d.error?.localizedMessage)
                showToast(R.string.otp_generate_error)
                // Zeroing the countdown lets showResendOptions reveal the retry links again after
                // a failed request.
                resendCountdown = 0
                showResendProgress(true)
            }
            else -> {
            }
        }
    }

    private fun resetCountdown(isCall: Boolean) {
        resendCountdown = 16
    }

    private fun saveSessionId(response: GenerateOtp.GenerateOtpResponse) {
        sessionId = response.sessionId
    }

    /**
     * Restores the idle "Verify OTP" label and icon after the delayed call from verifyOtp.
     */
    private fun resetVerifyButton() {
        if (!isAdded && !isVisible)
            return
        otpBinding.llVerifyOtp.setButtonState(false, "Verify OTP", R.drawable.ic_lock_new)

    }


    private fun updateVerifyButton() {
        var loadingButton = otpBinding.llVerifyOtp
        if (otpBinding.etOtp.text.toString().length > 0) {
            ViewUtils.enableButton(loadingButton,true)
        } else {
            ViewUtils.enableButton(loadingButton,false)
        }
    }


    override fun handleViewEvent() {
        super<OtpView>.handleViewEvent()
    }



    /**
     * The link is hidden before the request so that it can't be tapped twice;
     * handleGenerateOtpState shows it again on error or when the countdown ends.
     */
    private fun resendOtp() {

        //Update UI state
        otpBinding.tvResendOtp.visibility = View.GONE

        numberOrEmail?.let { number ->
            var orgId = organizationId
            // The country code is fixed at "91", and the final false asks for an SMS code rather
            // than a call.
            viewModel.resendOtp(number, "91", orgId.toInt(), otpType, false)
        }
    }

    private fun requestCallOtp() {
        // When call codes are not enabled, the user only gets a message and no request is made.
        if (noValue == AppConstants.YesNo.YES.value) {
            numberOrEmail?.let { number ->
                var orgId = organizationId
                viewModel.resendOtp(number, "91", orgId.toInt(), otpType, true)
            }
        }
        else{
            showMessage("This feature is not available")
        }
    }

    /**
     * Used by the SMS receivers: it shows the code in the field and verifies it without waiting
     * for a tap.
     */
    private fun fillOtp(otp: String) {
        otpBinding.etOtp.setText(otp)
        verifyOtp(otp)
    }

    private fun verifyOtp(otp: String) {
        handler?.removeCallbacksAndMessages(null)
        hideKeyboard()

        val activity = activity as? LoginBottomSheetActivity
        activityToken = activity?.getActivityTokenExtra()

        // A token means the screen was opened to fetch a code for the caller, so the code and
        // session id are returned as the activity result and the activity closes without verifying
        // here.
        if (activityToken != null) {
            val data = Bundle()
            data.putString("param_otp_token", otp)
            data.putLong("param_session_id", sessionId)

            val mIntent = Intent()
            mIntent.putExtras(data)

            activity?.setResult(Activity.RESULT_OK, mIntent)
            activity?.finish()
        } else {
            var loadingButton = otpBinding.llVerifyOtp

            if (isEmail) loadingButton.setLoading(true, "Verifying Email")
            else loadingButton.setLoading(true, "Verifying Mobile Number")

            numberOrEmail?.let { numberOrEmail ->
                if (isMobile) viewModel.dataManager.setMobileNumber(numberOrEmail)
                sendListener?.onVerifyOtp(numberOrEmail, otp, otpType, sessionId, isAutoVerifyEnabled)

                // After 800 ms the button goes back to its idle state, whatever the outcome of the
                // verification.
                Handler().postDelayed({
                    resetVerifyButton()
                }, 800)
            }
        }
    }

    /**
     * true means the countdown has ended or a request failed: the timer is hidden and the resend
     * link, plus the call controls where enabled, follow this flag.
     */
    private fun showResendProgress(showError: Boolean) {
        if (showError)
            otpBinding.tvResendTimer.visibility = View.GONE
        otpBinding.tvResendOtp.visibility = ViewUtils.toVisibility(showError)

        if (noValue == AppConstants.YesNo.YES.value) {
            otpBinding.tvCallOtp.visibility = ViewUtils.toVisibility(showError)
            otpBinding.viewCallDivider.visibility = ViewUtils.toVisibility(showError)
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement these interfaces leaves the listener null, so the
        // callbacks are skipped.
        resultListener = context as? OtpResultListener
        sendListener = context as? OtpSendListener


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        otpBinding = FragmentOtpGenerationBinding.inflate(inflater, container, false)
        val view = otpBinding.root
        // Injection must happen before the view model is built, because vmFactory comes from it.
        activityComponent.inject(this)
        viewModel = ViewModelProvider(this, vmFactory)[LoginBottomSheetActivityViewModel::class.java]
        observeViewModel()

        arguments?.let {
            numberOrEmail = it.getString(NUMBER_OR_EMAIL)
            isManualOtpAllowed = it.getInt("param_manual_otp")

            isMobile = ViewUtils.isMobileNumber(numberOrEmail)

            // With no arguments, otpType stays 0 and the target is treated as mobile.
            if (!isMobile) {
                isEmail = ViewUtils.isEmail(numberOrEmail!!)
                otpType = 1
            }
        }

        setUp(view)

        // Only mobile targets start the SMS Retriever, so an incoming code can be filled in
        // automatically.
        if (otpType == 0) {
            smsBroadcastReceiver = SMSBroadcastReceiver()
            startSmsRetriever()
        }

        return view
    }

    private fun observeViewModel() {
        viewModel.generateOtpLiveData.observe(viewLifecycleOwner) { resource -> handleGenerateOtpState(resource) }
    }

    override fun setUp(view: View?) {
        setClickListeners()

        otpBinding.etOtp.requestFocus()
        otpBinding.etOtp.setText("")
        var loadingButton = otpBinding.llVerifyOtp

        ViewUtils.enableButton(loadingButton,false)
        otpBinding.llVerifyOtp.setButtonState(false, "Verify OTP", R.drawable.ic_lock_new)

        // A target that passes neither the mobile nor the email check keeps the layout's default
        // prompt and title, but a code is still requested for it.
        if (isMobile || isEmail)
        {
            var email = numberOrEmail

            if (isMobile)
                // For example, 9876543210 is shown as "+91-9876543210" in black inside the prompt.
                email = "+91-" + numberOrEmail

            email = "<font color='#000000'>" + email + "</font>"

            // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use the
            // single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                otpBinding.tvOtpInfo.text = Html.fromHtml(getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91,email),Html.FROM_HTML_MODE_LEGACY)
            } else {
                otpBinding.tvOtpInfo.text = Html.fromHtml(getString(R.string.please_enter_the_4_digit_verification_code_sent_to_you_at_91,email))
            }

            if (isMobile) {
                otpBinding.tvTitle.text = getString(R.string.verify_your_mobile_number)
            } else {
                otpBinding.tvTitle.text = getString(R.string.verify_your_email_address)
            }

        }

        numberOrEmail?.let {
            var orgId = organizationId
            viewModel.generateOtp(it, "91", orgId.toInt(), otpType, false)
        }
        // Removing the watcher first keeps repeated setUp calls from adding it twice.
        otpBinding.etOtp.removeTextChangedListener(otpTextWatcher)
        otpBinding.etOtp.addTextChangedListener(otpTextWatcher)
    }


    override fun onStart() {
        super.onStart()
        // Resumes only after a real stop. startResendTimer decrements first, so a countdown paused
        // at 10 shows 9 on its next tick.
        if (wasStopped) {
            wasStopped = false
            startResendTimer(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes the pending tick so that no callback touches the views while the fragment is
        // stopped.
        pendingRunnable?.let { handler?.removeCallbacks(it) }
        pendingRunnable?.let { otpBinding.root.removeCallbacks(it) }
        wasStopped = true
    }

    private fun submitOtp() {
        // Typed codes are refused only when manual entry is 0 and the target is mobile; email
        // codes are always accepted here.
        if (isManualOtpAllowed == 0 && otpType == 0) {
            val message = "Manual Entry of OTP has been disabled by App owner"
            showAlert(message)
        }else {
            val otp = otpBinding.etOtp.getText().toString()
            // Only exactly four characters are accepted. Zeroing the countdown lets the resend
            // links come back if the user needs to retry later.
            if (otp.length > 0 && otp.length == 4) {
                resendCountdown = 0
                verifyOtp(otp)
            } else {
                otpBinding.tvErrorInfo.visibility = View.VISIBLE

                // An empty field asks for a code, and any other length is reported as a wrong OTP.
                if (otp.length == 0) {
                    otpBinding.tvErrorInfo.text = getString(R.string.please_enter_valid_otp)
                } else {
                    otpBinding.tvErrorInfo.text = getString(R.string.wrong_otp)
                }

                ViewUtils.shake(otpBinding.tvErrorInfo)

                otpBinding.tvResendOtp.visibility = View.GONE
                otpBinding.tvCallOtp.visibility = View.GONE
                otpBinding.viewCallDivider.visibility = View.GONE

                // The retry links are hidden while the error shakes, then brought back after 2 s,
                // but only if the countdown has already run out.
                Handler().postDelayed({
                    showResendOptions()
                }, 2000)

            }
        }
    }

    private fun showResendOptions() {
        otpBinding.tvErrorInfo.visibility = View.GONE

        if (resendCountdown <= 0) {
            if(noValue == AppConstants.YesNo.YES.value){
                otpBinding.tvCallOtp.visibility = View.VISIBLE
                otpBinding.viewCallDivider.visibility = View.VISIBLE
            }
            otpBinding.tvResendOtp.visibility = View.VISIBLE
        }
    }

    /**
     * Starts the Play Services SMS Retriever; both outcomes are only logged.
     */
    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(requireActivity())
        val task = client.startSmsRetriever()
        task.addOnSuccessListener { void -> onSmsSuccess(void) }
        task.addOnFailureListener { exception ->
            onSmsFailure(exception)
        }
    }

    // Takes the first four characters of an SMS from the OTP sender as the code
    inner class SMSReceiver : BroadcastReceiver() {
        /**
         * Must be set before a broadcast arrives, or reading it throws an
         * UninitializedPropertyAccessException.
         */
        lateinit var fragment: OtpFragment

        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.extras
            var msg_from: String?
            if (bundle != null) {
                // Reads the raw PDUs of a system SMS broadcast; with no extras or no PDUs, the
                // broadcast is ignored.
                val objs = bundle["pdus"] as Array<Any?>?
                if (objs != null) {
                    val msgs = arrayOfNulls<SmsMessage>(objs.size)
                    for (i in objs.indices) {
                        msgs[i] = SmsMessage.createFromPdu(objs[i] as ByteArray?)
                        msg_from = msgs[i]?.originatingAddress
                        // Matches on the sender address, but the code is always cut from the first
                        // message's body, and the fill repeats for every matching PDU.
                        if (msg_from!!.contains("OTPAPP")) {
                            val msgBody = msgs[0]?.messageBody?.substring(0, 4)
                            if (msgBody != null) {
                                fragment.fillOtp(msgBody)
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Fills and verifies the code found under PARAM_SMS; when the extra is missing or null, it
     * asks the user to type the OTP instead.
     */
    inner class SMSBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra(PARAM_SMS)) {
                intent.getStringExtra(PARAM_SMS)?.let {
                    fillOtp(it)
                    return
                }
            }
            showMessage("Please enter the OTP")
        }
    }
}
