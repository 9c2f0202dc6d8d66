/*
 * A batch or course recipient that moves between screens as a Parcelable, keeping its selection
 * tick across the round trip.
 */
package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable

/** A batch or course a notification can go to: its id (value), name, row type and tick. */
class RecipientModel(var value: Int = 0, var name: String? = null, var type: String? = null, var isSelected: Boolean = false) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes: value, name, type, then the tick as one byte,
     * where any non-zero byte counts as selected.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(value)
        parcel.writeString(name)
        parcel.writeString(type)
        // The boolean goes as a single byte, 1 or 0, which the Parcel constructor turns back into
        // isSelected.
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RecipientModel> {
        override fun createFromParcel(parcel: Parcel) = RecipientModel(parcel)
        override fun newArray(size: Int): Array<RecipientModel?> = arrayOfNulls(size)
    }
}
