/*
 * Holds a lead's coupon code from the JSON key "code" and parcels it as a single string, so the
 * parcel constructor and writeToParcel each touch only that one field. A null code survives the
 * round trip.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LeadCouponCode(@SerializedName("code")
                          var code: String? = "") : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LeadCouponCode> {
        override fun createFromParcel(parcel: Parcel): LeadCouponCode = LeadCouponCode(parcel)

        override fun newArray(size: Int): Array<LeadCouponCode?> = arrayOfNulls(size)
    }
}
