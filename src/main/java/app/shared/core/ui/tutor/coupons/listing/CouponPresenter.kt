package app.shared.core.ui.tutor.coupons.listing

import app.core.main.data.DataManager
import app.shared.main.ui.tutor.coupons.models.CouponActionResponse
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import com.google.gson.JsonObject
import shared.app.core.ui.base.CouponBasePresenter
import app.core.main.utils.rx.ThreadSchedulers
import javax.inject.Inject

interface CouponListingView {
    fun showProgress()
    fun hideProgress()
    /** refresh: the first page, which replaces the list; else the next page. */
    fun onCouponsLoaded(refresh: Boolean, response: CouponListingBaseModel?, searchQuery: String?)
    /** isDelete: the reply to a delete; else to a status change to isActive. */
    fun onCouponActionResult(response: CouponActionResponse?, isDelete: Boolean?, isActive: Boolean)
    fun isRefreshing(): Boolean
    fun showCouponSheet(couponListingModel: CouponListingModel)
}

/** The tutor's coupons, a page at a time, with search; status changes and deletes. */
open class CouponPresenter<V : CouponListingView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    CouponBasePresenter<V>(dataManager, schedulers) {

    fun fetchCoupons(refresh: Boolean, searchQuery: String?) {
        if (refresh) view?.showProgress()
        loadPage(refresh, { api.getCoupons(searchQuery ?: "", it, PAGE_SIZE) },
            { (it.data?.coupons?.size ?: 0) to (it.data?.totalCount ?: 0) }) {
            view?.hideProgress()
            if (it != null || refresh) view?.onCouponsLoaded(refresh, it, searchQuery)
        }
    }

    fun hasMoreCoupons(): Boolean = hasNextPage()

    fun makeCouponActiveInactive(code: String?, active: Boolean) {
        val body = JsonObject().apply { addProperty("isActive", active) }
        call(api.updateCoupon(code ?: "", body)) { view?.onCouponActionResult(it, false, active) }
    }

    fun deleteCoupon(code: String?) {
        call(api.deleteCoupon(code ?: "")) { view?.onCouponActionResult(it, true, false) }
    }
}
