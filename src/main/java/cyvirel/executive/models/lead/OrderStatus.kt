/*
 * Maps the JSON keys order_status and send_estimate_enabled to Ints, each defaulting to zero.
 */
package cyvirel.executive.models.lead

import com.google.gson.annotations.SerializedName

data class OrderStatus(@SerializedName("order_status") val  orderStatus:Int = 0,
                       @SerializedName("send_estimate_enabled") val  send_estimate_enabled:Int = 0)
