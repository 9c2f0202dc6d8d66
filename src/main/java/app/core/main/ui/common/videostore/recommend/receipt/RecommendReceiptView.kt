/*
 * Callbacks that RecommendReceiptPresenter drives: the spinner on and off around fetches, each
 * loaded page flagged when it is the first, errors as text, and filter options.
 */
package app.core.main.ui.common.videostore.recommend.receipt

import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel

interface RecommendReceiptView {
    fun showRefreshing()
    fun hideRefreshing()
    fun onRecommendUsersLoaded(isRefresh: Boolean, recommendUserResponse: RecommendUserResponseModel.RecommendUserResponse?)
    fun onError(msg: String)
    fun onGenericFiltersLoaded(filters: GenericFiltersModel)
}
