/*
 * Runs OTP requests and reports each one through generateOtpLiveData: loading at once, then
 * success with the server's reply or error with the thrown cause. The request runs on the io
 * scheduler and its result is set on the ui scheduler. resendOtp sends exactly the same request
 * again.
 */
package co.valmera.app.ui.common.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.data.model.login_signup_otp.GenerateOtp
import co.valmera.app.ui.base.Resource
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** Requests OTPs from the server; generateOtpLiveData tells how each request went. */
class LoginBottomSheetActivityViewModel @Inject constructor(
    val dataManager: DataManager,
    private val schedulers: ThreadSchedulers
) : ViewModel() {

    val generateOtpLiveData = MutableLiveData<Resource<GenerateOtp.GenerateOtpResponse>>()
    private val disposables = CompositeDisposable()

    fun generateOtp(numberOrEmail: String, countryCode: String, orgId: Int, otpType: Int, isCall: Boolean) {
        // This uses value, not postValue, so generateOtp must be called on the main thread.
        // Observers see loading before any reply arrives.
        generateOtpLiveData.value = Resource.loading()
        disposables.add(dataManager.generateOtp(GenerateOtp(numberOrEmail, countryCode, orgId, otpType, isCall))
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({ generateOtpLiveData.value = Resource.success(it) },
                { generateOtpLiveData.value = Resource.error(it) }))
    }

    fun resendOtp(numberOrEmail: String, countryCode: String, orgId: Int, otpType: Int, isCall: Boolean) {
        generateOtp(numberOrEmail, countryCode, orgId, otpType, isCall)
    }

    override fun onCleared() {
        disposables.clear()
    }
}
