package shared.app.core.ui.tutor.coupon.usage

import app.core.main.data.DataManager
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel
import shared.app.core.ui.base.CouponBasePresenter
import app.core.main.utils.rx.ThreadSchedulers
import javax.inject.Inject

interface CouponUsageView {
    /** first: the first page, which replaces the list; else the next page. */
    fun onRedemptionsFetched(success: Boolean, model: CouponRedemptionBaseModel?)
}

/** A coupon's redemptions, a page at a time. */
open class CouponUsagePresenter<V : CouponUsageView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    CouponBasePresenter<V>(dataManager, schedulers) {

    fun fetchRedemptions(first: Boolean, code: String?) {
        loadPage(first, { api.getCouponRedemptions(code ?: "", it, PAGE_SIZE) },
            { (it.data?.redemptions?.size ?: 0) to (it.data?.totalCount ?: 0) }) {
            if (it != null || first) view?.onRedemptionsFetched(first, it)
        }
    }

    fun hasMore(): Boolean = hasNextPage()
}
