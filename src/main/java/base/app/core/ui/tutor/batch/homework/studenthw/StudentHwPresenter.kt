package base.app.core.ui.tutor.batch.homework.studenthw

import android.webkit.MimeTypeMap
import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.utils.AppConstants
import com.google.gson.JsonObject
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.disposables.CompositeDisposable
import java.net.URLConnection
import javax.inject.Inject

/** Loads one student's homework for review, saves the tutor's status and remark, reminds the student. */
class StudentHwPresenter<V : StudentHwView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulers: ThreadSchedulers
) {
    private val disposables = CompositeDisposable()
    private var view: V? = null
    private var batchId = ""

    fun onAttach(view: V) {
        this.view = view
    }

    fun onDetach() {
        disposables.clear()
        view = null
    }

    fun setBatchId(batchId: String) {
        this.batchId = batchId
    }

    /** A homework that can't be loaded closes the screen. */
    fun fetchStudentDetail(hwId: Int, studentHwId: Int) {
        disposables.add(dataManager.api.fetchStudentHomework(hwId, studentHwId, batchId)
            .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
            .subscribe({ detail ->
                view?.showStudentDetail(detail)
                if (!detail.answers.isNullOrEmpty() || !detail.remarksAttachments.isNullOrEmpty()) {
                    view?.refreshPermissions()
                }
            }, { e ->
                view?.showMessage(AttendancePresenter.message(e))
                view?.finishActivity()
            }))
    }

    /** params: status, remarks, sendSMS and remarkAttachments (id, attachment url, filename). */
    fun saveStatus(hwId: Int, studentHwId: Int, params: JsonObject) {
        disposables.add(dataManager.api.saveHomeworkStatus(hwId, studentHwId, batchId, params)
            .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
            .subscribe({ view?.onStatusSaved() }, { e -> view?.showMessage(AttendancePresenter.message(e)) }))
    }

    fun remindStudent(hwId: Int, studentHwId: Int) {
        disposables.add(dataManager.api.remindHomeworkStudent(hwId, studentHwId, batchId)
            .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
            .subscribe({ reply -> view?.showMessage(reply.get("message").asString) },
                { e -> view?.showMessage(AttendancePresenter.message(e)) }))
    }

    /** The file's type from its name's extension ("" when unknown). */
    fun getMimeType(path: String?): String {
        val name = path?.substringBefore('?') ?: return ""
        val extension = MimeTypeMap.getFileExtensionFromUrl(name).ifEmpty { name.substringAfterLast('.', "") }.lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: URLConnection.guessContentTypeFromName("f.$extension")
            ?: AUDIO_TYPES[extension] ?: ""
    }

    /** Whether the tutor may record voice notes (AppConstants.YesNo), a setting of the login details. */
    fun getVoiceNoteState(): Int {
        val details = dataManager.getLoginDetails(JsonObject::class.java)
        return details?.get("voiceNoteState")?.asInt ?: AppConstants.YesNo.NO.value
    }

    fun getPermissions(vararg permissions: String): Array<String> = arrayOf(*permissions)

    companion object {
        /** Recorded voice notes are .m4a files, which the JDK's table doesn't know. */
        private val AUDIO_TYPES = mapOf("m4a" to "audio/mp4", "aac" to "audio/aac", "mp3" to "audio/mpeg")
    }
}
