/*
 * Models a garage record that serves three roles at once: a Room row in the garage_details table,
 * a Gson model read from API JSON, and a Parcelable passed between Android components. Its natural
 * ordering is by name, ignoring case. writeToParcel and CREATOR work as a pair: CREATOR must read
 * fields in exactly the order and encoding they were written. Any field added to the constructor
 * has to be added to both at the same position.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import cyvirel.executive.api.response.SellerAddressModel
import cyvirel.executive.database.converters.GarageDetailConverter
import cyvirel.executive.models.orders.response.OrderLeadBaseModel
import java.util.Locale

/**
 * Only id, name and locationId get custom column names (garageId, garageName, cityId); the other
 * properties use their own names as columns. GarageDetailConverter is registered so Room can store
 * field types it cannot persist on its own.
 */
@Entity(tableName = "garage_details")
@TypeConverters(GarageDetailConverter::class)
data class GarageDetails(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "garageId")
    @SerializedName("id")
    var id: Long? = 0L,

    @ColumnInfo(name = "garageName")
    @SerializedName("name")
    var name: String? = "",

    @SerializedName("count")
    var count: String? = "",

    @SerializedName("price")
    var price: String? = "",

    @SerializedName("cr_max_price")
    var cr_max_price: String? = "",

    @SerializedName("purchase_item_id")
    var purchase_item_id: String? = "",

    @SerializedName("billing_name")
    var billingName: String? = "",

    @SerializedName("address")
    var address: String? = "",

    @ColumnInfo(name = "cityId")
    @SerializedName("location_id")
    var locationId: Int? = 0,

    @SerializedName("isCheck")
    var isCheck: Boolean = false,

    @SerializedName("garage_address")
    var garageAddress: SellerAddressModel? = null,

    @SerializedName("location")
    var location: String? = "",

    @SerializedName("garage_code")
    var garageCode: String? = "",

    @SerializedName("cluster_id")
    var clusterDd: String? = "",

    @SerializedName("status")
    var status: Int? = 0,

    @SerializedName("garage_contact")
    var garageContact: String? = "",

    var isChecked: Boolean = false,

    @SerializedName("latitude")
    var lat: String? = "",

    @SerializedName("longitude")
    var lng: String? = ""

) : OrderLeadBaseModel(), Parcelable, Comparable<GarageDetails> {

    // A null name is treated as empty, so it sorts before any non-empty name.
    override fun compareTo(other: GarageDetails): Int {
        // Both names are lowercased with the device locale before comparing, so "alpha" vs "Beta"
        // compares "alpha" to "beta" and gives a negative result. Names that differ only in case
        // compare as 0.
        return name.orEmpty().lowercase(Locale.getDefault())
            .compareTo(other.name.orEmpty().lowercase(Locale.getDefault()))
    }

    // The write sequence is id, seven strings, locationId, isCheck, garageAddress, three strings,
    // status, garageContact, isChecked, lat, lng.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a 0/1 presence flag
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(name)
        parcel.writeString(count)
        parcel.writeString(price)
        parcel.writeString(cr_max_price)
        parcel.writeString(purchase_item_id)
        parcel.writeString(billingName)
        parcel.writeString(address)
        val locationId = this.locationId
        if (locationId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(locationId)
        }
        // Booleans travel as ints; CREATOR turns any non-zero value back into true.
        parcel.writeInt(if (isCheck) 1 else 0)
        val garageAddress = this.garageAddress
        if (garageAddress == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested garage address is written straight into this parcel, and CREATOR reads it
            // back from the same position. Its own write and read therefore have to stay symmetric
            // too.
            garageAddress.writeToParcel(parcel, flags)
        }
        parcel.writeString(location)
        parcel.writeString(garageCode)
        parcel.writeString(clusterDd)
        val status = this.status
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        parcel.writeString(garageContact)
        // isChecked is written separately from isCheck, so the two flags survive parceling
        // independently.
        parcel.writeInt(if (isChecked) 1 else 0)
        parcel.writeString(lat)
        parcel.writeString(lng)
    }

    // Returning 0 declares that the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GarageDetails> {
            override fun createFromParcel(parcel: Parcel): GarageDetails {
                // The arguments are positional, so each read lines up with the constructor
                // parameter in declaration order. For a null id, the writer put only 0, and
                // readInt() == 0 yields null without consuming a long. This keeps the next
                // readString() aligned with name.
                return GarageDetails(
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else SellerAddressModel.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString()
                )
            }

            // Returns an array of the requested size filled with nulls, for the framework to
            // populate when unparceling arrays.
            override fun newArray(size: Int): Array<GarageDetails?> {
                return arrayOfNulls(size)
            }
        }
    }
}
