/*
 * Receives the store test report presenter's result: a report or message text.
 */
package common.app.core.ui.screens.stats.store

import co.valmera.app.data.model.tests.student.StudentTestStatsv2

interface MvpView {
    fun showTestStats(studentTestStats: StudentTestStatsv2)
    fun showMessage(message: String)
}
