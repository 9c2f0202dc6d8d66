package co.valmera.app.data.model.notices.history

import android.os.Parcel
import android.os.Parcelable

/** A file attached to a message or notice: its name and URL. */
class Attachment(var name: String? = null, var url: String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Attachment> {
        override fun createFromParcel(parcel: Parcel) = Attachment(parcel)
        override fun newArray(size: Int): Array<Attachment?> = arrayOfNulls(size)
    }
}
