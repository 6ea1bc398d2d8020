/*
 * Gson model of a scanned OBD device; raw_text has no annotation, so its JSON key is its property
 * name.
 */
package cyvirel.executive.fragments.views.QrCodeScanner.obdscan

import com.google.gson.annotations.SerializedName

data class LocoObdScan(
    @SerializedName("order_id")
    var order_id: String? = "",
    @SerializedName("device_id")
    var device_id: String = "",
    var raw_text: String = ""
)
