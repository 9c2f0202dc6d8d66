package core.app.shared.ui.common.utils

/** The server's 1 for yes. */
fun Int?.isTrue() = this == 1
