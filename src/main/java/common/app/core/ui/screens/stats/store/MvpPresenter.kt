/*
 * Fetches stats for one store test by course, batch test, content and stored user id through
 * StorePresenter's call helper, passing the view the report or error text.
 */
package common.app.core.ui.screens.stats.store

import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.ui.common.videostore.base.StorePresenter
import javax.inject.Inject

/** The logged-in student's report of one store test. */
class MvpPresenter<V : MvpView> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) :
    StorePresenter<V>(dataManager, schedulers) {

    fun fetchStudentTestStats(courseId: Int, batchTestId: String, contentId: Int) =
        call(dataManager.api.getStoreTestStats(courseId, batchTestId, contentId, dataManager.userId), { view?.showMessage(it) }) {
            // Only the reply's first entry counts; an empty list shows the no-report message.
            val stats = it.data.firstOrNull()
            if (stats == null) view?.showMessage("No report for this test yet") else view?.showTestStats(stats)
        }
}
