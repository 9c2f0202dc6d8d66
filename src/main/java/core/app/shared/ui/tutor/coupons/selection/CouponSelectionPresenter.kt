/*
 * Backs the screen where a tutor picks the students for a private coupon, built on
 * CouponBasePresenter. That base supplies the loadPage and call helpers that run the requests, and
 * the paging state that hasMorePages reports. fetchStudents pages through eligible students with
 * the search and filters, and fetchFilters fills the filter choices. createCoupon or
 * updateCouponStudents sends the result, and each answer goes to the matching view callback.
 */
package core.app.shared.ui.tutor.coupons.selection

import app.core.main.data.DataManager
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.HttpException
import shared.app.core.ui.base.CouponBasePresenter
import app.core.main.utils.rx.ThreadSchedulers
import javax.inject.Inject

/**
 * The screen's callbacks, each made with the reply to one presenter call.
 */
interface CouponSelectionView {
    fun onFiltersFetched(genericFiltersModel: GenericFiltersModel)
    /** loadFirstTime: the first page, which replaces the list; else the next page. */
    fun onStudentsFetched(loadFirstTime: Boolean, model: CouponSelectionModel)
    /** The HTTP status of a failed student list request (0: no reply). */
    fun onStatusCode(code: Int)
    fun onCouponSaved(couponDetailHead: CouponBaseModel?)
    fun onCouponStudentsUpdated(couponDetailHead: CouponBaseModel?)
}

/** The students step: the students a private coupon may be given to; creating it; changing a coupon's students. */
open class CouponSelectionPresenter<V : CouponSelectionView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    CouponBasePresenter<V>(dataManager, schedulers) {

    fun fetchStudents(first: Boolean, search: String?, filters: Map<String, String>) {
        // A copy, so the caller's map is not changed; search is added only when given.
        val query = HashMap(filters)
        search?.let { query["search"] = it }
        // Each page request copies the query again and adds page and limit, so one page's values
        // never leak into the next. The pair handed to loadPage is the count of students on the
        // page and the total, each 0 when missing. A failed request first reports its HTTP status,
        // or 0 when there is none.
        loadPage(first, { page ->
            api.getCouponEligibleStudents(HashMap(query).apply { put("page", "$page"); put("limit", "$PAGE_SIZE") })
                .doOnError { e -> view?.onStatusCode((e as? HttpException)?.code() ?: 0) }
        }, { (it.data()?.students()?.size ?: 0) to (it.data()?.totalCount() ?: 0) }) {
            // A null result does not reach the view.
            if (it != null) view?.onStudentsFetched(first, it)
        }
    }

    fun hasMorePages(): Boolean = hasNextPage()

    fun fetchFilters() {
        // Asks for the student filters; a null reply is ignored.
        call(api.getFilters(FILTER_TYPE_STUDENTS)) { it?.let { view?.onFiltersFetched(it) } }
    }

    fun createCoupon(model: CouponCreateModel?, isEdit: Boolean) {
        // Editing addresses the coupon by its code, or by an empty string when the model or code
        // is null; both paths send the whole model.
        val request = if (isEdit) api.editCoupon(model?.code ?: "", model) else api.createCoupon(model)
        call(request) { view?.onCouponSaved(it) }
    }

    fun updateCouponStudents(filters: JsonArray, code: String) {
        // The chosen filters go under appliedFiltersUsers, and the coupon is addressed by its
        // code.
        val body = JsonObject().apply { add("appliedFiltersUsers", filters) }
        call(api.updateCouponAssignees(code, body)) { view?.onCouponStudentsUpdated(it) }
    }

    companion object {
        const val FILTER_TYPE_STUDENTS = 2
    }
}
