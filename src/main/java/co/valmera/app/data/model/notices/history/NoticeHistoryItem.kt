package co.valmera.app.data.model.notices.history

import android.os.Parcel
import android.os.Parcelable

/**
 * An announcement as a screen shows it: its text, date and attachments (never null; they stay
 * with the screen that read them and aren't handed to another).
 */
class NoticeHistoryItem(var id: String? = null, var description: String? = null, var createdAt: String? = null) : Parcelable {
    @Transient
    private var attachmentList: ArrayList<Attachment>? = null

    constructor(notice: NoticeHistory) : this(notice.id, notice.description, notice.createdAt) {
        attachmentList = notice.attachments
    }

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    fun getAttachments(): ArrayList<Attachment> = attachmentList ?: ArrayList()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(description)
        parcel.writeString(createdAt)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NoticeHistoryItem> {
        override fun createFromParcel(parcel: Parcel) = NoticeHistoryItem(parcel)
        override fun newArray(size: Int) = arrayOfNulls<NoticeHistoryItem>(size)
    }
}
