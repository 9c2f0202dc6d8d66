package app.support.storage

import android.os.Build

/** Scoped storage: from Android 10 an app no longer writes shared storage with a permission. */
object ScopedStorage {
    @JvmStatic
    fun isRequired(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
