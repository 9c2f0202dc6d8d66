package shared.app.core.ui.tutor.coupon.students

import app.core.main.data.DataManager
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import shared.app.core.ui.base.CouponBasePresenter
import app.core.main.utils.rx.ThreadSchedulers
import javax.inject.Inject

interface CouponStudentDetailsView {
    /** first: the first page, which replaces the list; else the next page. */
    fun onStudentsFetched(success: Boolean, model: CouponStudentBaseModel?)
}

/** The students a coupon is for, a page at a time. */
open class CouponStudentDetailsPresenter<V : CouponStudentDetailsView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    CouponBasePresenter<V>(dataManager, schedulers) {

    fun fetchStudents(first: Boolean, code: String?) {
        loadPage(first, { api.getCouponStudents(code ?: "", it, PAGE_SIZE) },
            { (it.data?.code?.students?.size ?: 0) to (it.data?.code?.studentCount ?: 0) }) {
            if (it != null || first) view?.onStudentsFetched(first, it)
        }
    }

    fun hasMore(): Boolean = hasNextPage()
}
