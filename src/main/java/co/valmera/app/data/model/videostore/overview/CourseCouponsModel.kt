package co.valmera.app.data.model.videostore.overview

/** The coupon a course offers a student: its label and the redemption id to order with. */
class CourseCouponsModel {
    var data: Data? = null

    class Data {
        var label: Label? = null
    }

    class Label(var text: String? = null, var redeemId: String? = null)
}
