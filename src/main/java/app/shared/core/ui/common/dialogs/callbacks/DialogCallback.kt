package app.shared.core.ui.common.dialogs.callbacks

/** A message dialog's two buttons. */
interface DialogCallback {
    fun onPositiveClick()
    fun onNegativeClick()
}
