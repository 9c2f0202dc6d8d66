/*
 * Builds the Gson JSON bodies for the store's order and payment-verification calls; nothing here
 * sends them.
 */
package co.valmera.app.ui.common.videostore.base

import com.google.gson.JsonObject

/** The bodies of the store's order calls: an order for a course, and a payment to verify against it. */
object StoreOrders {
    fun order(courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?, couponApplied: Int, orderId: String?) = JsonObject().apply {
        addProperty("courseId", courseId)
        // addProperty with a null value adds a JSON null, so nullable ids and codes are still sent
        // as keys.
        addProperty("redemptionId", redemptionId)
        // A missing amount is sent as 0 rather than as null.
        addProperty("amount", amount ?: 0)
        addProperty("couponCode", couponCode)
        addProperty("couponApplied", couponApplied)
        addProperty("orderId", orderId)
    }

    fun payment(razorpayId: String, amount: Long, setDefault: Boolean, stateName: String, stateKey: String?, couponApplied: Int,
                redemptionId: String?, couponCode: String?) = JsonObject().apply {
        addProperty("razorpayId", razorpayId)
        addProperty("amount", amount)
        // The server key is setAsDefault, which differs from the parameter name.
        addProperty("setAsDefault", setDefault)
        addProperty("stateName", stateName)
        addProperty("stateKey", stateKey)
        addProperty("couponApplied", couponApplied)
        addProperty("redemptionId", redemptionId)
        addProperty("couponCode", couponCode)
    }
}
