/*
 * A parcelable list item that holds a position, an optional title and a selected flag, and is
 * declared open so subclasses can extend it.
 */
package co.valmera.app.ui.tutor.signups

import android.os.Parcel
import android.os.Parcelable

open class KSelectable() : Parcelable {

    var position: Int = 0
    var title: String? = null
    var selected: Boolean = false

    /**
     * Fields are read in the same order writeToParcel writes them. The selected flag travels as a
     * byte, 1 for true and 0 for false, and any non-zero byte reads as true.
     */
    constructor(parcel: Parcel) : this() {
        position = parcel.readInt()
        title = parcel.readString()
        selected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(position)
        parcel.writeString(title)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<KSelectable> {
        override fun createFromParcel(parcel: Parcel): KSelectable {
            return KSelectable(parcel)
        }

        override fun newArray(size: Int): Array<KSelectable?> {
            return arrayOfNulls(size)
        }
    }
}
