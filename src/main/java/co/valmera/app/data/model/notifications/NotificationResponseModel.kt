package co.valmera.app.data.model.notifications

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** Sent notifications, as the server keeps them. */
class NotificationResponseModel {
    /** One sent or scheduled notification, as opened again for editing. */
    class NotificationData : Parcelable {
        var id: Int = 0
        var type: String? = null
        var sendSMS: Int? = null
        var message: String? = null
        var deeplinkForEdit: String? = null
        var scheduledAt: String? = null
        var imageUrl: String? = null
        var imageName: String? = null
        var recipients: String? = null

        // Parcelled as its JSON form.
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<NotificationData> {
            override fun createFromParcel(parcel: Parcel): NotificationData = Gson().fromJson(parcel.readString(), NotificationData::class.java)
            override fun newArray(size: Int): Array<NotificationData?> = arrayOfNulls(size)
        }
    }
}
