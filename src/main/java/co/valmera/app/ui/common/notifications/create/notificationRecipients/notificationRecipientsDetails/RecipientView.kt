/*
 * The presenter calls back with the loaded batches or courses and the type asked for, a template
 * form (null when loading fails), or error text.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.data.model.notifications.NotificationRecipientsModel

/** The recipients screen as RecipientPresenter drives it. */
interface RecipientView {
    fun onRecipientsLoaded(recipients: NotificationRecipientsModel, type: String)
    fun openVideoEditForm(form: TemplateForm?)
    fun showError(message: String)
}
