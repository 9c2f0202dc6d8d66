package co.valmera.app.ui.common.userprofile

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ui.base.BaseActivity

/** A user's profile, in its shortest form: it opens on EXTRA_USER_ID and shows whose it is. */
class UserProfileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Profile"
        setContentView(TextView(this).apply { text = "User ${intent.getStringExtra("EXTRA_USER_ID")}" })
    }
}
