package cyvirel.executive.models.home.response

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * One service of the fleet service list (v1/oauth/fleet/service_all), cached in service_all.
 */
@Entity(tableName = "service_all")
data class ServiceAll(
    @PrimaryKey
    @SerializedName("id")
    var id: Long = 0,
    @SerializedName("name")
    var name: String? = ""
)
