package co.valmera.app.ui.base

import android.os.Parcelable

/** An item of a list that the user can tick. */
interface Selectable : Parcelable {
    fun getItemId(): String
    fun getItemName(): String
    fun isSelected(): Boolean
    fun setIsSelected(selected: Boolean)
}

/** The item's id and name as properties, as Kotlin callers read them. */
val Selectable.itemId: String get() = getItemId()
val Selectable.itemName: String get() = getItemName()
