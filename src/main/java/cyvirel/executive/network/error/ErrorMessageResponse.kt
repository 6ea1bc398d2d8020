package cyvirel.executive.network.error

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.JsonClass

/**
 * Error body with a message and the error code the callers report:
 * {"errorMessage": "...", "errorCode": 400}.
 */
@JsonClass(generateAdapter = true)
data class ErrorMessageResponse(
    @SerializedName("errorMessage")
    val errorMessage: String?,
    @SerializedName("errorCode")
    val errorCode: Int
)

class ErrorMessageResponseJsonAdapter :
    ErrorBodyJsonAdapter<ErrorMessageResponse>(ErrorMessageResponse::class.java, "errorCode")
