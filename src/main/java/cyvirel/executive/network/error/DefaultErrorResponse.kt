package cyvirel.executive.network.error

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.JsonClass

/**
 * Error body of the form {"message": "..."}.
 */
@JsonClass(generateAdapter = true)
data class DefaultErrorResponse(
    @SerializedName("message")
    val message: String?
)

class DefaultErrorResponseJsonAdapter :
    ErrorBodyJsonAdapter<DefaultErrorResponse>(DefaultErrorResponse::class.java)
