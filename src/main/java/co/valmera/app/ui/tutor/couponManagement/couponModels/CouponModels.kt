package co.valmera.app.ui.tutor.couponManagement.couponModels

/** A coupon as the create and edit screens read it back ({"data": {"coupon": ...}}). */
class CouponBaseModel(val data: Data? = null) {
    class Data(val coupon: CouponListModel? = null)
}

class CouponListModel(
    var couponType: String? = null,
    var name: String? = null,
    var code: String? = null,
    var applicableToAllCourses: Boolean? = null,
    var totalLimit: Int? = null,
    var userLimit: Int? = null,
    var isVisible: Boolean? = null,
    var discountType: String? = null,
    var active: Boolean? = null,
    var discountAmount: String? = null,
    var startDateTime: String? = null,
    var endDateTime: String? = null,
    var minimumOrderValue: Double? = null,
    var maxDiscountUpto: Double? = null
)

/** A page of the coupon list, with the number of coupons in all. */
class CouponListingBaseModel(val data: Data? = null) {
    class Data(val totalCount: Int? = null, val coupons: ArrayList<CouponListingModel>? = null)
}

/** A coupon card: its code, status and type as labels, an image, and whether the user may edit it (1). */
class CouponListingModel(
    val code: Label? = null,
    val status: Label? = null,
    val type: Label? = null,
    val amount: Label? = null,
    val name: String? = null,
    val image: String? = null,
    val isEditable: Int = 0
) {
    class Label(val label: String? = null, val value: String? = null, val color: String? = null)
}

/** The students a coupon is for, a page at a time. */
class CouponStudentBaseModel(val data: Data? = null) {
    class Data(val code: Code? = null)
    class Code(val studentCount: Int? = null, val students: ArrayList<CouponStudentModel>? = null)
}

class CouponStudentModel(
    val id: String? = null,
    val name: String? = null,
    val mobile: String? = null,
    val courses: ArrayList<String>? = null,
    val batches: ArrayList<String>? = null
)

/** A coupon's redemptions, a page at a time. */
class CouponRedemptionBaseModel(val data: Data? = null) {
    class Data(val totalCount: Int? = null, val redemptions: ArrayList<CouponRedemptionModel>? = null)
}

class CouponRedemptionModel(
    val studentName: String? = null,
    val courseName: String? = null,
    val coursePrice: Double? = null,
    val couponDiscount: Double? = null,
    val amountPaid: Double? = null,
    val redeemedAt: Long? = null
)
