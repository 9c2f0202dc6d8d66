package co.valmera.app.ui.base

/** An item of a list that the user can tick. */
interface Selectable {
    fun getItemId(): String
    fun getItemName(): String
    fun isSelected(): Boolean
    fun setIsSelected(selected: Boolean)
}
