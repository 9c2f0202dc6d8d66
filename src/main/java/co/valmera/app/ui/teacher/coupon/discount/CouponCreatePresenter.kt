package co.valmera.app.ui.teacher.coupon.discount

import app.core.main.data.DataManager
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import shared.app.core.ui.base.CouponBasePresenter
import app.core.main.utils.rx.ThreadSchedulers
import java.util.Calendar
import javax.inject.Inject

interface CouponCreateView {
    fun onCouponFetched(couponBaseModel: CouponBaseModel?)
    fun onPercentageValidated(isValid: Boolean?)
}

/** The discount step: the coupon being edited, and the rules of the discount and the dates. */
open class CouponCreatePresenter<V : CouponCreateView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    CouponBasePresenter<V>(dataManager, schedulers) {

    fun fetchCouponCode(code: String) {
        call(api.getCoupon(code)) { view?.onCouponFetched(it) }
    }

    /** A percentage discount is from 1 to 100. */
    fun validatePercentage(percentage: Int) {
        view?.onPercentageValidated(percentage in 1..100)
    }

    /** Whether the calendar's day at hour:minute is already past. */
    fun isBeforeCurrentTime(calendar: Calendar, hour: Int, minute: Int): Boolean =
        at(calendar, hour, minute).before(Calendar.getInstance())

    /** Whether the end's day at hour:minute is not after the start. */
    fun isEndBeforeStart(end: Calendar, start: Calendar, hour: Int, minute: Int): Boolean =
        !at(end, hour, minute).after(start)

    private fun at(calendar: Calendar, hour: Int, minute: Int): Calendar = (calendar.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
