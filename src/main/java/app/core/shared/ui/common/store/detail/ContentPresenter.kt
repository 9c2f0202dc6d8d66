/*
 * Each screen action is one server call made through call, inherited from StorePresenter, with
 * showError as its failure handler and a view callback on success. Every callback reaches the view
 * through ?., so a reply after the view is gone is dropped. createOrder hands the server's order
 * id to the view. confirmPayment verifies a payment against an order id, and only after that is
 * the purchase tracked and the screen finished.
 */
package app.core.shared.ui.common.store.detail

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.common.videostore.base.StoreOrders
import co.valmera.app.ui.common.videostore.base.StorePresenter
import javax.inject.Inject

/** A course's content screen: the course (states, price), its coupon, and buying it from locked content. */
class ContentPresenter<V : ContentView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    StorePresenter<V>(dataManager, schedulers) {

    /**
     * This is the failure handler shared by every call here. It reads view when the error arrives,
     * so a detached screen gets no message.
     */
    private val showError: (String) -> Unit = { view?.showMessage(it) }

    fun fetchCourseOverview(courseId: Int, refresh: Boolean) = call(dataManager.api.getCourseOverview(courseId), showError) {
        // When the course has no current state, the view gets an empty States(), so
        // onOverviewLoaded never receives null for it.
        view?.onOverviewLoaded(it.data, it.data?.overViewCourseModel?.currentState ?: GetOverviewModel.States())
    }

    fun fetchCoupons(courseId: Int) = call(dataManager.api.getCourseCoupons(courseId), showError) { view?.onCouponsLoaded(it) }

    fun createOrder(courseId: Int, redemptionId: String?, amount: Long, couponCode: String?, couponApplied: Int, orderId: String?) =
        call(dataManager.api.createStoreOrder(StoreOrders.order(courseId, redemptionId, amount, couponCode, couponApplied, orderId)), showError) {
            // The order id is read as a string from the reply's orderId field.
            view?.onOrderIdReceived(it.get("orderId").asString)
        }

    fun confirmPayment(orderId: String, razorpayId: String, amount: Long, setDefault: Boolean, stateName: String, stateKey: String?,
                       couponApplied: Int, redemptionId: String?, couponCode: String?) =
        call(dataManager.api.verifyStorePayment(orderId, StoreOrders.payment(razorpayId, amount, setDefault, stateName, stateKey,
            couponApplied, redemptionId, couponCode)), showError) {
            // The flag sent with the purchase event is true only when couponApplied is 1.
            view?.trackEvent("course_purchased", couponApplied == 1)
            view?.finishWithResult()
        }
}
