/*
 * Describes a garage that reuses Type's parcel format: writeToParcel wraps id and name in a Type,
 * and createFromParcel reads a Type back and copies its two fields. A GarageObj parcel therefore
 * reads as a Type and the reverse, and any change to Type's layout changes this one as well.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The garage an order or lead is placed with, as far as the lists show it. It is parcelled as the
 * Type of the same id and name.
 */
data class GarageObj(
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("name")
    val name: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = Type(id, name).writeToParcel(parcel, flags)

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GarageObj> {
        override fun createFromParcel(parcel: Parcel): GarageObj =
            Type.createFromParcel(parcel).let { GarageObj(it.id, it.name) }

        override fun newArray(size: Int): Array<GarageObj?> {
            return arrayOfNulls(size)
        }
    }
}
