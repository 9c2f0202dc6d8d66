/*
 * A student to recommend a course to, passed between screens as a Parcelable that writes and reads
 * id, name and mobile in one fixed order.
 */
package co.valmera.app.data.model.videostore.recommendCourse

import android.os.Parcel
import android.os.Parcelable

/** A student a course can be recommended to. */
class RecommendUser(
    var id: String? = null,
    var name: String? = null,
    var mobile: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(mobile)
    }

    override fun describeContents() = 0

    /**
     * Equality rests on id alone: two users with the same id but different names or numbers are
     * one in sets and list lookups, and two null ids are equal.
     */
    override fun equals(other: Any?) = other is RecommendUser && other.id == id

    /**
     * Hashes only the id, matching equals; a null id hashes to 0.
     */
    override fun hashCode() = id?.hashCode() ?: 0

    companion object CREATOR : Parcelable.Creator<RecommendUser> {
        override fun createFromParcel(parcel: Parcel) = RecommendUser(parcel)
        override fun newArray(size: Int) = arrayOfNulls<RecommendUser>(size)
    }
}
