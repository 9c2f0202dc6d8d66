/*
 * Carries one resell permission between Android components as a Parcelable. writeToParcel writes
 * key, label and isSelected in that order, and the Parcel constructor reads them back in that same
 * order, so the two must change together or the fields come back shifted.
 */
package co.valmera.app.data.model.videostore.overview

import android.os.Parcel
import android.os.Parcelable

/** One permission a course owner grants to resellers, with whether it is granted. */
class ResellPermissionModel(
    var key: String? = null,
    var label: String? = null,
    var isSelected: Int = 0
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(label)
        parcel.writeInt(isSelected)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ResellPermissionModel> {
        override fun createFromParcel(parcel: Parcel) = ResellPermissionModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ResellPermissionModel>(size)
    }
}
