/*
 * Holds the remark fields of an estimate as plain strings. Gson maps each property from a JSON key
 * that contains spaces and punctuation, so the Kotlin names can be renamed freely, but each
 * SerializedName value must match the incoming key exactly.
 */
package cyvirel.executive.models.lead

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null String, and only finalAmount has a default, so Kotlin code
 * constructing this directly may leave it out but must pass every other field.
 */
data class EstimateRemarksToShow(
    @SerializedName("Applied Coupon (if/any)")
    val appliedCouponIfany: String,
    @SerializedName("Applied Go App Money (if/any)")
    val appliedGoAppMoneyIfany: String,
    @SerializedName("Brand Selected")
    val brandSelected: String,
    @SerializedName("Custom Issues (if/any)")
    val customIssuesIfany: String,
    @SerializedName("Directly distributed to CR")
    val directlyDistributedToCR: String,
    @SerializedName("Final Amount")
    val finalAmount: String = "",
    @SerializedName("Inclusions (if/any)")
    val inclusionsIfany: String,
    @SerializedName("Original Amount")
    val originalAmount: String,
    @SerializedName("Preferred Date")
    val preferredDate: String,
    @SerializedName("Preferred Time")
    val preferredTime: String,
    @SerializedName("Reg No.")
    val regNo: String,
    @SerializedName("Service Amount")
    val serviceAmount: String,
    @SerializedName("Service Count")
    val serviceCount: String,
    @SerializedName("Service Name")
    val serviceName: String,
    @SerializedName("Service Type")
    val serviceType: String,
    @SerializedName("Total Accessories Amount (if/any)")
    val totalAccessoriesAmountIfany: String,
    @SerializedName("Total Subscription Discount (if/any)")
    val totalSubscriptionDiscountIfany: String,
    @SerializedName("Miles Membership Discount")
    val milesMembershipDiscount: String
)
