/*
 * Gson-mapped car model record read by the NPS list rows. Its keys are matched case-sensitively,
 * so segment binds only to the capitalised JSON key "Segment".
 */
package cyvirel.executive.fragments.views.nps

import com.google.gson.annotations.SerializedName

data class Model(
    @SerializedName("compare_name") val compareName: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("default_tyre_values") val defaultTyreValues: DefaultTyreValues,
    @SerializedName("image_path") val imagePath: String,
    @SerializedName("name") val name: String,
    @SerializedName("Segment") val segment: String,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("year_of_manufacture") val yearOfManufacture: String

)
