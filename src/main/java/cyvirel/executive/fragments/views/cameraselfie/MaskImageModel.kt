/*
 * Holds one Gson-mapped record that pairs a logo label and point with a mask label and point, plus
 * an optional image path.
 */
package cyvirel.executive.fragments.views.cameraselfie

import com.google.gson.annotations.SerializedName

data class MaskImageModel(
    @SerializedName("logo_label")
    val logo_label: String,
    @SerializedName("mask_label")
    val mask_label: String,
    @SerializedName("mask_point")
    val mask_point: Int,
    @SerializedName("logo_point")
    val logo_point: Int? = 0,
    @SerializedName("cr_img_path")
    val cr_img_path: String? = ""
)
