/*
 * Links a driver and a garage to a lead, filled from JSON by Gson and passed between Android
 * components as a Parcelable. Three strings are written first, then an int flag and, when present,
 * the nested Driver written inline. The parcel constructor reads the same sequence back.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LeadDriver(@SerializedName("garage_id")
                         var garage_id: String? = "",
                         @SerializedName("driver_id")
                         var driver_id: String? = "",
                         @SerializedName("lead_id")
                         var leadId: String? = "",
                         @SerializedName("driver")
                      var driver: Driver?) : Parcelable {
    /**
     * The flag is read before the Driver, so a 0 gives null without touching any further bytes.
     * Adding a field means changing this list and writeToParcel together.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Driver.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(garage_id)
        parcel.writeString(driver_id)
        parcel.writeString(leadId)
        // Nullable driver is prefixed with a presence flag
        val driver = driver
        if (driver == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            driver.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LeadDriver> {
        override fun createFromParcel(parcel: Parcel): LeadDriver {
            return LeadDriver(parcel)
        }

        override fun newArray(size: Int): Array<LeadDriver?> {
            return arrayOfNulls(size)
        }
    }

}
