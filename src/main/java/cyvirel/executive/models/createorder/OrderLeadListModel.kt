/*
 * Gson model that maps the lead and order JSON arrays into two lists.
 */
package cyvirel.executive.models.createorder

import com.google.gson.annotations.SerializedName

data class OrderLeadListModel(

    @SerializedName("lead")
    val lead: List<Lead>,
    @SerializedName("order")
    val order: List<Order>
)
