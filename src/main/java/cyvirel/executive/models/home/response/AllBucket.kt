/*
 * Gson model pairing a required data list with an optional title that defaults to empty.
 */
package cyvirel.executive.models.home.response

import com.google.gson.annotations.SerializedName

data class AllBucket(
        @SerializedName("data")
        val `data`: List<DataX>,
        @SerializedName("title")
        val title: String? = ""
)
