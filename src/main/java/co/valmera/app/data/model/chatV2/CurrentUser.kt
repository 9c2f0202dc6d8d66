package co.valmera.app.data.model.chatV2

/** The signed-in user as the chat screens read it: id, name and type (AppConstants.UserType2). */
class CurrentUser(val id: Int, val name: String?, val type: Int)
