package shared.app.core.ui.common.utils.listener

interface RestrictionDialogListener {
    fun onConfirm()
    fun onCancel()
}
