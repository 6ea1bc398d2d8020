/*
 * Carries an order's estimate item lists for a request body under snake-case Gson keys; every
 * field is nullable and defaults to an empty string or list.
 */
package cyvirel.executive.models.orders.estimate

import com.google.gson.annotations.SerializedName

data class EstimateItemsAddedDeletedRequest(
    @SerializedName("order_id") var order_id: String? = "",
    @SerializedName("channel") var channel: String? = "",
    @SerializedName("version") var version: String? = "",
    @SerializedName("is_garage") var is_garage: String? = "",
    @SerializedName("gst_estimate_items") var gst_estimate_items: List<ServiceModel>? = listOf(),
    @SerializedName("deleted_items") var deleted_items: List<ServiceModel>? = listOf(),
    @SerializedName("added_items") var added_items: List<ServiceModel>? = listOf(),
) {
    fun setIsGarage(value: String){
        this.is_garage = value
    }

    /**
     * Replaces only gst_estimate_items; deleted_items and added_items keep whatever lists they
     * already hold.
     */
    fun setEstimateBill(value: List<ServiceModel>){
        this.gst_estimate_items = value
    }
}
