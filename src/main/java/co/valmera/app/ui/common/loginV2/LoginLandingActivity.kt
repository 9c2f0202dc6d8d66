/*
 * Decides at launch whether to log in or go home, and carries the login through. Without a stored
 * session, the typed text is checked as a mobile number or email before OtpFragment is shown with
 * it. The fragment hands the typed OTP back through onVerifyOtp, which verifies it on the server
 * and stores the session. openHome then makes sure login details are stored, and startHome opens
 * the home activity chosen by user type. Requests are held in disposables, which are cleared in
 * onDestroy.
 */
package co.valmera.app.ui.common.loginV2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import app.core.main.data.DataManager
import app.core.main.utils.rx.ThreadSchedulers
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.utils.AppConstants
import co.valmera.kic.R
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The launcher. Without a stored session it asks for a mobile number or an email address and
 * shows OtpFragment; a verified OTP stores the session. With a session it opens the user's home.
 */
class LoginLandingActivity : BaseActivity(), OtpFragment.OtpSendListener {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, LoginLandingActivity::class.java)
    }

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulers: ThreadSchedulers

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the isLoggedIn check, since dataManager is lateinit and would
        // throw if read first.
        activityComponent.inject(this)
        if (dataManager.isLoggedIn()) {
            // This returns before setContentView, so a logged-in user never sees the form. The
            // screen stays blank until a home activity starts or a message shows.
            openHome(false)
            return
        }
        setContentView(R.layout.activity_login_landing)
        val input = findViewById<EditText>(R.id.et_number_or_email)!!
        findViewById<Button>(R.id.b_continue)!!.setOnClickListener {
            val numberOrEmail = input.text.toString().trim()
            if (ViewUtils.isMobileNumber(numberOrEmail) || ViewUtils.isEmail(numberOrEmail)) {
                // OtpFragment receives the trimmed text, so surrounding spaces never reach the OTP
                // request.
                showOtp(numberOrEmail)
            } else {
                input.error = getString(R.string.enter_valid_mobile_or_email)
            }
        }
    }

    private fun showOtp(numberOrEmail: String) {
        val fragment = OtpFragment()
        fragment.arguments = Bundle().apply {
            putString(OtpFragment.NUMBER_OR_EMAIL, numberOrEmail)
            putInt("param_manual_otp", AppConstants.YesNo.YES.value)
        }
        // Uses replace rather than add, so tapping Continue again swaps in a new fragment for the
        // new text instead of stacking a second one.
        supportFragmentManager.beginTransaction().replace(R.id.fl_otp_container, fragment).commit()
    }

    override fun onVerifyOtp(numberOrEmail: String, otp: String, otpType: Int, sessionId: Long, isTruecaller: Boolean) {
        disposables.add(dataManager.verifyOtp(numberOrEmail, otp, sessionId)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({
                dataManager.saveLoginSession(it)
                // Passing true forces a fresh login_details fetch, so details stored for an
                // earlier session are not reused.
                openHome(true)
            }, { showMessage(getString(R.string.wrong_otp)) }))
    }

    /**
     * Opens the home of the logged-in user's type, once the user's login details (premium state,
     * declaration, children) are stored: fetched after a login, or kept from the stored session.
     */
    private fun openHome(fetchDetails: Boolean) {
        title = dataManager.getUserName()
        // With fetchDetails false and details already stored, no request is made. If none are
        // stored, a logged-in launch falls through to the fetch.
        if (!fetchDetails && dataManager.getLoginDetails(JsonObject::class.java) != null) {
            startHome()
            return
        }
        disposables.add(dataManager.getApi().getItem("login_details", dataManager.getUserId())
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
            .subscribe({
                dataManager.saveLoginDetails(it)
                startHome()
            }, { showMessage(it.message) }))
    }

    private fun startHome() {
        val home = when (dataManager.getUserType()) {
            AppConstants.UserType2.TUTOR.value -> "co.valmera.app.ui.tutor.home.HomeActivity"
            AppConstants.UserType2.STUDENT.value -> "co.valmera.app.ui.student.home.StudentHomeActivity"
            AppConstants.UserType2.PARENT.value -> "co.valmera.app.ui.parent.home.ParentHomeActivity"
            else -> null
        }
        if (home == null) {
            showMessage(getString(R.string.no_home_for_user))
            return
        }
        // The home is started by class name, so the three targets are resolved only at run time.
        // finish runs only once a home was found; otherwise the user stays here with the message.
        startActivity(Intent().setClassName(this, home))
        finish()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
