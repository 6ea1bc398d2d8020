/*
 * Carries a mobile number and an extension for an order, filled by Gson from the JSON keys
 * "mobile" and "extension", and passes between Android components as a Parcelable. The two strings
 * are written and read in the same order, mobile then extension.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CallMask(
    @SerializedName("mobile")
    val mobile: String? = "",
    @SerializedName("extension")
    val extension: String? = ""
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes, so a null field comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mobile)
        parcel.writeString(extension)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CallMask> {
        override fun createFromParcel(parcel: Parcel): CallMask {
            return CallMask(parcel)
        }

        override fun newArray(size: Int): Array<CallMask?> {
            return arrayOfNulls(size)
        }
    }
}
