package co.valmera.app.data.model.chatV2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A user as chat screens list and pick them: the one-to-one conversation with them (0: none yet),
 * whether they are already in the group being edited, and their rights in it.
 */
class ChatUser() : Parcelable, Serializable {
    var userId: Int = 0
    var userType: Int = 0
    var name: String? = null
    var imageUrl: String? = null
    var mobile: String? = null
    var conversationId: Int = 0
    var isAdded: Boolean = false
    var permissions: Permissions? = null

    class Permissions : Serializable {
        /** 1: may reply, 0: may not, -1: not applicable. */
        var canReply: Int = -1
        @SerializedName("isAdmin")
        private var admin: Int = 0

        fun isAdmin(): Int = admin
    }

    // Parcelled as its JSON form.
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChatUser> {
        override fun createFromParcel(parcel: Parcel): ChatUser = Gson().fromJson(parcel.readString(), ChatUser::class.java)
        override fun newArray(size: Int): Array<ChatUser?> = arrayOfNulls(size)
    }
}
