/*
 * Totals the passed fee instalments in paise, shows the total, and on Pay opens
 * CommonOnlinePayActivity for a result with that amount and the comma-joined instalment ids. When
 * that screen returns RESULT_OK with a payment id, onActivityResult posts all the instalment ids,
 * the payment id and the returned amount to payFees. Only after the server accepts does this
 * screen set RESULT_OK and close.
 */
package co.valmera.app.ui.student.payfee

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.utils.DateUtils2
import co.valmera.kic.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * A student or parent pays instalments (PARAM_TRANSACTIONS) online: the total with tax goes to
 * the payment screen; once paid, the server marks them paid and the screen returns RESULT_OK.
 */
class PayFeeActivity : BaseActivity() {
    private val disposables = CompositeDisposable()
    private lateinit var transactions: ArrayList<FeeTransaction>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without PARAM_TRANSACTIONS the list is empty, so the total shows 0.00 and PARAM_ID is an
        // empty string.
        transactions = intent.getParcelableArrayListExtra("PARAM_TRANSACTIONS") ?: arrayListOf()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val total = TextView(this)
        total.id = R.id.tv_pay_total
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale. Paise
        // divided by 100.0 gives rupees, so 177050 shows as 1770.50 after the rupee symbol.
        total.text = String.format(Locale.ENGLISH, "%s%.2f", getString(R.string.rupee_symbol), amountPaise() / 100.0)
        val pay = Button(this)
        pay.id = R.id.btn_pay_fees
        pay.text = "Pay"
        pay.setOnClickListener {
            startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                    .putExtra("PARAM_AMOUNT", amountPaise())
                    .putExtra("PARAM_ID", transactions.joinToString(",") { it.id.toString() })
                    .putExtra("PARAM_ID_LABEL", "Fee payment"), PAY_REQUEST)
        }
        layout.addView(total)
        layout.addView(pay)
        setContentView(layout)
        title = "Pay Fees"
    }

    /**
     * Each instalment's discounted amount with tax is turned into paise and rounded on its own
     * before summing: 1180.0 and 590.5 give 118000 + 59050 = 177050. The sum is recomputed on each
     * call, so the shown total and the amount sent match while the list is unchanged.
     */
    private fun amountPaise(): Long = transactions.sumOf {
        Math.round(DateUtils2.getAmountWithTax(it.discountedAmount, it.taxType, it.taxValue) * 100)
    }

    @Deprecated("Results of the payment screen")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val paymentId = data?.getStringExtra("PARAM_RAZORPAY_ID")
        // Any other request, a cancel, or a result without a payment id posts nothing and keeps
        // the screen open.
        if (requestCode != PAY_REQUEST || resultCode != Activity.RESULT_OK || paymentId == null) {
            return
        }
        val body = JsonObject()
        body.add("transactionIds", JsonArray().apply { transactions.forEach { add(it.id) } })
        body.addProperty("razorpayId", paymentId)
        // The amount comes from the payment screen's result, and is 0 when that extra is absent.
        body.addProperty("amount", data.getLongExtra("PARAM_AMOUNT", 0))
        val api = (application as ValmeraApplication).userPrefs.api
        disposables.add(api.payFees(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setResult(Activity.RESULT_OK)
                    finish()
                }, { showMessage(it.message) }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * Request code that marks the payment screen's result in onActivityResult.
         */
        const val PAY_REQUEST = 6010
    }
}
