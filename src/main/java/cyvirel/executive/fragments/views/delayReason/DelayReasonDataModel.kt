/*
 * Holds one delay status entry that Gson fills from the status, id and status_enable JSON keys.
 */
package cyvirel.executive.fragments.views.delayReason

import com.google.gson.annotations.SerializedName

data class DelayReasonDataModel(
        @field:SerializedName("status")
        val status: String,
        @field:SerializedName("id")
        val id: Int,
        @field:SerializedName("status_enable")
        val statusEnable : Int
) {

}
