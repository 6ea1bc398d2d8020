/*
 * Holds one payment transaction, filled from JSON through Gson's SerializedName keys and made
 * Parcelable by hand so it can pass between Android components. The Parcel constructor must read
 * fields in the same order that writeToParcel writes them. First come the nine strings in
 * declaration order. Then each of the two nested objects is preceded by an int flag: 0 for null,
 * or 1 followed by that object's own parcel data. Android rebuilds instances through the CREATOR
 * companion.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.lead.User
import cyvirel.executive.models.orders.GarageModel
import kotlinx.parcelize.parcelableCreator

data class Payment(

    @SerializedName("order_id")
    var orderId :String? = "",
    @SerializedName("gm_transaction_id")
    var gmTransactionId :String? = "",
    @SerializedName("transaction_amount")
    var transactionAmount :String? = "",
    @SerializedName("transaction_id")
    var transactionId :String? = "",
    @SerializedName("bank_transaction_id")
    var bankTransactionId :String? = "",
    @SerializedName("transaction_status")
    var transactionStatus : String? = "",
    @SerializedName("type")
    var type :String? = "",
    @SerializedName("channel")
    var channel :String? = "",
    @SerializedName("created_at")
    var createdAt :String? = "",
    @SerializedName("collected_by_gomech")
    var collectedByGomech :User?,
    @SerializedName("collected_by_garage")
    var collectedByGarage :GarageModel?,
) : Parcelable {
    /**
     * Any field added, removed or reordered here without the same change in writeToParcel shifts
     * every later read. A flag of 0 yields null and reads nothing more for that object. A flag of
     * 1 hands the parcel to that type's creator, here obtained for GarageModel through the
     * parcelize helper.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else User.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcelableCreator<GarageModel>().createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(gmTransactionId)
        parcel.writeString(transactionAmount)
        parcel.writeString(transactionId)
        parcel.writeString(bankTransactionId)
        parcel.writeString(transactionStatus)
        parcel.writeString(type)
        parcel.writeString(channel)
        parcel.writeString(createdAt)
        // The 0/1 marker lets the reader tell a missing collector from a present one, and the
        // User's own data follows directly after the 1.
        if (collectedByGomech == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            collectedByGomech!!.writeToParcel(parcel, flags)
        }
        // Same flag scheme for the garage. Because it is written last, the constructor must also
        // read it last.
        if (collectedByGarage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            collectedByGarage!!.writeToParcel(parcel, flags)
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this companion as the class's CREATOR; newArray returns a null-filled array of
     * the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Payment> {
        override fun createFromParcel(parcel: Parcel): Payment {
            return Payment(parcel)
        }

        override fun newArray(size: Int): Array<Payment?> {
            return arrayOfNulls(size)
        }
    }

}
