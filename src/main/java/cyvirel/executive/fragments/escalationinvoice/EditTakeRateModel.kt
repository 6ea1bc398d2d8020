/*
 * Holds one order's take-rate and invoice breakdown as Gson reads it from JSON, with each
 * @SerializedName mapping a snake_case key onto a camelCase property. The model has no logic of
 * its own. Labour, Material and Package are nested models that Gson builds from the matching
 * arrays and object.
 */
package cyvirel.executive.fragments.escalationinvoice

import com.google.gson.annotations.SerializedName

/**
 * The "package" key is read into packageX because package is a Kotlin keyword. Gson fills the two
 * Any fields with whatever JSON type arrives, such as a number, string, object or null.
 */
data class EditTakeRateModel(
    @SerializedName("collected_by_gom")
    val collectedByGom: Any,
    @SerializedName("collected_by_workshop")
    val collectedByWorkshop: Any,
    @SerializedName("coupon")
    val coupon: String,
    @SerializedName("customer_name")
    val customerName: String,
    @SerializedName("delivery_date")
    val deliveryDate: String,
    @SerializedName("discount_beared_by_garage")
    val discountBearedByGarage: Double,
    @SerializedName("discount_beared_by_gomech")
    val discountBearedByGomech: Double,
    @SerializedName("flat_discount")
    val flatDiscount: String,
    @SerializedName("garage_share")
    val garageShare: Double,
    @SerializedName("gom_commission")
    val gomCommission: Double,
    @SerializedName("gom_commission_after_adj_discount")
    val gomCommissionAfterAdjDiscount: Double,
    @SerializedName("gross_amount_of_order")
    val grossAmountOfOrder: Double,
    @SerializedName("itemised_discount")
    val itemisedDiscount: Double,
    @SerializedName("labour")
    val labour: List<Labour>,
    @SerializedName("materials")
    val materials: List<Material>,
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("order_remark")
    val orderRemark: String,
    @SerializedName("package")
    val packageX: Package,
    @SerializedName("paid_by_customer")
    val paidByCustomer: Double,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("registration_no")
    val registrationNo: String,
    @SerializedName("total_discount")
    val totalDiscount: Double
)
