package co.valmera.app.data.model.videostore.overview.faculty

import android.os.Parcel
import android.os.Parcelable

/** What a faculty member may and may not do in a store course: a heading and two lists. */
class FacultyPermissionModel(
    var line1: String? = null,
    var doList: ArrayList<String>? = null,
    var dontList: ArrayList<String>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.createStringArrayList(), parcel.createStringArrayList())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(line1)
        parcel.writeStringList(doList)
        parcel.writeStringList(dontList)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FacultyPermissionModel> {
        override fun createFromParcel(parcel: Parcel) = FacultyPermissionModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<FacultyPermissionModel>(size)
    }
}
