/*
 * Fetches one user record by the id in the intent and shows it as three lines in a bare TextView,
 * or shows the error's message if the call fails. The subscription is kept so that onDestroy can
 * dispose it.
 */
package co.valmera.app.ui.common.userprofile

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.BaseActivity
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** A user's profile (EXTRA_USER_ID), from the server: their name, mobile number or email, and role. */
class UserProfileActivity : BaseActivity() {
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Profile"
        val text = TextView(this)
        setContentView(text)
        // The contact line is the mobile number unless it is absent or JSON null, and then the
        // email. The role line maps type 1, 2 and 3 to Tutor, Student and Parent. Any other type
        // gives an empty line: for example, type 4 looks up index 3, which is outside the array.
        loading = (application as ValmeraApplication).userPrefs.api.getItem("users", intent.getStringExtra("EXTRA_USER_ID"))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                text.text = listOf(user.get("name").asString, (user.get("mobile")?.takeUnless { it.isJsonNull } ?: user.get("email")).asString,
                    arrayOf("Tutor", "Student", "Parent").getOrElse(user.get("type").asInt - 1) { "" }).joinToString("\n")
            }, { showMessage(AttendancePresenter.message(it)) })
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }
}
