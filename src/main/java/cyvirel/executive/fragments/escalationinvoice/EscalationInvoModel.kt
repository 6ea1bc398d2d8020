/*
 * Gson model for an escalation order list: a count and the orders.
 */
package cyvirel.executive.fragments.escalationinvoice

import com.google.gson.annotations.SerializedName

data class EscalationInvoModel(
    @SerializedName("count")
        val count: Int,
    @SerializedName("orders")
        val orders: List<Order>
) {
}
