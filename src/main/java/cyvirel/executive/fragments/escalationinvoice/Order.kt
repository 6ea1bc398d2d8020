/*
 * Holds one order record read from JSON by Gson, where each property is bound to its JSON key
 * through SerializedName, so renaming a property leaves parsing unchanged.
 */
package cyvirel.executive.fragments.escalationinvoice

import com.google.gson.annotations.SerializedName

/**
 * The amount and all dates stay as raw strings, so callers must parse them; remarks and cr_remark
 * may be null, and their empty-string defaults apply when Kotlin code omits them.
 */
data class Order(
    @SerializedName("city")
    val city: String,
    @SerializedName("pick_date")
    val pick_date: String,
    @SerializedName("car_and_reg_no")
    val car_and_reg_no: String,
    @SerializedName("delivery_date")
    val deliveryDate: String,
    @SerializedName("garage_name")
    val garageName: String,
    @SerializedName("formatted_delivery_date")
    val formatted_delivery_date: String,
    @SerializedName("amount")
    val amount: String,
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("region")
    val region: String,
    @SerializedName("remarks")
    val remarks: String? = "",
    @SerializedName("cr_remark")
    val cr_remark: String? = ""
)
