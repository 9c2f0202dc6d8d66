package co.valmera.app.data.model.chatV2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * A conversation of the chats list: one to one, a group (type 2: a students' group) or a
 * broadcast, with the signed-in user's rights in it.
 */
class Conversation : Parcelable {
    @SerializedName("id")
    var conversationId: Int = 0
    @SerializedName("name")
    var conversationName: String? = null
    @SerializedName("image")
    var conversationImage: String? = null
    @SerializedName("source")
    var conversationSource: String? = null
    var type: Int = 1
    var isOnline: Int = 0
    var unreadMessageCount: Int = 0
    var peerUserId: Int = 0
    var lastMessageDetails: LastMessageDetails? = null
    var permissions: Permissions? = null
    @Transient
    var typing: Boolean = false

    class LastMessageDetails {
        var lastMessageId: Int = 0
        var lastMessage: String? = null
        var lastMessageCreatedBy: Int = 0
    }

    class Permissions {
        var canAddMembers: Int = 0
        var canDeleteMembers: Int = 0
        var canTurnOffReply: Int = 0
    }

    // Parcelled as its JSON form.
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Conversation> {
        override fun createFromParcel(parcel: Parcel): Conversation = Gson().fromJson(parcel.readString(), Conversation::class.java)
        override fun newArray(size: Int): Array<Conversation?> = arrayOfNulls(size)
    }
}
