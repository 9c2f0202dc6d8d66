package co.valmera.app.ui.tutor.couponManagement.createCoupon

import app.core.main.data.DataManager
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import shared.app.core.ui.base.CouponBasePresenter
import app.core.main.utils.rx.ThreadSchedulers
import javax.inject.Inject

interface CouponView {
    fun onCouponCodeValid(message: String)
    /** The code is taken, by the coupon in the reply. */
    fun onCouponCodeUnavailable(couponModel: CouponBaseModel)
}

/** The coupon's name and code step: whether a code is still free. */
open class MvpPresenter<V : CouponView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) : CouponBasePresenter<V>(dataManager, schedulers) {

    fun checkCouponCodeAvailability(code: String) {
        call(api.checkCouponCode(code)) {
            when {
                it == null -> {}
                it.data?.coupon == null -> view?.onCouponCodeValid("Coupon code available")
                else -> view?.onCouponCodeUnavailable(it)
            }
        }
    }
}
