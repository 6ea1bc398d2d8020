/*
 * Wraps one change-reason string and parcels it by hand: writeToParcel writes that single string,
 * and CREATOR rebuilds the object by reading it back.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderChangeStatus(
    @SerializedName("change_reason")
    var change_reason: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderChangeStatus> = object : Parcelable.Creator<OrderChangeStatus> {
            override fun createFromParcel(`in`: Parcel): OrderChangeStatus {
                // The !! throws a NullPointerException if the parcel holds a null string, so
                // change_reason must never be written as null.
                return OrderChangeStatus(`in`.readString()!!)
            }

            override fun newArray(size: Int): Array<OrderChangeStatus?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(change_reason)
    }
}
