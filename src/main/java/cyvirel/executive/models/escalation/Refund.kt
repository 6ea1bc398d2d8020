/*
 * Holds a refund record of five strings and a nullable amount, filled by Gson and parcelled by
 * hand. The strings are written first and read back in the same order, followed by the amount
 * behind a 0/1 presence flag. All fields are var, so a caller can change them before the object is
 * parcelled.
 */
package cyvirel.executive.models.escalation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The refund payment of an escalated order: its gateway and mode, status, date, who received it
 * and the refunded amount.
 */
data class Refund(
    @SerializedName("gateway_name")
    var gateWayName: String? = "",
    @SerializedName("payment_mode")
    var paymentMode: String? = "",
    @SerializedName("refund_status")
    var refund_status: String? = "",
    @SerializedName("refund_date")
    var refundDate: String? = "",
    @SerializedName("received_by")
    var receivedBy: String? = "",
    @SerializedName("amount_refunded")
    var amount_refunded: Double? = 0.0
) : Parcelable {

    /**
     * createFromParcel reads the five strings in this order, then the amount flag and value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gateWayName)
        parcel.writeString(paymentMode)
        parcel.writeString(refund_status)
        parcel.writeString(refundDate)
        parcel.writeString(receivedBy)
        // The property is copied to a local first because a var cannot be smart-cast to non-null.
        // The local keeps the checked value for writeDouble.
        val amountRefunded = this.amount_refunded
        if (amountRefunded == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(amountRefunded)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Refund> {
        override fun createFromParcel(parcel: Parcel): Refund {
            // Example: amount_refunded 250.5 parcels as flag 1 and then 250.5, and reads back as
            // 250.5. A null amount parcels as flag 0 alone and reads back as null.
            return Refund(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<Refund?> {
            return arrayOfNulls(size)
        }
    }
}
