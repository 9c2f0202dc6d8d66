/*
 * Hosts the unpaid-fees list in a container built in code and handles its full-fee EMI request.
 * onCreate picks the student/parent or tutor view from the stored user type. It adds
 * UnpaidFragment only when none is already in the container, so a recreated activity reuses the
 * restored fragment. onPayFullFees finds the transaction in the fragment's list and asks
 * EmiPartner to approve the taxed amount. On approval it posts the payment and reloads the list.
 */
package co.valmera.app.ui.tutor.feemanagement

import android.os.Bundle
import android.widget.FrameLayout
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import co.valmera.kic.R
import co.valmera.stubs.billing.EmiPartner
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Fees, opened from the drawer: the unpaid instalments (UnpaidFragment), the tutor's to collect
 * or a student's / parent's to pay. Paying in full with EMI goes through the EMI partner.
 */
class PaymentsActivity : BaseActivity(), UnpaidFragment.FeeInteractionListener {
    private val disposables = CompositeDisposable()
    private var unpaid: UnpaidFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        // A fixed id lets the fragment manager restore the fragment into this container and lets
        // findFragmentById find it after recreation.
        container.id = R.id.payments_container
        setContentView(container)
        title = "Payments"
        val type = (application as ValmeraApplication).userPrefs.userType
        val isStudentParent = type == AppConstants.UserType2.STUDENT.value || type == AppConstants.UserType2.PARENT.value
        unpaid = supportFragmentManager.findFragmentById(R.id.payments_container) as UnpaidFragment?
        if (unpaid == null) {
            unpaid = UnpaidFragment.newInstance(isStudentParent)
            supportFragmentManager.beginTransaction().replace(R.id.payments_container, unpaid!!).commit()
        }
    }

    override fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) showProgress() else hideProgress()
    }

    override fun onViewInitialised() {
    }

    /** Fees paid elsewhere: the unpaid list is loaded again. */
    fun onFeesPaid() {
        showMessage("Fees paid")
        unpaid?.reloadData(true)
    }

    override fun onPayFullFees(transactionId: Int) {
        // Returns without a request when the fragment or its list is missing or no transaction has
        // this id.
        val transaction = unpaid?.transactions?.firstOrNull { it.id == transactionId } ?: return
        // The taxed amount goes out in hundredths, rounded, e.g. 1180.5 becomes 118050.
        EmiPartner.apply(Math.round(DateUtils2.getAmountWithTax(transaction.discountedAmount, transaction.taxType, transaction.taxValue) * 100), object : EmiPartner.Callback {
            override fun onApproved(loanReference: String) {
                val body = JsonObject()
                body.add("transactionIds", JsonArray().apply { add(transaction.id) })
                body.addProperty("emiReference", loanReference)
                val api = (application as ValmeraApplication).userPrefs.api
                // The request runs on the io scheduler and its result arrives on the main thread.
                // Adding it to disposables lets onDestroy drop a pending callback.
                disposables.add(api.payFees(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onFeesPaid() }, { showMessage(it.message) }))
            }

            override fun onDeclined(reason: String) {
                showMessage(reason)
            }
        })
    }

    override fun onDestroy() {
        // Disposes any payFees call still running, so onFeesPaid does not run on a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }
}
