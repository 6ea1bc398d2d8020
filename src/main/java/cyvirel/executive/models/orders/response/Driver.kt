/*
 * Gson fills name from the "name" key. The parcel carries only that one nullable string, so the
 * secondary constructor reads exactly what writeToParcel writes.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The driver inside a LeadDriver; only the name is shown.
 */
data class Driver(@SerializedName("name")
                  var name: String? = "") : Parcelable {
    /**
     * The CREATOR below uses this constructor, so a parcel rebuilds a Driver through it.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Driver> {
        override fun createFromParcel(parcel: Parcel): Driver = Driver(parcel)

        override fun newArray(size: Int): Array<Driver?> = arrayOfNulls(size)
    }
}
