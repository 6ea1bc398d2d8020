/*
 * A video entry with title, thumbnail, full url and a separate url_id, all optional strings
 * defaulting to empty.
 */
package cyvirel.executive.fragments.views.warranty.model

import com.google.gson.annotations.SerializedName

data class Videos(
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("thumbnail")
    val thumbnail: String? = "",
    @SerializedName("url")
    val url: String? = "",
    @SerializedName("url_id")
    val urlId: String? = "",
)
