/*
 * Carries one roster entry, with Gson filling its fields from the named JSON keys. It also
 * implements Parcelable so it can be passed between Android components. The adapters read name and
 * isAssignTomorrow, and the switch adapter changes isAssignTomorrow in place.
 */
package cyvirel.executive.fragments.views.roastermanagement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RoasterModel(
        @SerializedName("id")
        val id: Long,
        @SerializedName("is_assign_tomorrow")
        var isAssignTomorrow: Int,
        @SerializedName("status")
        var status: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("type")
        val type: String,
        var isGarageOnline: Boolean = true
) : Parcelable {

    /**
     * The write order must match the read order in createFromParcel exactly. The Boolean is
     * written as the Int 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(isAssignTomorrow)
        parcel.writeInt(status)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeInt(if (isGarageOnline) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RoasterModel> {
        /**
         * The fields are read back in the order they were written, and the last Int becomes true
         * when it is not 0. The non-null assertions throw if name or type comes back null.
         */
        override fun createFromParcel(parcel: Parcel): RoasterModel {
            return RoasterModel(
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<RoasterModel?> {
            return arrayOfNulls(size)
        }
    }
}
