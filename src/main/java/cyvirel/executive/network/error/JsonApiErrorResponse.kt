package cyvirel.executive.network.error

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.JsonClass

/**
 * Error body holding a list of errors: {"errors": [{"message": "..."}]}.
 */
@JsonClass(generateAdapter = true)
data class JsonApiErrorResponse(
    @SerializedName("errors")
    val errorList: List<JsonApiError>?
) {
    data class JsonApiError(
        @SerializedName("message")
        val message: String?
    )
}

class JsonApiErrorResponseJsonAdapter :
    ErrorBodyJsonAdapter<JsonApiErrorResponse>(JsonApiErrorResponse::class.java)
