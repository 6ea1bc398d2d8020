/*
 * Holds one payment transaction record that Gson parses and that Android passes between components
 * as a Parcelable. writeToParcel writes the nine strings in constructor order, then each nested
 * model as a 0/1 presence flag followed by that model's own fields. CREATOR.createFromParcel reads
 * the values back in exactly that order, so both sides must change together.
 */
package cyvirel.executive.models.orders

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * Every parameter has a default, so an empty record can be built with no arguments.
 */
data class PaymentModel(

    @SerializedName("order_id")
    val orderId: String? = "",
    @SerializedName("gm_transaction_id")
    val id: String? = "",
    @SerializedName("transaction_amount")
    val transactionAmount: String? = "",
    @SerializedName("transaction_id")
    val transactionId: String? = "",
    @SerializedName("bank_transaction_id")
    val bankTransactionId: String? = "",
    @SerializedName("transaction_status")
    val transactionStatus: String? = "",
    @SerializedName("type")
    val type: String? = "",
    @SerializedName("channel")
    val channel: String? = "",
    @SerializedName("created_at")
    val date: String? = "",
    @SerializedName("collected_by_gomech")
    val collectedByGoMech: UserDetailModel? = UserDetailModel(),
    @SerializedName("collected_by_garage")
    val collectedByGarage: GarageModel? = GarageModel()

 ):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(id)
        parcel.writeString(transactionAmount)
        parcel.writeString(transactionId)
        parcel.writeString(bankTransactionId)
        parcel.writeString(transactionStatus)
        parcel.writeString(type)
        parcel.writeString(channel)
        parcel.writeString(date)
        // A 0 flag marks a null user and the reader skips it. A 1 flag is followed by
        // UserDetailModel's own layout, which is read back through its CREATOR.
        if (collectedByGoMech==null){
            parcel.writeInt(0)
        }
        else{
            parcel.writeInt(1)
            collectedByGoMech.writeToParcel(parcel, flags)
        }
        // This uses the same flag scheme for the garage. The reader rebuilds it with
        // parcelableCreator<GarageModel>(), so GarageModel's written layout must match that
        // creator.
        if(collectedByGarage==null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            collectedByGarage.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentModel> {
        override fun createFromParcel(parcel: Parcel): PaymentModel {
            // Arguments are positional, so the nine readString calls fill orderId through date in
            // written order.
            return PaymentModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let {
                    // For example, a written 0 passes an explicit null, not the default
                    // UserDetailModel(), so a null user stays null across the round trip.
                    if (it==0) null else
                    UserDetailModel.CREATOR.createFromParcel(parcel)
                },
                parcel.readInt().let {
                    if(it==0) null else
                parcelableCreator<GarageModel>().createFromParcel(parcel)
                }
            )
        }

        /**
         * Parcel calls this to size arrays of this type, and every slot starts null.
         */
        override fun newArray(size: Int): Array<PaymentModel?> {
            return arrayOfNulls(size)
        }
    }



}
