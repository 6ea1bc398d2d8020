/*
 * Holds a code, a force-update flag, a name and an update size, parsed by Gson through the
 * snake_case SerializedName keys and passed between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order: code, forceUpdate,
 * name, updateSize.
 */
package cyvirel.executive.fragments.views.delayReason

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GaVersionInfo(
    @SerializedName("code")
    val code: Int,
    @SerializedName("force_update")
    val forceUpdate: Boolean,
    @SerializedName("name")
    val name: String,
    @SerializedName("update_size")
    val updateSize: Double
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        // The boolean is stored as an int, 1 or 0, and createFromParcel turns any nonzero value
        // back into true.
        parcel.writeInt(if (forceUpdate) 1 else 0)
        parcel.writeString(name)
        parcel.writeDouble(updateSize)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GaVersionInfo>{
            override fun createFromParcel(parcel: Parcel): GaVersionInfo {
                // Fields are read in write order; readString is asserted non-null because name is
                // a non-null String, so a null there throws.
                return GaVersionInfo(
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<GaVersionInfo?> {
                // The framework calls this when unparceling arrays, and every slot starts as null.
                return arrayOfNulls(size)
            }

        }
    }
}
