package co.valmera.app.ui.common.utils

import android.content.Intent
import android.os.Bundle
import co.valmera.app.ui.base.BaseActivity
import co.valmera.stubs.billing.PaymentGateway

/**
 * Takes an online payment of PARAM_AMOUNT (paise) for PARAM_ID through the payment gateway.
 * Paid: RESULT_OK with PARAM_ID, PARAM_RAZORPAY_ID (the gateway's payment id) and PARAM_AMOUNT.
 * Not paid: RESULT_CANCELED.
 */
class CommonOnlinePayActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val amount = intent.getLongExtra("PARAM_AMOUNT", 0)
        val id = intent.getStringExtra("PARAM_ID")
        val paymentId = if (id.isNullOrEmpty() || amount <= 0) null else PaymentGateway.checkout(id, amount)
        if (paymentId == null) {
            showMessage("Payment not completed")
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent()
                .putExtra("PARAM_ID", id)
                .putExtra("PARAM_RAZORPAY_ID", paymentId)
                .putExtra("PARAM_AMOUNT", amount))
        }
        finish()
    }
}
