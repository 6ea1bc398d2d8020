/*
 * Holds one order record that Gson reads from JSON, with car, customer, garage, contact and
 * order-status details all kept as strings.
 */
package cyvirel.executive.fragments.views.chatesc

import com.google.gson.annotations.SerializedName

data class ChatEscModel(
    @SerializedName("brand_name")
    val brandName: String,
    @SerializedName("car_reg_no")
    val carRegNo: String,
    @SerializedName("cr_name")
    val crName: String,
    @SerializedName("customer_name")
    val customerName: String,
    @SerializedName("garage_name")
    val garageName: String,
    @SerializedName("customer_phone")
    val customerPhone: String,
    @SerializedName("garage_contact")
    val garageContact: String,
    @SerializedName("model_name")
    val modelName: String,
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("order_status")
    val orderStatus: String,
    @SerializedName("previous_etd")
    val previous_etd: String,
    @SerializedName("car_details")
    val carDetails: String,
    @SerializedName("mobile")
    val mobile: String
)
