package co.valmera.app.data.model.chatV2

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** A user as chat screens list and pick them. */
class ChatUser() : Parcelable, Serializable {
    var id: Int = 0
    var name: String? = null
    var imageUrl: String? = null
    var mobile: String? = null
    var type: Int = 0
    var isAdmin: Int = 0

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        imageUrl = parcel.readString()
        mobile = parcel.readString()
        type = parcel.readInt()
        isAdmin = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeString(mobile)
        parcel.writeInt(type)
        parcel.writeInt(isAdmin)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChatUser> {
        override fun createFromParcel(parcel: Parcel) = ChatUser(parcel)
        override fun newArray(size: Int): Array<ChatUser?> = arrayOfNulls(size)
    }
}
