/*
 * Callbacks that BatchDetailPresenter and the course's tabs make on the course screen: tab order,
 * payment steps, reloads after the owner's edits, session expiry and messages.
 */
package core.app.shared.ui.common.videostore.batchdetail

import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings

/** An online course's screen, as its presenter drives it. */
interface BatchDetailView {
    fun onTabsSettingsLoaded(batchTabsSettings: BatchTabsOrderSettings)
    fun onBatchTabsUpdated(batchTabsSettings: BatchTabsOrderSettings)
    fun onSurveyHashReceived(surveyHash: String)
    fun onOrderIdReceived(orderId: String?)
    /**
     * The payable amount in hundredths of the displayed unit, as OverviewTabFragment passes it; 0
     * when the overview has none.
     */
    fun setAmount(amount: Long)
    fun reopenAsPurchased()
    fun reloadCourse()
    fun refreshOverview()
    fun onSessionExpired()
    fun showMessage(message: String)
    fun onBackPressed()
}
