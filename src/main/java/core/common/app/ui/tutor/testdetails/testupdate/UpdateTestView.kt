/*
 * Callbacks for the test-edit screen; UpdateTestPresenter reports its saves through onTestUpdated,
 * openCmsTest and showMessage.
 */
package core.common.app.ui.tutor.testdetails.testupdate

import co.valmera.app.data.model.base.BatchBaseModel

/** The test-edit screen as its presenter sees it. */
interface UpdateTestView {
    fun onBatchLoaded(batch: BatchBaseModel)
    fun onStrengthLoaded(strength: Int)
    fun onBatchesLoaded(batches: ArrayList<BatchBaseModel>)
    /**
     * time may be null, because updateTest passes its updatedTime through unchanged.
     */
    fun onTestUpdated(time: String?)
    fun openCmsTest(url: String)
    fun showMessage(message: String?)
}
