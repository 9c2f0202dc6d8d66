/*
 * Drives an online course's screen on top of StorePresenter. Every request goes through the
 * private run helper, which subscribes on the io scheduler, returns to the ui scheduler, and
 * passes results on only while a view is attached. Reads of the tab order, overview and survey
 * hash feed view callbacks. Buying goes createOrder, then verifyPayment, while the owner's edits
 * share updateSettings, and each ends in a reload or a message on the view. The survey check keeps
 * its state in SharedPreferences.
 */
package core.app.shared.ui.common.videostore.batchdetail

import android.content.Context
import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.data.model.UserBaseModel
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.common.videostore.base.StoreOrders
import co.valmera.app.ui.common.videostore.base.StorePresenter
import co.valmera.kic.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.HttpException
import javax.inject.Inject

/** An online course: its tabs and overview, buying it, and the owner's changes to it. */
class BatchDetailPresenter<V : BatchDetailView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers, private val context: Context) :
    StorePresenter<V>(dataManager, schedulers) {

    /**
     * Built only by getOrganizationDetails, from string resources.
     */
    class OrganizationDetails(val orgCode: String, val orgId: Int)

    /** A reply of 401 means the session is over; anything else is shown. */
    private fun <T : Any> run(single: Single<T>, onSuccess: (T) -> Unit) = disposables.add(
        single.subscribeOn(schedulers.io()).observeOn(schedulers.ui()).subscribe({ if (view != null) onSuccess(it) }, {
            // Any other error goes to showMessage with the text from the inherited errorMessage.
            if (it is HttpException && it.code() == 401) view?.onSessionExpired() else view?.showMessage(errorMessage(it))
        }))

    /** The tab order first (the pager is built from it), none meaning the default tabs. */
    fun loadCourseDetails(courseId: Int) = run(dataManager.api.getCourseTabSettings(courseId)) {
        // Only the first entry of the reply counts; any later ones are ignored.
        view?.onTabsSettingsLoaded(it.data.firstOrNull() ?: BatchTabsOrderSettings())
    }

    /**
     * The caller's callback gets the whole overview, and only while a view is attached, since it
     * runs through run.
     */
    fun loadOverview(courseId: Int, onLoaded: (GetOverviewModel) -> Unit) = run(dataManager.api.getCourseOverview(courseId), onLoaded)

    /**
     * courseId is parsed before the request is built, so a non-numeric id throws
     * NumberFormatException on the calling thread. The view hears nothing when the overview has no
     * metaData or no surveyHash.
     */
    fun loadSurveyHash(context: Context, courseId: String) = run(dataManager.api.getCourseOverview(courseId.toInt())) {
        it.metaData?.surveyHash?.let { hash -> view?.onSurveyHashReceived(hash) }
    }

    /** A survey is offered once per hash. */
    fun shouldShowSurvey(hash: String): Boolean {
        // Asking marks the hash as shown, so only the first call for a hash returns true; a second
        // call with the same hash returns false even if the survey was never opened. apply writes
        // to disk in the background, but the in-memory value changes at once, so a quick second
        // call already sees it.
        val prefs = context.getSharedPreferences("store_surveys", Context.MODE_PRIVATE)
        if (prefs.getBoolean(hash, false)) return false
        prefs.edit().putBoolean(hash, true).apply()
        return true
    }

    fun createOrder(courseId: Int, redemptionId: String?, amount: Long?, couponCode: String?, couponApplied: Int, orderId: String?) =
        run(dataManager.api.createStoreOrder(StoreOrders.order(courseId, redemptionId, amount, couponCode, couponApplied, orderId))) {
            // StoreOrders.order builds the request body, and the reply's orderId field is passed
            // to the view as a string.
            view?.onOrderIdReceived(it.get("orderId").asString)
        }

    /**
     * Sent after payment with the order id from createOrder and the payment id; on success the
     * view reopens the course as bought.
     */
    fun verifyPayment(orderId: String, razorpayId: String, amount: Long, setDefault: Boolean, stateName: String, stateKey: String?,
                      couponApplied: Int, redemptionId: String?, couponCode: String?) =
        run(dataManager.api.verifyStorePayment(orderId, StoreOrders.payment(razorpayId, amount, setDefault, stateName, stateKey,
            couponApplied, redemptionId, couponCode))) { view?.reopenAsPurchased() }

    /**
     * One request per change: each caller sends a JSON object holding only the field it changes,
     * and then runs only on success.
     */
    private fun updateSettings(courseId: Int, settings: JsonObject, then: () -> Unit) =
        run(dataManager.api.updateCourseSettings(courseId, settings)) { then() }

    fun updatePublishStatus(courseId: Int, status: Int) =
        updateSettings(courseId, JsonObject().apply { addProperty("isPublished", status) }) { view?.reloadCourse() }

    fun updateFeaturedStatus(courseId: Int, status: Int) =
        updateSettings(courseId, JsonObject().apply { addProperty("isFeatured", status) }) { view?.reloadCourse() }

    fun updateResellPermissions(courseId: Int, permissions: ArrayList<ResellPermissionModel>) =
        updateSettings(courseId, JsonObject().apply { add("sharedPermissions", Gson().toJsonTree(permissions)) }) {
            view?.showMessage("Permissions updated")
            view?.refreshOverview()
        }

    /**
     * On success the view shows a message and then leaves the screen.
     */
    fun removeCourse(courseId: Int) = run(dataManager.api.removeStoreCourse(courseId)) {
        view?.showMessage("Course removed")
        view?.onBackPressed()
    }

    /** Premium is a paid tutor plan; the store stand-in's users have none. */
    fun isTutorPremium() = false

    fun getCurrentUser(): UserBaseModel? = dataManager.loggedInUser

    /**
     * Both values come from string resources; the id resource must hold an integer, or toInt
     * throws NumberFormatException.
     */
    fun getOrganizationDetails() = OrganizationDetails(context.getString(R.string.valmera_org_code), context.getString(R.string.valmera_org_id).toInt())
}
