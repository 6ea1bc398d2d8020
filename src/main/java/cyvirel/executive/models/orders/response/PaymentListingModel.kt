/*
 * Holds one payment record from the orders response and turns it into an Android Parcel and back,
 * so it can be passed between components. writeToParcel writes the fields in declaration order,
 * and the Parcel constructor, called through CREATOR, reads them back in that same order. Strings
 * are written as they are, while nullable Int and Long values and the nested models each get a 0/1
 * flag first. Any change to a field's position or type must be made in both places at once, or
 * every later field is read from the wrong bytes.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

/**
 * order_detail is the only property without a default, so every caller must pass it, even if only
 * as null. The String property orderDetail is a separate field and is written separately.
 */
data class PaymentListingModel(
    val bank_name: String? = "",
    val bank_transaction_id: String? = "",
    val channel: Int? = 0,
    val created_at: String? = "",
    val currency: String? = "",
    val gateway_checksum: String? = "",
    val gateway_name: String? = "",
    val gateway_response_code: String? = "",
    val gateway_response_message: String? = "",
    val gm_transaction_id: String? = "",
    val id: Long? = 0,
    val merchant_id: String? = "",
    val orderDetail: String? = "",
    val order_detail: PaymentOrderModel?,
    val collected_by_gomech: PaymentOrderCollectedByGomecModel? = null,
    val collected_by_garage: PaymentOrderCollectedByGomecModel? = null,
    val order_id: String? = "",
    val pay_for: String? = "",
    val payment_mode: String? = "",
    val payment_type: String? = "",
    val remark: String? = "",
    val source: String? = "",
    val transaction_amount: String? = "0.0",
    val amount_refunded: String? = "0.0",
    val transaction_date: String? = "",
    val transaction_id: String? = "",
    val transaction_status: String? = "",
    val type: Int? = 0,
    val payment_method_used: String? = "",
    val updated_at: String? = ""
) : Parcelable {
    // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else PaymentOrderModel.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else PaymentOrderCollectedByGomecModel.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else PaymentOrderCollectedByGomecModel.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * The writes must match the constructor's reads one for one. For example, channel = 5 writes
     * the ints 1 and then 5, while a null channel writes only 0, so the reader skips its second
     * readInt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bank_name)
        parcel.writeString(bank_transaction_id)
        if (channel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(channel)
        }
        parcel.writeString(created_at)
        parcel.writeString(currency)
        parcel.writeString(gateway_checksum)
        parcel.writeString(gateway_name)
        parcel.writeString(gateway_response_code)
        parcel.writeString(gateway_response_message)
        parcel.writeString(gm_transaction_id)
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(merchant_id)
        parcel.writeString(orderDetail)
        if (order_detail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested model writes its fields straight into this parcel, so its own reader must
            // take exactly what it wrote, or the collected_by_gomech flag that follows is read
            // from the wrong place.
            order_detail.writeToParcel(parcel, flags)
        }
        if (collected_by_gomech == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            collected_by_gomech.writeToParcel(parcel, flags)
        }
        // collected_by_gomech and collected_by_garage share one type and are told apart only by
        // their position in the parcel.
        if (collected_by_garage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            collected_by_garage.writeToParcel(parcel, flags)
        }
        parcel.writeString(order_id)
        parcel.writeString(pay_for)
        parcel.writeString(payment_mode)
        parcel.writeString(payment_type)
        parcel.writeString(remark)
        parcel.writeString(source)
        // Amounts are kept as strings and are not parsed here, and a null string comes back as
        // null through readString.
        parcel.writeString(transaction_amount)
        parcel.writeString(amount_refunded)
        parcel.writeString(transaction_date)
        parcel.writeString(transaction_id)
        parcel.writeString(transaction_status)
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }
        parcel.writeString(payment_method_used)
        parcel.writeString(updated_at)
    }

    /**
     * Returning 0 declares that the flattened form holds no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentListingModel> {
            override fun createFromParcel(parcel: Parcel): PaymentListingModel {
                return PaymentListingModel(parcel)
            }

            // Returns an array of the requested size with every slot null, ready to be filled with
            // unparcelled items.
            override fun newArray(size: Int): Array<PaymentListingModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
