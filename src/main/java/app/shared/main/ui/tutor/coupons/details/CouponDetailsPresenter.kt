/*
 * Sends one coupon's requests through the base presenter's call and hands each reply to the
 * matching view callback. The three limit edits share update, which sends a one-field JSON body
 * and tags the reply with the view's type code. Status changes and deletes both report through
 * onCouponStatusResult.
 */
package app.shared.main.ui.tutor.coupons.details

import app.core.main.data.DataManager
import app.shared.main.ui.tutor.coupons.models.CouponActionResponse
import app.shared.main.ui.tutor.coupons.models.CouponDetailResponse
import com.google.gson.JsonObject
import shared.app.core.ui.base.CouponBasePresenter
import app.core.main.utils.rx.ThreadSchedulers
import javax.inject.Inject

interface CouponDetailsView {
    fun showCouponDetails(response: CouponDetailResponse?)
    /** active: the reply to a delete (true) or to a status change; success: the status asked for. */
    fun onCouponStatusResult(response: CouponActionResponse?, active: Boolean?, success: Boolean)
    /** type: 0 minimum order value, 1 usage limit, 2 usage per student. */
    fun onEditResult(response: CouponActionResponse?, type: Int)
}

/** One coupon: its details, its status, its limits, its deletion. */
open class CouponDetailsPresenter<V : CouponDetailsView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    CouponBasePresenter<V>(dataManager, schedulers) {

    fun fetchCouponDetails(code: String?) {
        call(api.getCouponDetails(code ?: "")) { view?.showCouponDetails(it) }
    }

    /**
     * Example: updateCouponUsageLimit("ABC", 50) sends {"totalLimit":50} for coupon ABC and
     * reports type 1.
     */
    fun updateCouponUsageLimit(code: String?, limit: Int) = update(code, "totalLimit", limit, 1)

    fun updateUsagePerStudent(code: String?, limit: Int) = update(code, "userLimit", limit, 2)

    fun updateMinimumOrderValue(code: String?, value: Float) = update(code, "minimumCartValueAllowed", value, 0)

    /**
     * value is written as a JSON number, so a Float 499.5 goes out as 499.5 and an Int 50 as 50.
     */
    private fun update(code: String?, field: String, value: Number, type: Int) {
        val body = JsonObject().apply { addProperty(field, value) }
        call(api.updateCoupon(code ?: "", body)) { view?.onEditResult(it, type) }
    }

    fun makeCouponActiveInactive(code: String?, active: Boolean) {
        val body = JsonObject().apply { addProperty("isActive", active) }
        call(api.updateCoupon(code ?: "", body)) { view?.onCouponStatusResult(it, false, active) }
    }

    fun deleteCoupon(code: String?) {
        // A delete reports active and success as true whatever the reply holds, so the outcome has
        // to be read from the response.
        call(api.deleteCoupon(code ?: "")) { view?.onCouponStatusResult(it, true, true) }
    }
}
