/*
 * Builds the recommendation body from the form and the chosen recipients and sends it through
 * StorePresenter.call, which drops the reply if the view has detached.
 */
package co.valmera.app.ui.common.videostore.recommendCourse

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.common.videostore.base.StorePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import javax.inject.Inject

/** Sends a course recommendation to the chosen students. */
class Presenter<V : RecommendCourseView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    StorePresenter<V>(dataManager, schedulers) {

    fun sendRecommendation(courseId: Int, title: String, text: String, sendSms: Boolean, recipients: ArrayList<RecommendUser>) {
        val body = JsonObject()
        body.addProperty("courseId", courseId)
        body.addProperty("title", title)
        body.addProperty("message", text)
        body.addProperty("sendSms", sendSms)
        // Only the recipients' ids are sent, as a JSON array, so an empty list sends an empty
        // array.
        body.add("userIds", JsonArray().apply { recipients.forEach { add(it.id) } })
        // An error goes to showError. On success the view shows a confirmation and then leaves the
        // screen.
        call(dataManager.api.sendCourseRecommendation(body), { view?.showError(it) }) {
            view?.showMessage("Recommendation sent")
            view?.onBackClick()
        }
    }
}
