/*
 * Top level of one system's questionnaire, holding its question groups and counts. isCollapsed and
 * totalQuestionAnswered have no serialized names and, like questions_answered, can be changed
 * after parsing.
 */
package cyvirel.executive.fragments.views.warranty.model

import com.google.gson.annotations.SerializedName

data class WarrantyModel(
    @SerializedName("system")
    val system: String? = "",
    @SerializedName("ques")
    val ques: MutableList<Ques>,
    @SerializedName("sys_icon")
    val sys_icon: String? = "",

    @SerializedName("total_ques_asked")
    val total_ques_asked: Int? = 0,

    @SerializedName("questions_answered")
    var questions_answered: Int? = 0,

    var isCollapsed: Boolean = false,
    var totalQuestionAnswered: Int = 0
)
