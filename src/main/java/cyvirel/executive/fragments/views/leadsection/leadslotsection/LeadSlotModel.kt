/*
 * Holds one pickup slot's assigned, batch, delayed and on-time values and its pickup start and end
 * times, mapped from JSON keys by Gson, plus a selection flag for the UI. It is made Parcelable by
 * writing the six strings and then the flag in a fixed order, and rebuilding an instance by
 * reading them back in that same order.
 */
package cyvirel.executive.fragments.views.leadsection.leadslotsection

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LeadSlotModel(
    @SerializedName("ASSIGNED") val aSSIGNED: String,
    @SerializedName("BATCH") val bATCH: String,
    @SerializedName("DELAYED") val dELAYED: String,
    @SerializedName("ON-TIME") val oNTIME: String,
    @SerializedName("pickup_start_time") val pickup_start_time: String,
    @SerializedName("pickup_end_time") val pickup_end_time: String,
    var isSelected: Boolean = false
) : Parcelable {
    /**
     * Reads must match the order in writeToParcel exactly, or values land in the wrong fields;
     * each `!!` throws if a null string was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(aSSIGNED)
        parcel.writeString(bATCH)
        parcel.writeString(dELAYED)
        parcel.writeString(oNTIME)
        parcel.writeString(pickup_start_time)
        parcel.writeString(pickup_end_time)
        // The flag is stored as an int, 1 for true and 0 for false, and read back as any non-zero
        // value meaning true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LeadSlotModel> {
        override fun createFromParcel(parcel: Parcel): LeadSlotModel {
            return LeadSlotModel(parcel)
        }

        override fun newArray(size: Int): Array<LeadSlotModel?> {
            return arrayOfNulls(size)
        }
    }

}
