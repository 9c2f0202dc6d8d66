package shared.app.core.ui.common.videostore.batchdetail.settings

interface OnlineBatchSettingsView {
    /** A message to show, or null when the batch is gone. */
    fun showError(error: String?)
}
