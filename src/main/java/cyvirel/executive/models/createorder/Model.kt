/*
 * Holds one model record that Gson maps from snake_case JSON keys, and lets it be sent through an
 * Android Parcel. Strings are written directly, while the three nullable numbers (id, isPopular
 * and status) each carry a presence flag. writeToParcel and CREATOR.createFromParcel have to match
 * in order and in flag handling, because the reader assigns values purely by position.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Model(
    @SerializedName("compare_name")
    val compareName: String? = "",
    @SerializedName("created_at")
    val createdAt: String? = "",
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("image_path")
    val imagePath: String? = "",
    @SerializedName("is_popular")
    val isPopular: Int? = 0,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("segment")
    val segment: String? = "",
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("updated_at")
    val updatedAt: String? = "",
    @SerializedName("year_of_manufacture")
    val yearOfManufacture: String? = ""
) : Parcelable {

    /**
     * The write order must equal the constructor parameter order that createFromParcel follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(compareName)
        parcel.writeString(createdAt)
        // Nullable values are written as a presence flag followed by the value
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(imagePath)
        val isPopular = this.isPopular
        // For example, isPopular 1 writes int 1 as the flag and then int 1 as the value, and null
        // writes only int 0.
        if (isPopular == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isPopular)
        }
        parcel.writeString(name)
        parcel.writeString(segment)
        val status = this.status
        // Status follows the same flag-then-value rule, so a null status and a status of 0 stay
        // distinct after the round trip.
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        parcel.writeString(updatedAt)
        parcel.writeString(yearOfManufacture)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Model> {
        override fun createFromParcel(parcel: Parcel): Model {
            // Flag checks come at the third, fifth and eighth arguments, and each one consumes one
            // int before the optional value. A new nullable number would need its own flag read at
            // the matching position here.
            return Model(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Used when a Parcel reads a typed array; every slot starts as null.
         */
        override fun newArray(size: Int): Array<Model?> {
            return arrayOfNulls(size)
        }
    }
}
