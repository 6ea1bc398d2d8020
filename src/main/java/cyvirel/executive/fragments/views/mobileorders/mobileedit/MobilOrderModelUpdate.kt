package cyvirel.executive.fragments.views.mobileorders.mobileedit

import com.google.gson.annotations.SerializedName
import cyvirel.executive.fragments.views.mobileorders.OrderItem

/**
 * The body that updates a Mobil order: the order and the full list of its items as edited.
 */
data class MobilOrderModelUpdate(
    @SerializedName("order_id")
    var orderId: String? = null,
    @SerializedName("items_to_be_ordered")
    var items_to_be_ordered: List<OrderItem>? = null
)
