/*
 * Holds a brand object that Gson parses from JSON, each property bound to its snake_case key.
 */
package cyvirel.executive.models.estimateCalculator.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so an absent key leaves null; is_luxury and is_popular stay raw Int
 * values.
 */
data class Brand(
    @SerializedName("compare_name")
    var compareName: String?,
    @SerializedName("icon")
    var icon: String?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("image_1")
    var image1: String?,
    @SerializedName("image_2")
    var image2: String?,
    @SerializedName("image_3")
    var image3: String?,
    @SerializedName("is_luxury")
    var isLuxury: Int?,
    @SerializedName("is_popular")
    var isPopular: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("slug_id")
    var slugId: String?,
    @SerializedName("status")
    var status: Int?
)
