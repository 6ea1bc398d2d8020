/*
 * Wraps a list of order id strings so it can travel in a Parcel, written and read back as a single
 * string list.
 */
package cyvirel.executive.fragments.views.bottomsheets

import android.os.Parcel
import android.os.Parcelable

data class JsonDataOrderId(val orderIdList: ArrayList<String>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(orderIdList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JsonDataOrderId> {
        override fun createFromParcel(parcel: Parcel): JsonDataOrderId {
            // Reads back the list that writeToParcel wrote, preserving its order and size.
            return JsonDataOrderId(parcel.createStringArrayList())
        }

        override fun newArray(size: Int): Array<JsonDataOrderId?> {
            return arrayOfNulls(size)
        }
    }
}
