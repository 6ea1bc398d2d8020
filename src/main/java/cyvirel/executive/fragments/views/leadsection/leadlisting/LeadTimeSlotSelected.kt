/*
 * Carries a selection flag and a string across a Parcel, writing the flag as an int and then the
 * string; createFromParcel reads them back in that same order.
 */
package cyvirel.executive.fragments.views.leadsection.leadlisting

import android.os.Parcel
import android.os.Parcelable

class LeadTimeSlotSelected(
    var isSelected: Boolean = false,
    var data: String = ""
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<LeadTimeSlotSelected> {
        override fun createFromParcel(parcel: Parcel): LeadTimeSlotSelected {
            return LeadTimeSlotSelected(
                parcel.readInt().equals(0).not(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<LeadTimeSlotSelected?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(data)
    }

    override fun describeContents(): Int {
        return 0
    }
}
