package cyvirel.executive.network.error

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.JsonClass

/**
 * Error body of the form {"error": "..."}, the "error" field of ServerResponse.
 */
@JsonClass(generateAdapter = true)
data class SingleErrorResponse(
    @SerializedName("error")
    val errorMessage: String?
)

class SingleErrorResponseJsonAdapter :
    ErrorBodyJsonAdapter<SingleErrorResponse>(SingleErrorResponse::class.java)
