package shared.app.core.ui.tutor.coupon.share

import app.core.main.data.DataManager
import shared.app.core.ui.base.CouponBasePresenter
import app.core.main.utils.rx.ThreadSchedulers
import javax.inject.Inject

/** The coupon share screen's presenter: it only holds its view. */
open class MvpPresenter<V> @Inject constructor(dataManager: DataManager, schedulers: ThreadSchedulers) : CouponBasePresenter<V>(dataManager, schedulers)
