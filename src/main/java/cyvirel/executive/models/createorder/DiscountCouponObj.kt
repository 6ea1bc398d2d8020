/*
 * Holds one coupon, with an optional id, code and percentage, that Gson fills from JSON and
 * Android passes between components by hand-written parcelling. writeToParcel and createFromParcel
 * must keep the same field order, and each nullable number is preceded by a 0/1 presence flag.
 * compareTo gives the sort order of coupon lists.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A discount coupon of the coupon list, or the one applied to an order.
 */
data class DiscountCouponObj(
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("code")
    val code: String? = "",
    @SerializedName("percentage")
    val percentage: Double? = 0.0
) : Parcelable, Comparable<DiscountCouponObj> {

    /**
     * Orders by code ignoring case, a null code as "", the same order as the coupon rows of the
     * common filter list.
     */
    override fun compareTo(other: DiscountCouponObj): Int {
        // Example: codes "save10" and null compare as "save10" against "", so the coupon with no
        // code sorts first, while "ABC" and "abc" compare as equal.
        return (code ?: "").lowercase().compareTo((other.code ?: "").lowercase())
    }

    /**
     * createFromParcel reads the id flag and id, the code, then the percentage flag and value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable Long has no parcel form of its own, so 0 marks null and 1 marks a long that
        // follows. Reading the long without its flag would shift every later field.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(code)
        if (percentage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(percentage)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiscountCouponObj> {
        override fun createFromParcel(parcel: Parcel): DiscountCouponObj {
            return DiscountCouponObj(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<DiscountCouponObj?> {
            return arrayOfNulls(size)
        }
    }
}
