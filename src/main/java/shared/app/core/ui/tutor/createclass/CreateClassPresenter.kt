/*
 * Keeps the state for creating a class: the batch id and code, the subject and faculty lists, and
 * the current picks. The view fills these through setters. createClass builds a JSON body from
 * them and from the days, posts it, then calls onClassCreated on success or showMessage with the
 * error text on failure.
 */
package shared.app.core.ui.tutor.createclass

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.Gson
import com.google.gson.JsonObject
import javax.inject.Inject

/** A weekly class of a batch: its days and timings, subject and faculty (the batch owner at first). */
open class CreateClassPresenter<V : CreateClassView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
        BasePresenter<V>(dataManager, schedulers) {
    /**
     * -1 until set; createClass sends its own batchId argument, not this field.
     */
    private var batchId = -1
    private var batchCode: String? = null
    private var subjectList = ArrayList<NameId>()
    private var facultyList = ArrayList<NameId>()
    private var selectedSubject: NameId? = null
    private var selectedFaculty: NameId? = null

    fun setBatchId(batchId: Int) {
        this.batchId = batchId
    }

    /** The batch owner teaches the class unless another faculty member is picked. */
    fun setBatchDetails(batchCode: String, ownerUid: Int, ownerName: String) {
        this.batchCode = batchCode
        // The owner becomes the default only when ownerUid is not -1 and nothing has been picked
        // yet, so an earlier pick survives a second call.
        if (ownerUid != -1 && selectedFaculty == null) {
            selectedFaculty = NameId(ownerName, ownerUid)
            view?.updateFacultyText()
        }
    }

    /**
     * The getters return the stored lists themselves, not copies.
     */
    fun getSubjectList() = subjectList
    fun setSubjectList(list: ArrayList<NameId>) {
        subjectList = list
    }

    fun getSelectedSubject() = selectedSubject
    fun setSelectedSubject(subject: NameId?) {
        selectedSubject = subject
    }

    fun getFacultyList() = facultyList
    fun setFacultyList(list: ArrayList<NameId>) {
        facultyList = list
    }

    fun getSelectedFaculty() = selectedFaculty
    fun setSelectedFaculty(faculty: NameId?) {
        selectedFaculty = faculty
    }

    fun createClass(days: ArrayList<DayV2>, batchId: Int) {
        val body = JsonObject()
        body.addProperty("batchId", batchId)
        body.addProperty("batchCode", batchCode)
        // A missing subject or faculty is added as JSON null.
        body.addProperty("subjectId", selectedSubject?.id)
        body.addProperty("facultyId", selectedFaculty?.id)
        // Only days with isSelected set are sent, each serialised with all its fields.
        body.add("days", Gson().toJsonTree(days.filter { it.isSelected }))
        call(dataManager.api.createClass(body), { view.onClassCreated() }, { view.showMessage(errorMessage(it)) })
    }
}
