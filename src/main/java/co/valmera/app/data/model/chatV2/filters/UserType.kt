package co.valmera.app.data.model.chatV2.filters

import java.io.Serializable

/** One filter choice for picking chat recipients: a user type, a batch, a course or an app-download state. */
class UserType(var id: Int = 0, var name: String? = null) : Serializable
