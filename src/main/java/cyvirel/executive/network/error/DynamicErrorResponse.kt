package cyvirel.executive.network.error

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.JsonClass

/**
 * Error body keyed by field, each with its messages: {"errors": {"email": ["..."]}}.
 */
@JsonClass(generateAdapter = true)
data class DynamicErrorResponse(
    @SerializedName("errors")
    val errors: Map<String, List<String>>?
)

class DynamicErrorResponseJsonAdapter :
    ErrorBodyJsonAdapter<DynamicErrorResponse>(DynamicErrorResponse::class.java)
