/*
 * Carries the payment totals as the server's strings, defaulting to "0.0", so a missing amount
 * still parses as a number. The five strings are parcelled in declaration order. The nullable
 * is_luxury follows them as a presence flag and then its value, and the secondary constructor
 * reads everything back in that exact sequence.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

/**
 * The order side of a payment listing: its totals and payment status. Amounts are strings as the
 * server sends them.
 */
data class PaymentOrderModel(
    val order_id: String? = "",
    val payment_status: String? = "",
    val total_amount: String? = "0.0",
    val total_paid: String? = "0.0",
    val total_due: String? = "0.0",
    val is_luxury: Int? = 0
) : Parcelable {
    /**
     * The last argument reads the flag first. A 0 rebuilds null, and anything else is followed by
     * the stored value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(order_id)
        parcel.writeString(payment_status)
        parcel.writeString(total_amount)
        parcel.writeString(total_paid)
        parcel.writeString(total_due)
        // is_luxury is a val, so it smart-casts after the null check without a local copy. For
        // example, 1 is written as 1 then 1, and null is written as a single 0.
        if (is_luxury == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(is_luxury)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentOrderModel> {
        override fun createFromParcel(parcel: Parcel): PaymentOrderModel {
            return PaymentOrderModel(parcel)
        }

        override fun newArray(size: Int): Array<PaymentOrderModel?> {
            return arrayOfNulls(size)
        }
    }
}
