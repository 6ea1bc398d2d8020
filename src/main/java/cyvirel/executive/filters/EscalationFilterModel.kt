/*
 * Holds the escalation filter selections (garage, status and city id strings plus a follow-up
 * from/to date pair) as a Parcelable, with every field defaulting to an empty string.
 */
package cyvirel.executive.filters

import android.os.Parcel
import android.os.Parcelable

data class EscalationFilterModel(
    var selectedGarageIds: String = "",
    var selectedStatusIds: String = "",
    var selectedCityIds: String = "",
    var followUpFromDate: String = "",
    var followUpToDate: String = "",
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EscalationFilterModel> {
            override fun createFromParcel(parcel: Parcel): EscalationFilterModel {
                // Each readString is asserted non-null, which holds for parcels made by
                // writeToParcel because it only writes non-null String fields.
                return EscalationFilterModel(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<EscalationFilterModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Fields are written in the same order createFromParcel passes them to the constructor;
     * reordering one side without the other swaps values between fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(selectedGarageIds)
        parcel.writeString(selectedStatusIds)
        parcel.writeString(selectedCityIds)
        parcel.writeString(followUpFromDate)
        parcel.writeString(followUpToDate)
    }
}
