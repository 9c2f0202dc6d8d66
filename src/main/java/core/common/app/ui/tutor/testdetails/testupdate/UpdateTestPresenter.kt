/*
 * Builds JSON bodies from the test model, sends them to the API through call(), and reports either
 * success or an error message to UpdateTestView. updateTest sends the serialised model as its
 * whole body. updatePracticeTest nests the model under "test" and adds batch ids, marking values
 * and attachment URLs beside it.
 */
package core.common.app.ui.tutor.testdetails.testupdate

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.Gson
import com.google.gson.JsonObject
import javax.inject.Inject

/** Saves an edited test: its type and times, or a practice paper's files and marking. */
open class UpdateTestPresenter<V : UpdateTestView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
        BasePresenter<V>(dataManager, schedulers) {

    /** A content-system test the server answers with a link is finished on its web screen. */
    fun updateTest(test: TestBaseModel, updatedTime: String?, startTime: String?) {
        // The whole model goes in under its Gson field names. A non-null startTime then overwrites
        // any startTime entry already there, because adding a property under an existing name
        // replaces it.
        val body = Gson().toJsonTree(test).asJsonObject
        startTime?.let { body.addProperty("startTime", it) }
        call(dataManager.api.updateBatchTest(test.batchTestId, body), { reply ->
            val cmsUrl = reply.get("cmsUrl")
            // A missing, JSON-null or empty cmsUrl all lead to onTestUpdated with the caller's
            // updatedTime.
            if (cmsUrl != null && !cmsUrl.isJsonNull && cmsUrl.asString.isNotEmpty()) view.openCmsTest(cmsUrl.asString)
            else view.onTestUpdated(updatedTime)
        }, { view.showMessage(errorMessage(it)) })
    }

    /** Null attachments keep the paper's files as they are. */
    fun updatePracticeTest(attachments: ArrayList<Attachment>?, test: TestBaseModel, correctMarks: Double, incorrectMarks: Double,
                           totalMarks: Double, totalQuestions: Int, batchTestId: Int, practiceTestId: Int, practiceTestBatchId: Int) {
        val body = JsonObject()
        body.add("test", Gson().toJsonTree(test))
        body.addProperty("batchId", test.batchId)
        body.addProperty("batchTestId", batchTestId)
        body.addProperty("practiceTestBatchId", practiceTestBatchId)
        body.addProperty("correctMarks", correctMarks)
        body.addProperty("incorrectMarks", incorrectMarks)
        body.addProperty("totalMarks", totalMarks)
        body.addProperty("totalQuestions", totalQuestions)
        // Only each attachment's url is sent, as a JSON array of strings.
        attachments?.let { list -> body.add("attachments", Gson().toJsonTree(list.map { it.url })) }
        // The reported time is the model's own startTime; updateTest passes its updatedTime
        // argument instead.
        call(dataManager.api.updatePracticeTest(practiceTestId, body), { view.onTestUpdated(test.startTime) },
                { view.showMessage(errorMessage(it)) })
    }
}
