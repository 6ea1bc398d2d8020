/*
 * Holds a vehicle lookup response as read by Gson: its id, rc number, request and response
 * timestamps, response code and message, transaction status and a nested Result. Its Parcel code
 * is generated by @Parcelize.
 */
package cyvirel.executive.models.orders.jobcard

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CarInfo(
    @SerializedName("env")
    val env: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("rc_number")
    val rcNumber: String,
    @SerializedName("request_timestamp")
    val requestTimestamp: String,
    @SerializedName("response_code")
    val responseCode: String,
    @SerializedName("response_msg")
    val responseMsg: String,
    @SerializedName("response_timestamp")
    val responseTimestamp: String,
    @SerializedName("result")
    val result: Result,
    @SerializedName("transaction_status")
    val transactionStatus: Int
) : Parcelable
