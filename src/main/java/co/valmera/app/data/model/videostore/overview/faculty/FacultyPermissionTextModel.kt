package co.valmera.app.data.model.videostore.overview.faculty

/** One line of the faculty rules: allowed (true) or not allowed (false). */
class FacultyPermissionTextModel(val text: String, val allowed: Boolean)
