/*
 * Holds one previous car of a customer as parsed by Gson, plus a `checked` flag that
 * PreviousCarAdapter reads to set the row's radio button.
 */
package cyvirel.executive.fragments.views.createlead

import com.google.gson.annotations.SerializedName

/**
 * `checked` is the only mutable property, so selection can change without rebuilding the entry;
 * `amcText` may be null or empty, which hides its label.
 */
data class GetPreviousCarModel(
    @SerializedName("car_tbl")
    val carTbl: CarTbl,
    @SerializedName("id")
    val id: Int,
    var checked: Boolean = false,
    @SerializedName("registration_no")
    val registrationNo: String,
    @SerializedName("amc_text")
    val amcText: String?="",
)
