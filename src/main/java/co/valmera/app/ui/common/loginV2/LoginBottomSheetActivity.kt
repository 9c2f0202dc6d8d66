package co.valmera.app.ui.common.loginV2

import co.valmera.app.ui.base.BaseActivity

/**
 * A host of OtpFragment that wants the typed OTP back as its result instead of a login: its
 * caller passes an activity token. (Activity's own hidden getActivityToken() returns a binder,
 * so the token's getter has its own name.)
 */
class LoginBottomSheetActivity : BaseActivity() {
    fun getActivityTokenExtra(): String? = intent.getStringExtra("param_activity_token")
}
