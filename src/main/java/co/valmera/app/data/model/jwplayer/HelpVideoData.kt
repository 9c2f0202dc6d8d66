package co.valmera.app.data.model.jwplayer

/** A help video offered on a screen of the given type (AppConstants.HelpVideoType). */
class HelpVideoData(var type: String? = null, var buttonText: String? = null, var title: String? = null, var videoUrl: String? = null)
