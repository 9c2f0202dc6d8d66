package e.a.a.l.b.r0.o

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.ui.common.videostore.base.StorePresenter
import com.google.gson.JsonObject
import javax.inject.Inject

/** A multi-batch course: its details for the logged-in user, and buying it once paid. */
class MvpPresenter<V : CourseDetailView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    StorePresenter<V>(dataManager, schedulers) {

    fun fetchCourseDetail(courseId: Int) = call(dataManager.api.getCourseDetail(courseId), { view?.showError(it) }) {
        view?.showCourseDetail(it)
    }

    /** Tells the server about a completed payment; it checks it and records the purchase. */
    fun purchaseCourse(courseId: Int, razorpayId: String, amount: Long) {
        val body = JsonObject()
        body.addProperty("razorpayId", razorpayId)
        body.addProperty("amount", amount)
        call(dataManager.api.purchaseCourse(courseId, body), { view?.showMessage(it) }) { view?.onCoursePurchased() }
    }

    fun getUserType() = dataManager.userType

    fun isStudentLoggedIn() = dataManager.isLoggedIn && isStudent()

    fun isTutorLoggedIn() = dataManager.isLoggedIn && isTutor()

    /** The permissions to ask for so that the given one is granted. */
    fun getPermissionRequests(permission: String): Array<String> = arrayOf(permission)
}
