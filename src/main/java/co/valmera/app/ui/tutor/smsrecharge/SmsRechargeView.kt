/*
 * The screen contract MvpPresenter drives: details to show, one success callback per recharge
 * kind, and a message for any failed request.
 */
package co.valmera.app.ui.tutor.smsrecharge

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel
import co.valmera.app.data.model.sms.SmsDetailsModel

interface SmsRechargeView {
    fun onSmsRechargeSuccess()
    fun onLiveStreamRechargeSuccess()
    fun showSmsDetails(smsDetails: SmsDetailsModel.SmsDetailsData?)
    fun showLiveStreamDetails(liveStreamData: LiveStreamResponseModel)
    fun showError(message: String)
}
