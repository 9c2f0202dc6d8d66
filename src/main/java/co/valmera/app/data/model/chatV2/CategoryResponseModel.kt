package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/** The interest categories' replies. */
class CategoryResponseModel {
    /** One level of categories: its title, whether several may be ticked, whether it is the last. */
    class CategoryResponse {
        var title: String? = null
        var categories: ArrayList<Category> = ArrayList()
        var isMultiSelect: Boolean = false
        var isLast: Boolean = false
    }

    /** What submitting the categories returns: a message and the screen to go to. */
    class SubmitResponse {
        var message: String? = null
        var deeplink: DeeplinkModel? = null
    }
}
