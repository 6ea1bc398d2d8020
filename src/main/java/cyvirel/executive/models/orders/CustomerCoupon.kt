/*
 * Describes one coupon's code, description, percentage and who applied it, read by Gson and passed
 * as a Parcelable.
 */
package cyvirel.executive.models.orders

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * percentage is held as a String, so arithmetic on it needs a parse first.
 */
@Parcelize
data class CustomerCoupon(
        @SerializedName("description")var description:String? = "",
        @SerializedName("applied_by")var appliedBy:String? = "",
        @SerializedName("percentage")var percentage:String? = "",
        @SerializedName("code")var code:String? = "")
    : Parcelable
