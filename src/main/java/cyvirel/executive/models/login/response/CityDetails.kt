/*
 * Represents a city record that Gson fills from JSON, Room stores in the city_info table, and
 * Android passes between components as a Parcelable. Room uses FleetDetailsConverter to store the
 * nested fleet object. The parcel constructor and writeToParcel must handle fields in the same
 * order. Cities sort by name, ignoring case.
 */
package cyvirel.executive.models.login.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import cyvirel.executive.database.converters.FleetDetailsConverter
import cyvirel.executive.models.home.response.FleetDetails
import java.util.Locale

@Entity(tableName = "city_info")
@TypeConverters(FleetDetailsConverter::class)
data class CityDetails(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "cityId")
    @field:SerializedName("id") var id: Int?,
    @field:SerializedName("cid_number") var cidNumber: String? = "",
    @field:SerializedName("city_group") var cityGroup: Int? = 0,
    @field:SerializedName("city_icon") var cityIcon: String? = "",
    @field:SerializedName("contact_number") var contactNumber: String? = "",
    @field:SerializedName("created_at") var createdAt: String? = "",
    @field:SerializedName("fleet") var fleet: FleetDetails?,
    @field:SerializedName("latitude") var latitude: String? = "",
    @field:SerializedName("longitude") var longitude: String? = "",
    @field:SerializedName("name") var name: String? = "",
    @ColumnInfo(name = "regionId")
    @field:SerializedName("region") var region: Int? = 0,
    @field:SerializedName("sequence_id") var sequenceId: Int? = 0,
    @field:SerializedName("sitemap_name") var sitemapName: String? = "",
    @field:SerializedName("updated_at") var updatedAt: String? = "",
    var isChecked: Boolean = false

) : Parcelable, Comparable<CityDetails> {

    /**
     * Reads fields in the exact order writeToParcel writes them. For each nullable Int and for
     * fleet, a leading 0 flag means null; otherwise the value follows. Reading even one field out
     * of order shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else FleetDetails.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0
    ) {
    }

    /**
     * Writes each nullable Int and the fleet as a 0/1 presence flag followed by the value, so a
     * null can be told apart from zero. Strings are written directly because writeString can
     * encode null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        parcel.writeString(cidNumber)
        if (cityGroup == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(cityGroup!!)
        }
        parcel.writeString(cityIcon)
        parcel.writeString(contactNumber)
        parcel.writeString(createdAt)
        // The fleet is written inline by its own writeToParcel, and the constructor reads it back
        // with FleetDetails.CREATOR. Both classes must agree on that nested layout.
        if (fleet == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            fleet!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(name)
        if (region == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(region!!)
        }
        if (sequenceId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(sequenceId!!)
        }
        parcel.writeString(sitemapName)
        parcel.writeString(updatedAt)
        // isChecked is written as 1 or 0 and read back as true when the value is nonzero.
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null name counts as empty text, so it sorts first. Both names are lowercased in the
     * device's default locale before comparing. For example, "Pune" and "agra" become "pune" and
     * "agra", so agra sorts first. Because of the default locale, the order can differ between
     * devices.
     */
    override fun compareTo(other: CityDetails): Int {
        return (this.name ?: "").lowercase(Locale.getDefault())
            .compareTo((other.name ?: "").lowercase(Locale.getDefault()))
    }

    companion object {
        /**
         * This exposes CREATOR as a static Java field, which is where Android's Parcelable
         * machinery looks for the creator.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<CityDetails> {
            override fun createFromParcel(parcel: Parcel): CityDetails {
                return CityDetails(parcel)
            }

            override fun newArray(size: Int): Array<CityDetails?> {
                return arrayOfNulls(size)
            }
        }
    }
}
