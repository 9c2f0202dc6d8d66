/*
 * Fetches pages of courses that a coupon can be given to, plus filter data, and sends coupon
 * create, edit and course-assignment requests. Each result goes to the view through view?, so
 * nothing is delivered while no view is attached. Paging goes through loadPage, which takes a
 * function that builds the request for a page and a function that reads a page's item count and
 * total. hasMoreItems reports hasNextPage.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import app.core.main.data.DataManager
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import shared.app.core.ui.base.CouponBasePresenter
import app.core.main.utils.rx.ThreadSchedulers
import javax.inject.Inject

interface CouponView {
    fun onCouponCreated(model: CouponBaseModel?)
    fun onCouponCoursesUpdated(model: CouponBaseModel?)
    /** isRefresh: the first page, which replaces the list; else the next page. */
    fun onCoursesFetched(isRefresh: Boolean, response: CourseListModel)
    fun onFiltersFetched(genericFiltersModel: GenericFiltersModel)
}

/** The courses step: the courses a coupon may be given to; creating a public coupon; changing a coupon's courses. */
open class CouponPresenter<V : CouponView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) : CouponBasePresenter<V>(dataManager, schedulers) {

    fun fetchCourses(refresh: Boolean, search: String?, tabParams: Map<String, String>, filters: Map<String, String>, extra: Map<String, String>?) {
        // Keys merge in this order: tab params, filters, extra, then search. A later source
        // overwrites an earlier one's key, and a null search adds no search key.
        val query = HashMap(tabParams).apply { putAll(filters); extra?.let { putAll(it) } }
        search?.let { query["search"] = it }
        // Each page request copies the query before adding page and limit, so the shared query
        // stays unchanged across pages. Page 2 sends page=2 and limit=PAGE_SIZE. A reply with no
        // courseList counts as 0 items out of 0.
        loadPage(refresh, { page -> api.getCouponCourses(HashMap(query).apply { put("page", "$page"); put("limit", "$PAGE_SIZE") }) },
            { (it.courseList?.courses?.size ?: 0) to (it.courseList?.totalCount ?: 0) }) {
            // A null page is dropped without a call to the view.
            if (it != null) view?.onCoursesFetched(refresh, it)
        }
    }

    fun hasMoreItems(): Boolean = hasNextPage()

    fun fetchFilters(filterType: Int) {
        call(api.getFilters(filterType)) { it?.let { view?.onFiltersFetched(it) } }
    }

    fun createCoupon(model: CouponCreateModel?, isEdit: Boolean) {
        // Editing sends to the model's code, or to an empty string when the model or its code is
        // null.
        val request = if (isEdit) api.editCoupon(model?.code ?: "", model) else api.createCoupon(model)
        call(request) { view?.onCouponCreated(it) }
    }

    fun updateCouponCourses(filters: JsonArray, code: String) {
        // The filter array is sent unchanged under appliedFiltersCourses.
        val body = JsonObject().apply { add("appliedFiltersCourses", filters) }
        call(api.updateCouponAssignees(code, body)) { view?.onCouponCoursesUpdated(it) }
    }
}
