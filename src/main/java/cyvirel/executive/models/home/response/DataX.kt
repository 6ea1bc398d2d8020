/*
 * Holds one named count with its type, and none of the fields is nullable.
 */
package cyvirel.executive.models.home.response

import com.google.gson.annotations.SerializedName

data class DataX(
    @SerializedName("count")
    val count: Int,
    @SerializedName("count_type")
    val countType: Int,
    @SerializedName("name")
    val name: String
)
