package cyvirel.executive.models.orders.estimate

import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.orders.response.EstimateRemoveItems

/**
 * The property rejected_warranty is sent under the key "rejected_warranty_items". is_miles_removed
 * defaults to 0; every other field defaults to empty, except gst_items, which only the insurance
 * bill requests set.
 */
data class SaveEstimateRequest(
        @SerializedName("order_id")
        var order_id:String?="",
        @SerializedName("channel")
        var channel:String?="",
        @SerializedName("version")
        var version:String?="",
        @SerializedName("is_garage")
        var is_garage:String?="",
        @SerializedName("is_miles_removed")
        var is_miles_removed:Int?=0,
        @SerializedName("estimate_created_from")
        var estimate_created_from :String?="",
        @SerializedName("gst_bill_items")
        var gst_bill_items: List<ServiceModel?>? = listOf(),

        @SerializedName("gst_estimate_items")
        var gst_estimate_items: List<ServiceModel?>? = listOf(),

        @SerializedName("added_estimate_items")
        var added_estimate_items: List<ServiceModel?>? = listOf(),

        @SerializedName("rejected_warranty_items")
        var rejected_warranty: List<ServiceModel?>? = listOf(),

        @SerializedName("rejected_package_and_services_list")
        var rejected_package_and_services_list: ArrayList<EstimateRemoveItems> ? = ArrayList(),

        @SerializedName("removed_estimate_items")
        var removed_estimate_items : List<ServiceModel?>? = listOf(),

        // Insurance customer/surveyor bill lines; left null (and so not sent) for the other uses.
        @SerializedName("gst_items")
        var gst_items: List<ServiceModel?>? = null

) {
    fun setIsGarage(value: String){
        this.is_garage = value
    }

    /**
     * Writes estimate_created_from, despite the setter's name.
     */
    fun setcreateEstimateOrder(value: String){
        this.estimate_created_from = value
    }

    fun setBill(value: List<ServiceModel?>){
        this.gst_bill_items = value
    }

    /**
     * A List<ServiceModel> fits the List<ServiceModel?> field because Kotlin's List is covariant.
     */
    fun setEstimateBill(value: List<ServiceModel>){
        this.gst_estimate_items = value
    }
}
