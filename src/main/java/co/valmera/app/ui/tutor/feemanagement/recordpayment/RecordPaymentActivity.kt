/*
 * Builds a one-field form in code, prefilled with the instalment's discounted amount, and posts
 * the entered amount as a cash payment for that transaction. Without param_fee_transaction the
 * activity finishes before any view is set. On success it returns RESULT_OK to the caller and
 * closes. On failure it shows the error and stays open for another try.
 */
package co.valmera.app.ui.tutor.feemanagement.recordpayment

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import co.valmera.app.ui.base.BaseActivity
import co.valmera.kic.R
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The tutor records a payment received outside the app (cash) for one instalment. */
class RecordPaymentActivity : BaseActivity() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transaction: FeeTransaction = intent.getParcelableExtra("param_fee_transaction") ?: return finish()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val amount = EditText(this)
        // Fixed ids let the framework save and restore the typed amount when the activity is
        // recreated.
        amount.id = R.id.et_record_amount
        amount.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        amount.setText(transaction.discountedAmount.toString())
        val record = Button(this)
        record.id = R.id.btn_record_payment
        record.text = "Record Payment"
        record.setOnClickListener {
            val body = JsonObject()
            body.addProperty("transactionId", transaction.id)
            // Text that does not parse as a number, including an empty field, is sent as 0.0, e.g.
            // "1,500" becomes 0.0.
            body.addProperty("amount", amount.text.toString().toDoubleOrNull() ?: 0.0)
            body.addProperty("mode", "cash")
            val api = (application as ValmeraApplication).userPrefs.api
            disposables.add(api.recordFeePayment(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, { showMessage(co.valmera.app.ui.base.BasePresenter.errorMessage(it)) }))
        }
        layout.addView(amount)
        layout.addView(record)
        setContentView(layout)
        title = transaction.transactionName
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
