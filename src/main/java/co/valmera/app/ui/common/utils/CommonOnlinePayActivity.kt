/*
 * Opens the Razorpay checkout with the amount and id from the intent and turns its callback into
 * an activity result for the caller. amount and id are read again on every create, so they are set
 * when the callback arrives after a recreation.
 */
package co.valmera.app.ui.common.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity
import co.valmera.kic.R
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import org.json.JSONObject

/**
 * Takes an online payment through Razorpay's checkout: PARAM_AMOUNT (paise), PARAM_ID and
 * PARAM_ID_LABEL in; on success RESULT_OK with PARAM_RAZORPAY_ID, PARAM_AMOUNT and PARAM_ID.
 */
class CommonOnlinePayActivity : BaseActivity(), PaymentResultListener {
    private var amount = 0L
    private var id: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        amount = intent.getLongExtra("PARAM_AMOUNT", 0)
        id = intent.getStringExtra("PARAM_ID")
        // The checkout opens only on the first create, so a recreated activity does not open it a
        // second time.
        if (savedInstanceState == null) {
            val options = JSONObject()
            options.put("name", getString(R.string.app_name))
            options.put("description", intent.getStringExtra("PARAM_ID_LABEL"))
            options.put("currency", "INR")
            options.put("amount", amount)
            // The id also goes into the payment's notes, alongside being returned in the result.
            options.put("notes", JSONObject().put("id", id))
            Checkout().open(this, options)
        }
    }

    override fun onPaymentSuccess(razorpayPaymentID: String) {
        setResult(Activity.RESULT_OK, Intent()
                .putExtra("PARAM_RAZORPAY_ID", razorpayPaymentID)
                .putExtra("PARAM_AMOUNT", amount)
                .putExtra("PARAM_ID", id))
        finish()
    }

    override fun onPaymentError(code: Int, response: String?) {
        // response may be null, and then the toast shows the word null.
        showToast("Payment failed: $response")
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
