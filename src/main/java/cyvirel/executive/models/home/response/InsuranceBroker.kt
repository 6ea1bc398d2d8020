/*
 * Holds one insurance broker record that Gson fills from snake_case JSON keys, Room stores as a
 * row of insurance_broker_data keyed by id, and Android passes between components as a Parcelable.
 * writeToParcel and the CREATOR's createFromParcel must agree on field order. compareTo gives a
 * case-insensitive sort by name.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The empty-string defaults apply only when a constructor call leaves out an argument. The types
 * stay nullable, so a null written to a parcel still comes back as null.
 */
@Entity(tableName = "insurance_broker_data")
data class InsuranceBroker(
    @PrimaryKey
    @SerializedName("id")
    val id: Long,
    @SerializedName("address_id")
    val addressId: String?="",
    @SerializedName("created_at")
    val createdAt: String?="",
    @SerializedName("key_assistant_manager_email")
    val keyAssistantManagerEmail: String?="",
    @SerializedName("key_assistant_manager_name")
    val keyAssistantManagerName: String?="",
    @SerializedName("key_assistant_manager_number")
    val keyAssistantManagerNumber: String?="",
    @SerializedName("name")
    val name: String?="",
    @SerializedName("primary_contact_email")
    val primaryContactEmail: String?="",
    @SerializedName("primary_contact_name")
    val primaryContactName: String?="",
    @SerializedName("primary_contact_number")
    val primaryContactNumber: String?="",
    @SerializedName("updated_at")
    val updatedAt: String?="",
):Parcelable,Comparable<InsuranceBroker>{

    /**
     * Writes id first and then the ten strings in constructor order. createFromParcel reads them
     * back by position, so adding or reordering a field needs the same change in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(addressId)
        parcel.writeString(createdAt)
        parcel.writeString(keyAssistantManagerEmail)
        parcel.writeString(keyAssistantManagerName)
        parcel.writeString(keyAssistantManagerNumber)
        parcel.writeString(name)
        parcel.writeString(primaryContactEmail)
        parcel.writeString(primaryContactName)
        parcel.writeString(primaryContactNumber)
        parcel.writeString(updatedAt)
    }

    /**
     * Zero says the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lowercases both names before comparing, so "alpha" sorts before "Beta". A plain compare
     * would put "Beta" first because 'B' (66) is below 'a' (97).
     */
    override fun compareTo(other: InsuranceBroker): Int {
        return name!!.toLowerCase().compareTo(other.name!!.toLowerCase());
    }

    companion object CREATOR : Parcelable.Creator<InsuranceBroker> {
        /**
         * Each read fills the constructor parameter at the position it was written from. For
         * example, the sixth string read becomes name.
         */
        override fun createFromParcel(parcel: Parcel): InsuranceBroker {
            return InsuranceBroker(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of size empty slots for the Parcel API to fill.
         */
        override fun newArray(size: Int): Array<InsuranceBroker?> {
            return arrayOfNulls(size)
        }
    }
}
