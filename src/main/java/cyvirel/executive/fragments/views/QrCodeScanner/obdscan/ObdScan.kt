/*
 * Immutable Gson model for the din, session_token and vin JSON keys; sessionToken is read from the
 * snake_case key.
 */
package cyvirel.executive.fragments.views.QrCodeScanner.obdscan

import com.google.gson.annotations.SerializedName

data class ObdScan(@SerializedName("din") val din: String, @SerializedName("session_token") val sessionToken: String, @SerializedName("vin") val vin: String)
