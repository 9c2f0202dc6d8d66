package co.valmera.app.ui.common.notifications.landing

import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.Gson

/** The screen a notification opens (screenName, its deeplink) and the item picked on it, if any. */
class LandingModel : Parcelable {
    var screenName: String? = null
    var deeplink: DeeplinkModel? = null
    var selectedItem: SelectedItem? = null

    class SelectedItem(var id: String? = null, var name: String? = null)

    // Parcelled as its JSON form (the form deeplinkForEdit keeps).
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LandingModel> {
        override fun createFromParcel(parcel: Parcel): LandingModel = Gson().fromJson(parcel.readString(), LandingModel::class.java)
        override fun newArray(size: Int): Array<LandingModel?> = arrayOfNulls(size)
    }
}
