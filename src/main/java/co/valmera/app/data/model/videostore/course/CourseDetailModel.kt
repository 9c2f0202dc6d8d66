/*
 * Holds one course's detail as Gson fills it from server JSON, each property from the key of its
 * own name except purchased; a missing key leaves the property's default, null or 0.
 */
package co.valmera.app.data.model.videostore.course

import com.google.gson.annotations.SerializedName

/** A course that bundles several sub-courses (batches), as the store shows it to one user. */
class CourseDetailModel {
    var id: Int = 0
    var name: String? = null
    var thumbnail: String? = null
    var description: String? = null
    var lifetime: Int = 0
    var expiryDateValue: Int = 0
    var expiryDateType: Int? = null
    var batches: ArrayList<CourseDetailBatchModel>? = null
    var price: Float = 0f
    var discount: Float = 0f
    /** In paise. */
    var totalPayableAmount: Long = 0
    var receiptDate: String? = null
    var receiptUrl: String? = null
    var tncUrl: String? = null
    var shareUrl: String? = null

    /**
     * A property named isPurchased would get the JVM getter isPurchased(), clashing with the
     * function below.
     */
    @SerializedName("isPurchased")
    private var purchased: Int = 0

    fun isPurchased(): Int = purchased

    class CourseDetailBatchModel(var batchCode: String? = null, var name: String? = null)
}
