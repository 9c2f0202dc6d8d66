package co.valmera.app.data.model.notices.history

import android.os.Parcel
import android.os.Parcelable

/** An announcement sent to a batch or course. */
class NoticeHistoryItem(var id: String? = null, var title: String? = null, var message: String? = null, var sentAt: String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(sentAt)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NoticeHistoryItem> {
        override fun createFromParcel(parcel: Parcel) = NoticeHistoryItem(parcel)
        override fun newArray(size: Int) = arrayOfNulls<NoticeHistoryItem>(size)
    }
}
