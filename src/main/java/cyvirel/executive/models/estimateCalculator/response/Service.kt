/*
 * Holds one service record parsed from JSON by Gson, with each property bound to its JSON key
 * through @SerializedName rather than by its Kotlin name. Every property is a nullable var, so a
 * key missing from the payload leaves null and callers must null-check before use.
 */
package cyvirel.executive.models.estimateCalculator.response

import com.google.gson.annotations.SerializedName

/**
 * Only mappingId has a Kotlin name that differs from its key, "mapping_id", so renaming it is safe
 * but changing the annotation breaks parsing. Flag-like fields are typed differently: is_labour,
 * request_quote, status and tax are Int, while is_featured and is_trending are String, so
 * comparisons must match each type.
 */
data class Service(
    @SerializedName("child_service_ids")
    var child_service_ids: String?,
    @SerializedName("created_at")
    var created_at: String?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("discount")
    var discount: String?,
    @SerializedName("display")
    var display: String?,
    @SerializedName("duration")
    var duration: String?,
    @SerializedName("gm_num")
    var gm_num: String?,
    @SerializedName("hsn")
    var hsn: String?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("image_url")
    var image_url: String?,
    @SerializedName("is_featured")
    var is_featured: String?,
    @SerializedName("is_labour")
    var is_labour: Int?,
    @SerializedName("is_trending")
    var is_trending: String?,
    @SerializedName("mapping_id")
    var mappingId: String?,
    @SerializedName("material_used")
    var material_used: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("recommended_freq")
    var recommended_freq: String?,
    @SerializedName("request_quote")
    var request_quote: Int?,
    @SerializedName("retail_name")
    var retail_name: String?,
    @SerializedName("retail_service_type_id")
    var retail_service_type_id: String?,
    @SerializedName("saving_tips")
    var saving_tips: String?,
    @SerializedName("sequence_no")
    var sequence_no: String?,
    @SerializedName("service_type_id")
    var service_type_id: Int?,
    @SerializedName("services_assets")
    var services_assets: String?,
    @SerializedName("status")
    var status: Int?,
    @SerializedName("tax")
    var tax: Int?,
    @SerializedName("updated_at")
    var updated_at: String?
)
