/*
 * CategoryPresenter calls these: progress around each request, a fetched level or the submit's
 * message and deeplink, closeScreen when the top level comes back empty, and toasts for refusals
 * and errors.
 */
package shared.app.main.ui.common.chatv2.options

import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/** The interest categories screen as its presenter drives it. */
interface CategoryView {
    fun onCategoriesFetched(response: CategoryResponseModel.CategoryResponse)
    fun onCategoriesSubmitted(message: String?, deeplinkModel: DeeplinkModel?)
    fun closeScreen()
    fun showOptionsProgress()
    fun hideOptionsProgress()
    fun showToast(message: String)
}
