/*
 * Describes a cart's costs, coupons, payments and selected services and packages, read from JSON
 * by Gson and passed between Android components as a Parcelable.
 */
package cyvirel.executive.models.orders

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.orders.response.SelectedServiceModel
import kotlinx.parcelize.Parcelize

/**
 * Each list and each item in it may be null, so readers must check both; the JSON key "package"
 * maps to packageX because package is a Kotlin keyword.
 */
@Parcelize
data class CartModelData(
    @SerializedName("customer_coupon_amt") var customerCouponAmt:Int? = 0,
    @SerializedName("lead_coupon") var leadCoupon: CustomerCoupon? = CustomerCoupon(),
    @SerializedName("order_coupon") var orderCoupon: CustomerCoupon? = CustomerCoupon(),
    @SerializedName("package_cost") var packageCost:Double? = 0.0,
    @SerializedName("package") var packageX:List<SelectedServiceModel?>? = emptyList(),
    @SerializedName("payments") var payments: List<PaymentModel?>? = emptyList(),
    @SerializedName("service") var service: List<SelectedServiceModel?>? = emptyList(),
    @SerializedName("service_cost") var serviceCost:Int? = 0
):Parcelable
