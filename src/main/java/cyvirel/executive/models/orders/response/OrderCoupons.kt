/*
 * Links a coupon detail and coupon id to an order id, with timestamps, filled from JSON by Gson
 * and parceled by hand. writeToParcel emits the fields in declaration order, and
 * CREATOR.createFromParcel reads them back in that same order, so adding, removing or reordering a
 * field means changing both together.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderCoupons  (
    @SerializedName("coupon_detail")
    var couponDetail: CouponDetail? = null,

    @SerializedName("coupon_id")
    var couponId: Long? = 0,

    @SerializedName("created_at")
    var createdAt: String? = "",

    @SerializedName("id")
    var id: Long? = 0,

    @SerializedName("order_id")
    var orderId: String? = "",

    @SerializedName("updated_at")
    var updatedAt: String? = ""
) : Parcelable {

    // Nullable non-string values are preceded by a presence flag (0 = null, 1 = present).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copied to a local because Kotlin cannot smart-cast a mutable property to non-null.
        val detail = couponDetail
        if (detail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested detail is written inline, and createFromParcel passes the same parcel to
            // CouponDetail.CREATOR at this point.
            detail.writeToParcel(parcel, flags)
        }
        val currentCouponId = couponId
        if (currentCouponId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(currentCouponId)
        }
        // Strings need no flag here, because Parcel.writeString records null itself and readString
        // returns it.
        parcel.writeString(createdAt)
        val currentId = id
        if (currentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(currentId)
        }
        parcel.writeString(orderId)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion named CREATOR serves as the static CREATOR field that Android looks up. For
     * example, couponId 5 is written as 1 then 5L and read back as 5, while a null couponId is
     * written as 0 and read back as null.
     */
    companion object CREATOR : Parcelable.Creator<OrderCoupons> {
        override fun createFromParcel(parcel: Parcel): OrderCoupons {
            return OrderCoupons(
                if (parcel.readInt() == 0) null else CouponDetail.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OrderCoupons?> {
            return arrayOfNulls(size)
        }
    }

}
