/*
 * Holds an order estimate as parsed from JSON, with amounts, discounts, flags, coupon details and
 * itemised line lists, and can be passed between Android components as a Parcelable. Gson matches
 * each field by its @SerializedName key rather than its property name, so slot_amount lands in
 * slotDiscount and coupon_text in couponCode. Money values stay strings such as "0.0", so callers
 * must parse them before doing arithmetic.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
class OrderEstimateResponseModel(
    @SerializedName("is_only_warranty")
    var is_only_warranty: String? = "0",

    @SerializedName("health_card_display")
    var health_card_display: String? = "",

    @SerializedName("discounted_amount")
    var discountedAmount: String? = "0.0",

    @SerializedName("ins_discounted_amount")
    var insDiscountedAmount: String? = "0.0",

    @SerializedName("cust_discounted_amount")
    var custDiscountedAmount: String? = "0.0",

    @SerializedName("slot_amount")
    var slotDiscount: String? = "0",

    @SerializedName("total_amount")
    var totalAmount: String? = "0.0",

    @SerializedName("ins_total_amount")
    var insTotalAmount: String? = "0.0",

    @SerializedName("cust_total_amount")
    var custTotalAmount: String? = "0.0",

    @SerializedName("total_discount")
    var totalDiscount: String? = "0.0",

    @SerializedName("is_amc")
    var isAmc: Boolean? = false,

    @SerializedName("order_status")
    val orderStatus: Int = 0,

    @SerializedName("flat_discount")
    var flatDiscount: String? = "0.0",

    @SerializedName("is_first_amc")
    var isFirstAMC: Boolean? = false,

    @SerializedName("amc_discount")
    var amc_discount: String? = "",

    @SerializedName("audio_remarks_url")
    var audio_remarks_url: String? = "",

    @SerializedName("total_miles_discount")
    var total_miles_discount: String? = "",

    @SerializedName("amc_text")
    var amcText: String? = "",

    @SerializedName("coupon_id")
    var couponId: Long? = 0L,

    @SerializedName("description")
    var couponDescription: String? = "",

    @SerializedName("coupon_text")
    var couponCode: String? = "",

    @SerializedName("show_health_card")
    var showHealthCard: Boolean? = false,

    @SerializedName("total_subscription_discount")
    var totalSubscriptionDiscount: String? = "0.0",

    @SerializedName("send_to_cr")
    var sendToCr: String? = "1",

    @SerializedName("gstGarageEstimateItems")
    var gstGarageEstimateItems: List<SelectedServiceModel>? = listOf(),

    @SerializedName("gstGoMechEstimateItems")
    var gstGoMechEstimateItems: List<SelectedServiceModel>? = listOf(),

    @SerializedName("bill_data")
    var customerBillData: List<SelectedServiceModel>? = listOf(),

    @SerializedName("header_badges_array")
    var header_badges_array: List<HeaderBadgesArray>? = null
) : Parcelable
