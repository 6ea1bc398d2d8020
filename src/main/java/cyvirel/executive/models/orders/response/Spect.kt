/*
 * Holds one name/value pair that Gson fills and that travels in a parcel. The two strings are
 * written name first, then value, and the secondary constructor used by CREATOR reads them in that
 * order. Both stay nullable across the round trip.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * One car specification, shown as "name : value".
 */
data class Spect(
    @SerializedName("name")
    var name: String? = "",

    @SerializedName("value")
    var value: String? = ""
) : Parcelable {
    /**
     * readString returns null where null was written, so an absent name or value survives
     * unparcelling.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Spect> {
        override fun createFromParcel(parcel: Parcel): Spect {
            return Spect(parcel)
        }

        override fun newArray(size: Int): Array<Spect?> {
            return arrayOfNulls(size)
        }
    }
}
