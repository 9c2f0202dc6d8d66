/*
 * Names a screen to open plus up to three string parameters, and parcels them as four strings in a
 * fixed order. Any of them may be null; Parcel's writeString and readString carry null through
 * unchanged.
 */
package co.valmera.app.data.model.common.deeplink

import android.os.Parcel
import android.os.Parcelable

/** A screen of the app to open, with up to three parameters (DeeplinkHandler reads it). */
class DeeplinkModel() : Parcelable {
    var screen: String? = null
    var paramOne: String? = null
    var paramTwo: String? = null
    var paramThree: String? = null

    /**
     * Must read in the order writeToParcel writes: screen, paramOne, paramTwo, paramThree. Reading
     * out of order would give one field's value to another.
     */
    constructor(parcel: Parcel) : this() {
        screen = parcel.readString()
        paramOne = parcel.readString()
        paramTwo = parcel.readString()
        paramThree = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(screen)
        parcel.writeString(paramOne)
        parcel.writeString(paramTwo)
        parcel.writeString(paramThree)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeeplinkModel> {
        override fun createFromParcel(parcel: Parcel) = DeeplinkModel(parcel)
        override fun newArray(size: Int): Array<DeeplinkModel?> = arrayOfNulls(size)
    }
}
