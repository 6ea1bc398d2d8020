package cyvirel.executive.fragments.views.warranty.model

import com.google.gson.annotations.SerializedName

/**
 * The body that saves a warranty health card: the service it belongs to and every answered
 * system. warranty_health_card_partially_filled is true when saved for later, false on submit.
 */
data class WarrantyModelRoot(
    @SerializedName("cat_id")
    var cat_id: Int? = 0,
    @SerializedName("sub_cat_id")
    var sub_cat_id: Int? = 0,
    @SerializedName("cpm_id")
    var cpm_id: Int? = 0,
    @SerializedName("service_id")
    var service_id: String? = "",
    @SerializedName("order_id")
    var order_id: String? = "",
    @SerializedName("response_data")
    var response_data: ArrayList<WarrantyModel>? = null,
    @SerializedName("warranty_health_card_partially_filled")
    var warranty_health_card_partially_filled: Boolean = false
)
