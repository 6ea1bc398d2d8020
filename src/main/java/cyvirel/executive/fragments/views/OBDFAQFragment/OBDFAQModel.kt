package cyvirel.executive.fragments.views.OBDFAQFragment

import com.google.gson.annotations.SerializedName

/**
 * One OBD question and its answer under a title. isVisible is the row's expanded state, kept on
 * the model so a recycled row shows as it was left.
 */
data class OBDFAQModel(
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("question")
    val question: String? = "",
    @SerializedName("answer")
    val answer: String? = "",
    var isVisible: Boolean? = false
)
