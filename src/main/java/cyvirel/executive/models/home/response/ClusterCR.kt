package cyvirel.executive.models.home.response

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.orders.response.OrderLeadBaseModel

/**
 * A CR of the user's cluster, for the dashboard filter. isCheck is the filter row's checkbox.
 */
@Entity(tableName = "cluster_cr_list")
data class ClusterCR(
    @PrimaryKey
    @SerializedName("id")
    var id: Long = 0,
    @SerializedName("name")
    var name: String? = "",
    var isCheck: Boolean = false
) : OrderLeadBaseModel()
