/*
 * Holds one work-done entry mapped from JSON by Gson, where each nullable property takes the value
 * of its @SerializedName key.
 */
package cyvirel.executive.models.estimateCalculator.response

import com.google.gson.annotations.SerializedName

/**
 * is_labour is an Int here, as in Service, so both classes can be checked the same way.
 */
data class WorkDoneDetail(
    @SerializedName("created_at")
    var created_at: String?,
    @SerializedName("desc")
    var desc: String?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("is_labour")
    var is_labour: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("updated_at")
    var updated_at: String?
)
