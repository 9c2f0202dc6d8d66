/*
 * Gets a test onto a batch. Loading the batch's details caches its online-test flag and turns its
 * owner and co-owner data into BatchSettings for an access check. It also loads subjects and
 * creates the test through the regular or practice endpoint. Both creation paths end in created,
 * which stores the returned id, tracks the test and reports it with any sharing data.
 */
package shared.app.core.ui.tutor.createtest

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import javax.inject.Inject

/** Assigns a test to a batch: the batch's owners and subjects, then the test or practice paper. */
open class CreateTestPresenter<V : CreateTestView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
        BasePresenter<V>(dataManager, schedulers) {
    /**
     * False until batch details load; afterwards it holds the value of the last batch loaded.
     */
    private var onlineTestEnabled = false

    fun getUserId(): Int = dataManager.userId?.toIntOrNull() ?: 0

    fun getTutorName(): String? = dataManager.userName

    fun isOnlineTestEnabled() = onlineTestEnabled

    /** The batch's owner and co-owner settings decide who may add its subjects. */
    fun loadBatchData(batchCode: String?) {
        // A null code sends no request and does not tell the view.
        if (batchCode == null) return
        call(dataManager.api.getBatchDetailsByCode(batchCode), { batch ->
            onlineTestEnabled = batch.get("onlineTestEnabled")?.asBoolean ?: false
            // Rebuilds the response into the shape BatchSettings reads: an "owner" array with one
            // object whose id is ownerId, and "batchCoownerSettings" taken from coownerSettings,
            // or left empty when absent.
            val settings = JsonObject()
            val owner = JsonObject()
            owner.add("id", batch.get("ownerId"))
            settings.add("owner", JsonArray().apply { add(owner) })
            settings.add("batchCoownerSettings", batch.getAsJsonArray("coownerSettings") ?: JsonArray())
            view.checkCoownerAccess(Gson().fromJson(settings, BatchSettingsModel.BatchSettings::class.java))
        }, { view.showMessage(errorMessage(it)) })
    }

    fun loadSubjects(batchId: Int, courseId: Int) {
        // Null data gives an empty list.
        call(dataManager.api.getSubjects(courseId, batchId), { view.setSubjects(it.data ?: arrayListOf()) }, { view.showMessage(errorMessage(it)) })
    }

    fun createTest(test: TestBaseModel?) {
        // A null test does nothing.
        if (test == null) return
        call(dataManager.api.createBatchTest(Gson().toJsonTree(test).asJsonObject), { reply -> created(test, reply) },
                { view.showMessage(errorMessage(it)) })
    }

    fun createPracticeTest(attachments: ArrayList<Attachment>, test: TestBaseModel?, positiveMarks: Double, negativeMarks: Double,
                           totalMarks: Double, duration: Int) {
        // This is the CMS path with no CMS parameters, so those keys are left out of the body.
        createCmsPracticeTest(attachments, test, positiveMarks, negativeMarks, totalMarks, duration, null, null)
    }

    fun createCmsPracticeTest(attachments: ArrayList<Attachment>, test: TestBaseModel?, positiveMarks: Double, negativeMarks: Double,
                              totalMarks: Double, duration: Int, paramOne: Int?, paramTwo: Int?) {
        if (test == null) return
        val body = Gson().toJsonTree(test).asJsonObject
        // Attachments are reduced to a JSON array of their urls.
        body.add("attachments", Gson().toJsonTree(attachments.map { it.url }))
        body.addProperty("correctMarks", positiveMarks)
        body.addProperty("incorrectMarks", negativeMarks)
        body.addProperty("totalMarks", totalMarks)
        body.addProperty("duration", duration)
        // Each CMS parameter is added only when it is non-null.
        paramOne?.let { body.addProperty("cmsParamOne", it) }
        paramTwo?.let { body.addProperty("cmsParamTwo", it) }
        call(dataManager.api.createPracticeTest(body), { reply -> created(test, reply) }, { view.showMessage(errorMessage(it)) })
    }

    private fun created(test: TestBaseModel, reply: JsonObject) {
        // A missing batchTestId gives 0. The passed test is mutated, and tracking runs before
        // onTestCreated.
        test.batchTestId = reply.get("batchTestId")?.asInt ?: 0
        view.trackTestCreated(test)
        // This stays null when the reply has no shareabilityData object.
        val sharing = reply.getAsJsonObject("shareabilityData")?.let { Gson().fromJson(it, AppSharingData::class.java) }
        view.onTestCreated(test, sharing)
    }
}
