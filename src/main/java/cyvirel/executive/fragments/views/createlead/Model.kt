/*
 * Carries a car model's name, build year and image path, which PreviousCarAdapter loads as the row
 * picture.
 */
package cyvirel.executive.fragments.views.createlead

import com.google.gson.annotations.SerializedName

data class Model(
    @SerializedName("image_path")
    val imagePath: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("year_of_manufacture")
    val yearOfManufacture: String
)
