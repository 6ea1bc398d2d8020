/*
 * Models one mobile order as Gson maps it from JSON, with its amount, city head, workshop, status,
 * timestamps, item list and garage. Parcelable is implemented by hand. writeToParcel writes the
 * fields in a fixed order and writes each OrderItem and the GarageName with their own parcel
 * methods. The Parcel constructor reads them back in exactly that order. Any field that is added
 * or moved must change on both sides together, or later reads pick up the wrong values.
 */
package cyvirel.executive.fragments.views.mobileorders

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MobilOrderModel(@SerializedName("amount")
                           val amount: Double = 0.0,
                           @SerializedName("city_head_id")
                           val cityHeadId: Int = 0,
                           @SerializedName("created_at")
                           val createdAt: String= "",
                           @SerializedName("workshop_name")
                           val workShopName: String= "",
                           @SerializedName("order_id")
                           val orderId: String,
                           @SerializedName("order_items")
                           var orderItems: List<OrderItem>,
                           @SerializedName("garage")
                           var garage: GarageName,
                           @SerializedName("status_id")
                           val statusId: Int,
                           @SerializedName("updated_at")
                           val updatedAt: String,
                           @SerializedName("workshop_id")
                           val workshopId: Int
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        arrayListOf<OrderItem>().apply {
            // The count written before the items says how many follow; for a count of 2, two
            // createFromParcel calls read two nested items before the garage is read.
            repeat(parcel.readInt()) {
                add(OrderItem.CREATOR.createFromParcel(parcel))
            }
        },
        GarageName.CREATOR.createFromParcel(parcel),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()

    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(amount)
        parcel.writeInt(cityHeadId)
        parcel.writeString(createdAt)
        parcel.writeString(workShopName)
        parcel.writeString(orderId)
        // The size has to come before the items so the reader knows how many to rebuild; an empty
        // list writes just 0.
        parcel.writeInt(orderItems.size)
        orderItems.forEach {
            it.writeToParcel(parcel,flags)
        }
        garage.writeToParcel(parcel,flags)

        parcel.writeInt(statusId)
        parcel.writeString(updatedAt)
        parcel.writeInt(workshopId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MobilOrderModel> {
        override fun createFromParcel(parcel: Parcel): MobilOrderModel {
            return MobilOrderModel(parcel)
        }

        override fun newArray(size: Int): Array<MobilOrderModel?> {
            return arrayOfNulls(size)
        }
    }
}
