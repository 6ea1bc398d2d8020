/*
 * Holds one answer choice and its point value, read from JSON by Gson.
 */
package cyvirel.executive.fragments.views.warranty.model

import com.google.gson.annotations.SerializedName

data class Options(
    @SerializedName("option")
    val option: String? = "",
    @SerializedName("point")
    val point: Double? = 0.0
)
