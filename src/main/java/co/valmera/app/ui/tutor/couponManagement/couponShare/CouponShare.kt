/*
 * Shows the coupon share screen. onCreate inflates the coupon_share layout, then injects the
 * presenter and attaches this activity to it as its CouponShareView, so the presenter can call
 * back into the screen.
 */
package co.valmera.app.ui.tutor.couponManagement.couponShare

import android.os.Bundle

import co.valmera.app.ui.base.BaseActivity
import co.valmera.kic.R

import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BasePresenter
import shared.app.core.ui.base.CouponShareView
import shared.app.core.ui.tutor.coupon.share.MvpPresenter

import javax.inject.Inject

class CouponShare: BaseActivity(), CouponShareView {

    @Inject
    lateinit var presenter : MvpPresenter<*>

    override fun provideActivityComponent(): ActivityComponent? {
         return null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.coupon_share)

        setUpPresenter()
    }

    fun setUpPresenter() {
        // Injection must come first: presenter is lateinit, and reading it before injection throws
        // UninitializedPropertyAccessException.
        activityComponent.inject(this)
        // The injected presenter is star-projected, so it is attached through its base type.
        (presenter as BasePresenter<CouponShareView>).onAttach(this)
    }


}
