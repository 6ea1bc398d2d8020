/*
 * Pairs a payment type with its mode, serialized by Gson as "type" and "mode".
 */
package cyvirel.executive.models.orders.addPaymentModes

import com.google.gson.annotations.SerializedName

data class PaymentModeModel(
        @SerializedName("type")
        val type: String,

        @SerializedName("mode")
        val mode: String
)
