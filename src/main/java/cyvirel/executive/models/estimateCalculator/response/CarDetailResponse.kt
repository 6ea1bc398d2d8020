/*
 * Maps one car detail JSON response, nesting Brand, CarType and Model objects beside their numeric
 * ids.
 */
package cyvirel.executive.models.estimateCalculator.response

import com.google.gson.annotations.SerializedName

/**
 * brand_id, model_id and type_id are Int while the nested objects' id fields are Long; timestamps
 * stay raw Strings.
 */
data class CarDetailResponse(
    @SerializedName("brand")
    var brand: Brand?,
    @SerializedName("brand_id")
    var brandId: Int?,
    @SerializedName("car_type")
    var carType: CarType?,
    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("model")
    var model: Model?,
    @SerializedName("model_id")
    var modelId: Int?,
    @SerializedName("score")
    var score: Int?,
    @SerializedName("status")
    var status: Int?,
    @SerializedName("type_id")
    var typeId: Int?,
    @SerializedName("updated_at")
    var updatedAt: String?
)
