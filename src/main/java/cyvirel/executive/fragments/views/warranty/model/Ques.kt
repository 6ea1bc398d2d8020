/*
 * A titled group of questions, with a second title and an icon string, whose data list holds the
 * questions.
 */
package cyvirel.executive.fragments.views.warranty.model

import com.google.gson.annotations.SerializedName

data class Ques(
    @SerializedName("title")
    val title: String? = "",

    @SerializedName("v_title")
    val v_title: String? = "",

    @SerializedName("sys_icon")
    val sys_icon: String? = "",

    @SerializedName("data")
    val data: List<Que>
)
