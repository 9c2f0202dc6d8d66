package core.app.shared.ui.tutor.coupons.selection

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentModel

/** A page of the students a coupon may be given to, with their number in all. */
class CouponSelectionModel(private val data: Data? = null) {
    fun data(): Data? = data

    class Data(private val totalCount: Int? = null, private val students: ArrayList<CouponStudentModel>? = null) {
        fun totalCount(): Int? = totalCount
        fun students(): ArrayList<CouponStudentModel>? = students
    }
}
