/*
 * Maps the car model object nested in CarDetailResponse.
 */
package cyvirel.executive.models.estimateCalculator.response

import com.google.gson.annotations.SerializedName

/**
 * The segment key is capitalized as "Segment", unlike the other keys, and must match the JSON
 * exactly; year_of_manufacture is kept as a String.
 */
data class Model(
    @SerializedName("compare_name")
    var compareName: String?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("image_path")
    var imagePath: String?,
    @SerializedName("is_popular")
    var isPopular: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("Segment")
    var segment: String?,
    @SerializedName("year_of_manufacture")
    var yearOfManufacture: String?
)
