/*
 * Holds one package record as a Room row in package_details, filled from JSON through the Gson
 * names, and passed between components as a Parcelable. No property has a default, so every field
 * must be given when an instance is built. The write and read methods work as a pair: a change to
 * the field order or to a type in one must be made in the other too.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "package_details")
data class PackageDetails(
    @PrimaryKey(autoGenerate = true)
    @SerializedName("id") val id: Long?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("display") val display: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("is_test") val isTest: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("package_assets") val packageAssets: String?,
    @SerializedName("status") val status: Int?,
    @SerializedName("updated_at") val updatedAt: String?
) : Parcelable {

    /**
     * Strings go through writeString, which keeps null. The three nullable numbers get a flag
     * first, so a null status writes only 0, and status 3 writes 1 and then 3.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(createdAt)
        parcel.writeString(description)
        parcel.writeString(display)
        parcel.writeString(imageUrl)
        if (isTest == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isTest)
        }
        parcel.writeString(name)
        parcel.writeString(packageAssets)
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        parcel.writeString(updatedAt)
    }

    /**
     * Returning 0 reports that the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackageDetails> {
        override fun createFromParcel(parcel: Parcel): PackageDetails {
            // Each flag read decides whether a value follows. If a read is skipped or reordered,
            // every later field shifts and gets the wrong data.
            return PackageDetails(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PackageDetails?> {
            return arrayOfNulls(size)
        }
    }
}
