/*
 * One question with its answer choices and related videos; response is mutable and stays null
 * until an answer is stored.
 */
package cyvirel.executive.fragments.views.warranty.model

import com.google.gson.annotations.SerializedName

data class Que(
    @SerializedName("que")
    val que: String? = "",
    @SerializedName("options")
    val options: List<Options>,
    @SerializedName("videos")
    val videos: List<Videos>,
    @SerializedName("response")
    var response: ResponseWarranty? = null,
)
