package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * A package or service removed from an estimate or job card, with the reason chosen for it. A
 * removed package is sent with gm_num "0".
 */
data class EstimateRemoveItems(
        @SerializedName("order_id")
        var order_id: String? = "",
        @SerializedName("package_id")
        var package_id: Int? = 0,
        @SerializedName("gm_num")
        var gm_num: String? = "",
        @SerializedName("reason_id")
        var reason_id: String? = "",
        @SerializedName("price")
        var price: String? = ""
)
