/*
 * A chapter's topic that pick lists show through Selectable and screens pass as a Parcelable,
 * keeping its tick across the trip.
 */
package co.valmera.app.data.model.tests

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.ui.base.Selectable

/** A topic of a chapter, to test on. */
class Topic() : Parcelable, Selectable {
    var id: Int = 0
    var name: String? = null
    var chapterId: Int = 0
    private var chosen = false

    /**
     * Selectable uses string ids, so the int id is turned to text; a null name shows as an empty
     * string.
     */
    override fun getItemId(): String = id.toString()
    override fun getItemName(): String = name ?: ""
    override fun isSelected(): Boolean = chosen
    override fun setIsSelected(selected: Boolean) {
        chosen = selected
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(chapterId)
        // The tick goes as an int, 1 or 0; createFromParcel reads id, name, chapterId and tick in
        // this same order.
        parcel.writeInt(if (chosen) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Topic> {
        /**
         * Builds with the no-arg constructor, then sets each field; it can set the private chosen
         * because the companion sits inside the class.
         */
        override fun createFromParcel(parcel: Parcel) = Topic().also {
            it.id = parcel.readInt()
            it.name = parcel.readString()
            it.chapterId = parcel.readInt()
            it.chosen = parcel.readInt() == 1
        }

        override fun newArray(size: Int): Array<Topic?> = arrayOfNulls(size)
    }
}
