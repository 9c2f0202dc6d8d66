package co.valmera.app.data.model.chatV2.filters

/** The app-download filter: its title and its choices (downloaded, not downloaded). */
class AppDownloads(var title: String? = null, var options: ArrayList<UserType> = ArrayList())
