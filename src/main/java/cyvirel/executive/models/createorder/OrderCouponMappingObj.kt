/*
 * Links an order id to an optional nested DiscountCouponObj, and lets the pair be sent through an
 * Android Parcel. The nested object is written inline by its own writeToParcel, so its data sits
 * in the same parcel between this object's fields. createFromParcel reads everything back by
 * position and hands the nested part to DiscountCouponObj.CREATOR.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderCouponMappingObj(
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("discount_coupon_obj")
    val discountCouponObj: DiscountCouponObj? = null,
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("order_id")
    val orderId: String? = "",
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        // Nullable values are written as a presence flag followed by the value
        val discountCouponObj = this.discountCouponObj
        // A coupon present writes flag 1 and then all of its own fields in place, so the id flag
        // comes only after the nested bytes.
        if (discountCouponObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            discountCouponObj.writeToParcel(parcel, flags)
        }
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(orderId)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderCouponMappingObj> {
        override fun createFromParcel(parcel: Parcel): OrderCouponMappingObj {
            // The second argument calls DiscountCouponObj.CREATOR only when the flag is non-zero;
            // that call must consume exactly what the nested writeToParcel wrote, or the id flag
            // and the later strings are misread.
            return OrderCouponMappingObj(
                parcel.readString(),
                if (parcel.readInt() == 0) null else DiscountCouponObj.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Used when a Parcel reads a typed array; every slot starts as null.
         */
        override fun newArray(size: Int): Array<OrderCouponMappingObj?> {
            return arrayOfNulls(size)
        }
    }
}
