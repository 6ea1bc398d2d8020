/*
 * Holds the all_bucket list and a count from one JSON response.
 */
package cyvirel.executive.models.home.response

import com.google.gson.annotations.SerializedName

data class DashBoardResponseModel(
    @SerializedName("all_bucket")
    val allBucket: List<AllBucket>,
    @SerializedName("count")
    val count: Int
)
