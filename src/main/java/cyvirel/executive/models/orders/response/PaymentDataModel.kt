/*
 * Carries a payment summary (discount, Razorpay flag, status, QR code, the related order and a
 * list of payment entries) and writes it to a Parcel by hand. The Parcel constructor reads the
 * values back in the same order that writeToParcel writes them. The nullable order and list are
 * each preceded by a 0/1 flag.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

data class PaymentDataModel(
    val discount_amount: Double,
    val is_razorpay : Boolean= false,
    val payment_status : String,
    val payment_qr_code : String,
    val order: PaymentOrderModel?,
    val payment: List<PaymentListingModel>?
) : Parcelable {
    /**
     * The status and QR-code strings are forced non-null with !!, so a parcel holding null for
     * either throws while being read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readInt()!=0,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else PaymentOrderModel.CREATOR.createFromParcel(parcel),
        // size-prefixed list, matching writeToParcel
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            ArrayList<PaymentListingModel>(size).apply {
                repeat(size) { add(PaymentListingModel.CREATOR.createFromParcel(parcel)) }
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(discount_amount)
        // The boolean is stored as an int, and the reader treats any non-zero value as true.
        parcel.writeInt(if (is_razorpay) 1 else 0)
        parcel.writeString(payment_status)
        parcel.writeString(payment_qr_code)
        if (order == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            order.writeToParcel(parcel, flags)
        }
        if (payment == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For example, two entries write 1, then 2, then two PaymentListingModel blocks, which
            // the reader rebuilds by repeating the read twice.
            parcel.writeInt(payment.size)
            payment.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentDataModel> {
        override fun createFromParcel(parcel: Parcel): PaymentDataModel {
            return PaymentDataModel(parcel)
        }

        override fun newArray(size: Int): Array<PaymentDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
