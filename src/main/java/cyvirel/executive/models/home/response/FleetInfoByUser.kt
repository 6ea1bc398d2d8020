/*
 * Describes one user's fleet record, which Gson reads from JSON with snake_case keys and Room
 * stores in the fleet_info_by_user table.
 */
package cyvirel.executive.models.home.response

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Room generates id when it is null on insert. The no field has no JSON key and is set to 1 only
 * when the Kotlin constructor runs.
 */
@Entity(tableName = "fleet_info_by_user")
data class FleetInfoByUser(
    val no: Int = 1,
    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    val id: Long?,
    @SerializedName("fleet_deal_id")
    val fleetDealId: Int?,
    @SerializedName("fleet_type")
    val fleetType: Int?,
    @SerializedName("general_car")
    val generalCar: Int?,
    @SerializedName("location")
    val location: String?,
    @SerializedName("location_id")
    val locationId: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("preventive_car")
    val preventiveCar: Int?
)
