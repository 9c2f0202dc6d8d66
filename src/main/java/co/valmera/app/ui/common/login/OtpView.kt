package co.valmera.app.ui.common.login

import android.view.View

/** The screen that asks for an OTP. */
interface OtpView {
    fun notifyOtpRequested()

    fun handleViewEvent() {
    }

    fun setUp(view: View?)
}
