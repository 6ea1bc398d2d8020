/*
 * Holds one car's spec data as parsed by Gson from the JSON keys shown, and flattens it into an
 * Android Parcel so it can be passed between components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, so any added field needs
 * matching changes in both.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.orders.response.Spect

data class CarSpecsList(
    @SerializedName("id")
    val id: String? = "",
    @SerializedName("spects")
    val spects: List<Spect>? = null,
    @SerializedName("sump_capacity")
    val sumpCapacity: String? = "",
    @SerializedName("tyre_size")
    val tyreSize: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Nullable list: presence flag, then size and items
        val spects = this.spects
        if (spects == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(spects.size)
            for (spect in spects) {
                // Each Spect writes its fields inline with no per-item flag, so the reader relies
                // on the size count to know how many Spect records follow.
                spect.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(sumpCapacity)
        parcel.writeString(tyreSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarSpecsList> {
        override fun createFromParcel(parcel: Parcel): CarSpecsList {
            val id = parcel.readString()
            // A flag of 0 means the list was null. A two-item list reads as 1, 2, then two Spect
            // records. An empty list reads as 1, 0 and yields an empty list, not null.
            val spects: List<Spect>? = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<Spect>(size)
                for (i in 0 until size) {
                    list.add(Spect.CREATOR.createFromParcel(parcel))
                }
                list
            }
            val sumpCapacity = parcel.readString()
            val tyreSize = parcel.readString()
            return CarSpecsList(id, spects, sumpCapacity, tyreSize)
        }

        override fun newArray(size: Int): Array<CarSpecsList?> {
            return arrayOfNulls(size)
        }
    }
}
