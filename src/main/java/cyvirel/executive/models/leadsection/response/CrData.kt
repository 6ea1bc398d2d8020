package cyvirel.executive.models.leadsection.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * A CR (or cluster) of the CR and cluster pickers. type is the query key its id filters by, and
 * count the number shown beside it; isChecked is the picker row's checkbox.
 */
@Parcelize
data class CrData(
    @SerializedName("id")
    var crId: String? = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("type")
    var type: String? = "",
    @SerializedName("count")
    var count: String? = "",
    @SerializedName("cluster_details")
    var cluster_details: String? = "",
    var isChecked: Boolean = false
) : Parcelable
