/*
 * Callbacks a presenter uses to hand the composer the SMS count (possibly null), send it back, or
 * show a toast or an error.
 */
package base.app.shared.ui.common.notifications.create

import co.valmera.app.data.model.sms.SmsCountDetailModel

/** The notification composer as CreateNotificationsPresenter drives it. */
interface CreateNotificationsView {
    fun onSmsCountLoaded(smsCountDetailModel: SmsCountDetailModel?)
    fun onNavigateBack()
    fun showToast(message: String)
    fun showError(message: String)
}
