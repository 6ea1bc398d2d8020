/*
 * Parcelable pair of an order id and a description, written to the parcel as two strings and read
 * back in the same order.
 */
package cyvirel.executive.fragments.views.bottomsheets

import android.os.Parcel
import android.os.Parcelable

data class ChatModel(val orderId: String, val description: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ChatModel> {
        override fun createFromParcel(parcel: Parcel): ChatModel {
            // The !! calls expect non-null values, which holds here because writeToParcel writes
            // only the two non-null properties.
            return ChatModel(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ChatModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // orderId is written before description, and createFromParcel reads the two strings in
        // this same order.
        parcel.writeString(orderId)
        parcel.writeString(description)
    }
}
