/*
 * The assign-test screen's callbacks. The shown presenter calls trackTestCreated and then
 * onTestCreated, plus setSubjects, checkCoownerAccess and showMessage.
 */
package shared.app.core.ui.tutor.createtest

import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.ui.common.appSharability.data.AppSharingData

/** The assign-test screen as its presenter sees it. */
interface CreateTestView {
    fun onTestCreated(test: TestBaseModel, appSharingData: AppSharingData?)
    fun trackTestCreated(test: TestBaseModel)
    fun setBatches(batches: ArrayList<BatchBaseModel>)
    fun setSubjects(subjects: ArrayList<NameId>)
    /**
     * The settings come from the presenter's rebuild, with a single-entry owner list.
     */
    fun checkCoownerAccess(coowner: BatchSettingsModel.BatchSettings)
    fun openCmsWebview(webViewUrl: String, paramOne: Int, paramTwo: Int)
    fun setSelectedBatch(selectedBatch: BatchBaseModel)
    fun showMessage(message: String?)
}
