/*
 * Holds the result of a lead-existence check, read from JSON through the Gson field names, and
 * lets it be passed between Android components as a Parcelable. writeToParcel and CREATOR must
 * handle the fields in the same order: converted, ordering_closed, then a presence flag and the
 * optional order id. Only these three constructor fields are parcelled.
 */
package cyvirel.executive.fragments.views.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.orders.response.OrderLeadBaseModel

data class CheckLeadExist(@SerializedName("converted") var converted: Boolean,
                          @SerializedName("ordering_disabled") var ordering_closed: Boolean,
                          @SerializedName("order_id") var orderId: Int?) : OrderLeadBaseModel(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are stored as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (converted) 1 else 0)
        parcel.writeInt(if (ordering_closed) 1 else 0)
        // A presence flag precedes the nullable order id
        val orderId = this.orderId
        // For example, an orderId of 42 writes 1 and then 42, while null writes only 0.
        if (orderId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(orderId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CheckLeadExist> {
            override fun createFromParcel(parcel: Parcel): CheckLeadExist {
                // The arguments are evaluated left to right, so the reads follow the write order,
                // and the id is read only when its flag is nonzero.
                return CheckLeadExist(
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt())
            }

            override fun newArray(size: Int): Array<CheckLeadExist?> {
                return arrayOfNulls(size)
            }
        }
    }
}
