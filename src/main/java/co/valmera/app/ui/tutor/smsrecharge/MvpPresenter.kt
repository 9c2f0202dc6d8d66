/*
 * Loads the tutor's SMS and live-stream details and records paid recharges for both. Every request
 * goes through the base presenter's call with a success handler that feeds the view and a failure
 * handler that turns the error into a message for showError. Both recharges send the same
 * three-field JSON body built by rechargeBody.
 */
package co.valmera.app.ui.tutor.smsrecharge

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.AppConstants
import com.google.gson.JsonObject
import javax.inject.Inject

/** SMS and live-stream recharge: the tutor's current units and prices, and the paid recharge. */
open class MvpPresenter<V : SmsRechargeView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
        BasePresenter<V>(dataManager, schedulers) {

    /** Only a tutor buys SMS units or live hours. */
    fun hasPermission(): Boolean = dataManager.userType == AppConstants.UserType2.TUTOR.value

    fun fetchSmsDetails() {
        // Only the reply's data part reaches the view, and it may be null; the live-stream details
        // go to the view as the whole reply.
        call(dataManager.api.getSmsDetails(), { view.showSmsDetails(it.data) }, { view.showError(errorMessage(it)) })
    }

    fun fetchLiveStreamDetails() {
        call(dataManager.api.getLiveStreamDetails(), { view.showLiveStreamDetails(it) }, { view.showError(errorMessage(it)) })
    }

    fun rechargeSms(razorpayId: String, amount: Long, units: Long) {
        // razorpayId, amount and units are passed on as given, with no checks; success only tells
        // the view, which then decides whether to refetch details.
        call(dataManager.api.rechargeSms(rechargeBody(razorpayId, amount, units)), { view.onSmsRechargeSuccess() },
                { view.showError(errorMessage(it)) })
    }

    fun rechargeLiveStream(razorpayId: String, amount: Long, units: Long) {
        call(dataManager.api.rechargeLiveStream(rechargeBody(razorpayId, amount, units)), { view.onLiveStreamRechargeSuccess() },
                { view.showError(errorMessage(it)) })
    }

    /**
     * For example ("pay_1", 500, 1000) gives {"razorpayId":"pay_1","amount":500,"units":1000}.
     */
    private fun rechargeBody(razorpayId: String, amount: Long, units: Long) = JsonObject().apply {
        addProperty("razorpayId", razorpayId)
        addProperty("amount", amount)
        addProperty("units", units)
    }
}
