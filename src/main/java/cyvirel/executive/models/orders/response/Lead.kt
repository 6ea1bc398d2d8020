/*
 * Carries one lead record tied to an order, filled from JSON by Gson through the serialized names
 * and passed between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed order, and the parcel constructor reads them back in that same order. CREATOR hands that
 * constructor to the framework. The nested Source and LeadCouponCode values are written inline,
 * each behind an int presence flag.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.lead.Source

data class Lead(@SerializedName("assign_to_call")
                var assignToCall: String? = "",
                @SerializedName("id")
                var id: String? = "",
                @SerializedName("lead_id")
                var leadId: String? = "",
                @SerializedName("order_id")
                var orderId: String? = "",
                @SerializedName("source")
                var source: Source?,
                @SerializedName("source_id")
                var sourceId: String? = "",
                @SerializedName("lead_type")
                var leadType: String? = "",
                @SerializedName("lead_coupon_code")
                var leadCoupon: LeadCouponCode?): Parcelable {
    /**
     * Reads each field in exactly the order writeToParcel writes it. A flag of 0 gives null; any
     * other value lets the nested creator consume the bytes that follow.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Source.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) LeadCouponCode.CREATOR.createFromParcel(parcel) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(assignToCall)
        parcel.writeString(id)
        parcel.writeString(leadId)
        parcel.writeString(orderId)
        // Nullable parcelables are prefixed with a presence flag
        val source = source
        if (source == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            source.writeToParcel(parcel, flags)
        }
        parcel.writeString(sourceId)
        parcel.writeString(leadType)
        val leadCoupon = leadCoupon
        if (leadCoupon == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            leadCoupon.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Lead> {
        override fun createFromParcel(parcel: Parcel): Lead = Lead(parcel)

        override fun newArray(size: Int): Array<Lead?> = arrayOfNulls(size)
    }
}
