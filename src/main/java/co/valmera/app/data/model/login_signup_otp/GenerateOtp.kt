package co.valmera.app.data.model.login_signup_otp

/** A request for an OTP sent to a mobile number or an email address (otpType 0 mobile, 1 email). */
data class GenerateOtp(
    val numberOrEmail: String,
    val countryCode: String,
    val orgId: Int,
    val otpType: Int,
    val isCall: Boolean
) {
    data class GenerateOtpResponse(val sessionId: Long)
}
