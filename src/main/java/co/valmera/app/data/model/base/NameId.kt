/*
 * A name and a nullable id that can be parcelled and ticked in a pick list. equals and hashCode
 * use only id and name, so ticking an item changes neither, while the tick does travel in the
 * parcel. The parcel holds the name, then the id through writeValue so that a null id survives,
 * then the tick as 1 or 0, and they are read back in that order.
 */
package co.valmera.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.ui.base.Selectable

/** A named thing with a numeric id (a subject, a chapter, a faculty member), pickable from a list. */
class NameId() : Parcelable, Selectable {
    var name: String? = null
    var id: Int? = null
    private var chosen = false

    constructor(name: String?, id: Int?) : this() {
        this.name = name
        this.id = id
    }

    /**
     * A null id gives the text "null".
     */
    override fun getItemId(): String = id.toString()
    override fun getItemName(): String = name ?: ""
    override fun isSelected(): Boolean = chosen
    override fun setIsSelected(selected: Boolean) {
        chosen = selected
    }

    override fun equals(other: Any?) = other is NameId && other.id == id && other.name == name
    /**
     * For id 3 and no name this gives 93; a null id counts as 0.
     */
    override fun hashCode() = (id ?: 0) * 31 + (name?.hashCode() ?: 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeValue(id)
        parcel.writeInt(if (chosen) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NameId> {
        override fun createFromParcel(parcel: Parcel) = NameId(parcel.readString(), parcel.readValue(Int::class.java.classLoader) as Int?).also {
            it.chosen = parcel.readInt() == 1
        }

        override fun newArray(size: Int): Array<NameId?> = arrayOfNulls(size)
    }
}
