/*
 * Holds the coupon that Gson reads from an order response and lets it travel in a parcel. Both the
 * write side and the read side are written by hand. They must list the four fields in the same
 * order and with the same encoding, because a parcel carries no field names.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The coupon applied to an order (OrderCoupons.couponDetail).
 */
data class CouponDetail(
    @SerializedName("id")
    var id: Long? = 0,

    @SerializedName("code")
    var code: String? = "",

    @SerializedName("description")
    var description: String? = "",

    @SerializedName("percentage")
    var percentage: Double? = 0.0
) : Parcelable {

    /**
     * Nullable numbers are a 0/1 presence flag followed by the value; createFromParcel reads them
     * in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is a var, so it is copied to a local before the null check, because Kotlin will not
        // smart-cast a mutable property to non-null.
        val currentId = id
        if (currentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(currentId)
        }
        // Strings need no presence flag: writeString accepts null and readString returns it.
        parcel.writeString(code)
        parcel.writeString(description)
        val currentPercentage = percentage
        if (currentPercentage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(currentPercentage)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR, because Android looks up that static field to rebuild
     * the object.
     */
    companion object CREATOR : Parcelable.Creator<CouponDetail> {
        override fun createFromParcel(parcel: Parcel): CouponDetail {
            // The reads mirror writeToParcel exactly. For example, id null and percentage 12.5 are
            // written as 0, code, description, 1, 12.5, and read back as null and 12.5.
            return CouponDetail(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<CouponDetail?> {
            return arrayOfNulls(size)
        }
    }
}
