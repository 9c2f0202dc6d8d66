package co.valmera.app.data.model.chatV2

/** An interest category; a category with children opens a further level. */
data class Category(val id: Int = 0, val name: String? = null, val parentId: Int = 0, val hasChildren: Boolean = false)
