/*
 * Holds one named count and its type, and Gson may leave any of them null.
 */
package cyvirel.executive.models.home.response

import com.google.gson.annotations.SerializedName

data class DashboardCountModel(
    @SerializedName("count")
    var count: Int?,
    @SerializedName("count_type")
    var countType: Int?,
    @SerializedName("name")
    var name: String?) {

}
