package shared.app.core.ui.tutor.coupon.share

import app.core.main.data.DataManager
import shared.app.core.ui.base.BasePresenter
import javax.inject.Inject

/** The coupon share screen's presenter: it only holds its view. */
open class MvpPresenter<V> @Inject constructor(dataManager: DataManager) : BasePresenter<V>(dataManager)
