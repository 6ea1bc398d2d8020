/*
 * Holds the request body for an estimate calculation, which Gson serializes under the
 * @SerializedName keys. Every text field starts empty except the coupon id, which starts null.
 */
package cyvirel.executive.fragments.views.estimateCalculator

import com.google.gson.annotations.SerializedName

/**
 * The property gst_estimate_items is sent under the key "estimate_items", so its JSON key differs
 * from its Kotlin name.
 */
data class CalculateEstimateRequest(
    @SerializedName("order_id")
    var order_id: String? = "",

    @SerializedName("channel")
    var channel: String? = "",

    @SerializedName("version")
    var version: String? = "",

    @SerializedName("is_garage")
    var is_garage: String? = "",

    @SerializedName("estimate_created_from")
    var estimate_created_from: String? = "",

    @SerializedName("gst_bill_items")
    var gst_bill_items: List<CalculateEstimateModel>? = listOf(),

    @SerializedName("estimate_items")
    var gst_estimate_items: List<CalculateEstimateModel>? = listOf(),

    @SerializedName("is_pdf")
    var isPdf : String? = "",

    @SerializedName("brand")
    var brand : String? = "",

    @SerializedName("model")
    var model : String? = "",

    @SerializedName("fuel_type")
    var fuel_type : String? = "",

    @SerializedName("registration_no")
    var registration_no : String? = "",

    @SerializedName("name")
    var name : String? = "",

    @SerializedName("email")
    var email : String? = "",

    @SerializedName("mobile")
    var mobile : String? = "",

    @SerializedName("coupon_code_id")
    var coupon_code_id : String? = null
){
    fun setIsGarage(set : String){
        is_garage = set
    }

    fun setcreateEstimateOrder(set : String){
        estimate_created_from = set
    }

    fun setCoupon(set : Long?){
        // For null input, toString gives the text "null", so the field then holds that string
        // instead of staying null; an input of 42 becomes "42".
        coupon_code_id = set.toString()
    }
}
