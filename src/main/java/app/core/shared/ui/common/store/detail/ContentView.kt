/*
 * These are the callbacks the content presenter makes, plus getters through which the screen
 * supplies the amounts, the chosen state and the default flag.
 */
package app.core.shared.ui.common.store.detail

import co.valmera.app.data.model.videostore.overview.CourseCouponsModel
import co.valmera.app.data.model.videostore.overview.GetOverviewModel

/** The content screen, as its presenter drives it. */
interface ContentView {
    fun onCouponsLoaded(body: CourseCouponsModel?)
    /**
     * currentState is never null when the presenter calls this, because it falls back to an empty
     * States().
     */
    fun onOverviewLoaded(overViewModel: GetOverviewModel.OverViewModel?, currentState: GetOverviewModel.States)
    fun onOrderIdReceived(orderId: String?)
    fun getOrderAmount(): Long?
    fun getCourseAmount(): Long?
    fun isDefaultSelected(): Boolean
    fun getSelectedState(): GetOverviewModel.States
    fun trackEvent(eventName: String, sendToMoengage: Boolean)
    fun showStateDialog()
    fun closeActivity()
    fun finishWithResult()
    fun showMessage(message: String)
}
