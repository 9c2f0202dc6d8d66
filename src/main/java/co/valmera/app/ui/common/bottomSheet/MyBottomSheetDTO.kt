/*
 * Carries one bottom-sheet option (a title, an optional image resource and a numeric id) along
 * with a mutable selection flag. It exposes these through Selectable and is Parcelable, so it can
 * travel in Intents or Bundles.
 */
package co.valmera.app.ui.common.bottomSheet

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.ui.base.Selectable

data class MyBottomSheetDTO(val title:String, val image:Int?, val id:Int):Selectable,Parcelable {
    /**
     * The selection flag sits outside the primary constructor, so the data-class equals, hashCode,
     * copy and toString ignore it, and only the parcel round trip carries it.
     */
    private var selected = false

    /**
     * Reads the fields in the same order writeToParcel writes them: title, boxed image, id, then
     * the selection byte. Any change to one side must be mirrored in the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt()) {
        selected = parcel.readByte() != 0.toByte()
    }


    override fun getItemId(): String {
      return  id.toString()
    }

    override fun getItemName(): String {
        return title
    }

    override fun isSelected(): Boolean {
        return selected
    }

    override fun setIsSelected(selected: Boolean) {
       this.selected = selected
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // Written as a value so that a missing image keeps the parcel layout intact
        parcel.writeValue(image)
        parcel.writeInt(id)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<MyBottomSheetDTO> {
        override fun createFromParcel(parcel: Parcel): MyBottomSheetDTO {
            return MyBottomSheetDTO(parcel)
        }

        override fun newArray(size: Int): Array<MyBottomSheetDTO?> {
            return arrayOfNulls(size)
        }
    }
}
