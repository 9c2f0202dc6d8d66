package co.valmera.app.ui.common.videostore.recommendCourse

interface RecommendCourseView {
    fun showError(errorMessage: String)
    fun showMessage(message: String)
    /** The recommendation went out: leave the screen. */
    fun onBackClick()
}
