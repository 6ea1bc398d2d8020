/*
 * Holds a car's spec list, sump capacity and tyre size, read by Gson from JSON and passed between
 * Android components as a Parcelable. Parcel has no built-in null marker for ints or nested
 * parcelables. So writeToParcel puts an int flag before id, before the list and before each list
 * element, and the Parcel constructor reads those flags back in the same order. Any change to one
 * side must be made to the other, or later fields will be read from the wrong offsets.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CarSpectModel(

    @SerializedName("id")
    var id: Int?,

    @SerializedName("spects")
    var spects: List<Spect?>?,

    @SerializedName("sump_capacity")
    var sumpCapacity: String?,

    @SerializedName("tyre_size")
    var tyreSize: String?,
): Parcelable {
    // Each nullable value is preceded by a presence flag (0 = null)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else {
            // The size is read only when the list flag was 1. It sets the loop count and the
            // list's initial capacity.
            val size = parcel.readInt()
            val list = ArrayList<Spect?>(size)
            for (i in 0 until size) {
                // Each element has its own flag, so null entries keep their positions in the list.
                list.add(if (parcel.readInt() == 0) null else Spect.CREATOR.createFromParcel(parcel))
            }
            list
        },
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copied to a local because a var property cannot be smart-cast after the null check.
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        val spects = this.spects
        if (spects == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For spects = [a, null] this writes 1, 2, 1, then a's fields, then 0.
            parcel.writeInt(spects.size)
            for (spect in spects) {
                if (spect == null) {
                    parcel.writeInt(0)
                    continue
                }
                parcel.writeInt(1)
                spect.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(sumpCapacity)
        parcel.writeString(tyreSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarSpectModel> {
        override fun createFromParcel(parcel: Parcel): CarSpectModel {
            return CarSpectModel(parcel)
        }

        override fun newArray(size: Int): Array<CarSpectModel?> {
            return arrayOfNulls(size)
        }
    }
}
