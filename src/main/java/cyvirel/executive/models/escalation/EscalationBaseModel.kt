/*
 * Base Parcelable with no fields of its own. It writes one int, 1, and its Parcel constructor
 * reads that int back, so both sides move the parcel position by the same amount.
 */
package cyvirel.executive.models.escalation

import android.os.Parcel
import android.os.Parcelable

open class EscalationBaseModel() : Parcelable {
    constructor(parcel: Parcel) : this() {
        // consumes the marker written by writeToParcel
        parcel.readInt()
    }

    /**
     * Writing anything other than exactly one int would shift where every later value in the
     * parcel is read from.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EscalationBaseModel> {
            override fun createFromParcel(parcel: Parcel): EscalationBaseModel {
                return EscalationBaseModel(parcel)
            }

            override fun newArray(size: Int): Array<EscalationBaseModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
