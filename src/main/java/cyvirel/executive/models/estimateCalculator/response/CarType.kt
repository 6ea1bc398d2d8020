/*
 * Maps the car type object nested in CarDetailResponse.
 */
package cyvirel.executive.models.estimateCalculator.response

import com.google.gson.annotations.SerializedName

/**
 * Any? fields receive whatever type Gson reads: String, Double, map or list.
 */
data class CarType(
    @SerializedName("created_at")
    var createdAt: Any?,
    @SerializedName("icon")
    var icon: Any?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("updated_at")
    var updatedAt: Any?
)
