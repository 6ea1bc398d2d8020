/*
 * Holds a fleet record that Gson fills from JSON, that Room stores in fleet_details with its id in
 * the column garageId, and that Android parcels by hand. The parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, with the two nullable ints behind presence
 * flags. compareTo gives a case-insensitive sort by name.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * A fleet (business customer) as the fleet list returns it. fleetType 1 is a retail fleet, any
 * other value a business one.
 */
@Entity(tableName = "fleet_details")
data class FleetDetails(
    @PrimaryKey
    @ColumnInfo(name = "garageId")
    @SerializedName("id")
    var id: Long = 0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("fleet_type")
    var fleetType: Int? = 0,
    @SerializedName("location")
    var location: String? = "",
    @SerializedName("location_id")
    var locationId: Int? = 0,
    @SerializedName("primary_contact_number")
    var primaryContactNumber: String? = ""
) : Parcelable, Comparable<FleetDetails> {

    /**
     * A null name read from the parcel becomes "" because name is not nullable. The id is a plain
     * long with no flag because it can never be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()
    )

    // Nullable numbers are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        // Copying each nullable field to a local allows the smart cast that writeInt needs.
        // Example: fleetType null and locationId 7 write 0, then the location, then 1 and 7.
        val fleetType = this.fleetType
        if (fleetType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fleetType)
        }
        parcel.writeString(location)
        val locationId = this.locationId
        if (locationId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(locationId)
        }
        parcel.writeString(primaryContactNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Sorts by name ignoring case.
     */
    override fun compareTo(other: FleetDetails): Int {
        // Lowercasing with the default locale makes "Alpha" and "alpha" compare as equal, so the
        // order depends on the device locale.
        return name.lowercase(Locale.getDefault()).compareTo(other.name.lowercase(Locale.getDefault()))
    }

    companion object CREATOR : Parcelable.Creator<FleetDetails> {
        override fun createFromParcel(parcel: Parcel): FleetDetails {
            return FleetDetails(parcel)
        }

        override fun newArray(size: Int): Array<FleetDetails?> {
            return arrayOfNulls(size)
        }
    }
}
