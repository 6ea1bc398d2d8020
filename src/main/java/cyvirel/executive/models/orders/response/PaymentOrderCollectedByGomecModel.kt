/*
 * Carries two nullable strings through a parcel. writeToParcel writes id and then name, and the
 * secondary constructor, which CREATOR calls, reads them back in that same order. Swapping only
 * one side would put the name into id.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

/**
 * Who collected a payment: a Cyvirel user (collected_by_gomech) or a garage (collected_by_garage).
 */
data class PaymentOrderCollectedByGomecModel(
    val id: String? = "",
    val name: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentOrderCollectedByGomecModel> {
        override fun createFromParcel(parcel: Parcel): PaymentOrderCollectedByGomecModel {
            return PaymentOrderCollectedByGomecModel(parcel)
        }

        override fun newArray(size: Int): Array<PaymentOrderCollectedByGomecModel?> {
            return arrayOfNulls(size)
        }
    }
}
