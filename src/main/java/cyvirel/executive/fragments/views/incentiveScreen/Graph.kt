/*
 * Holds one progress row's data, read by Gson from the annotated JSON keys. IncentiveScreenAdapter
 * shows its heading, subtitles and both values.
 */
package cyvirel.executive.fragments.views.incentiveScreen

import com.google.gson.annotations.SerializedName

data class Graph(
    @SerializedName("heading") val heading: String,

    @SerializedName("subheading") val subheading: String,

    @SerializedName("subtitle1") val subtitle1: String,

    @SerializedName("subtitle2") val subtitle2: String,

    @SerializedName("val1") val val1: Double,

    @SerializedName("val2") val val2: Double
)
