/*
 * Passes one chat message between screens as a Parcel, writing its five fields in a fixed order
 * that the Parcel constructor reads back. The no-argument constructor leaves the ints at 0 and the
 * strings null.
 */
package co.valmera.app.data.model.chat

import android.os.Parcel
import android.os.Parcelable

/** A chat message, as kept and passed between screens; createdByName is its sender's name. */
class DbMessage() : Parcelable {
    var id: Int = 0
    var conversationId: Int = 0
    var message: String? = null
    var createdBy: Int = 0
    var createdByName: String? = null

    /**
     * Reads in the same order writeToParcel writes: id, conversationId, message, createdBy,
     * createdByName. Changing one list without the other shifts every later read.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        conversationId = parcel.readInt()
        message = parcel.readString()
        createdBy = parcel.readInt()
        createdByName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(conversationId)
        parcel.writeString(message)
        parcel.writeInt(createdBy)
        parcel.writeString(createdByName)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so that Android finds it as the static field it looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<DbMessage> {
        override fun createFromParcel(parcel: Parcel) = DbMessage(parcel)
        override fun newArray(size: Int): Array<DbMessage?> = arrayOfNulls(size)
    }
}
