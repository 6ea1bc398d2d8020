/*
 * Carries one record mapped by Gson, including the capitalised "Segment" key, and parcels it field
 * by field in constructor order so that createFromParcel can rebuild it.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Only status and updatedAt have defaults, 0 and "", and they apply only when a caller leaves
 * those arguments out.
 */
data class Model(
    @SerializedName("compare_name")
    var compareName: String?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("image_path")
    var imagePath: String?,
    @SerializedName("is_popular")
    var isPopular: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("Segment")
    var segment: String?,
    @SerializedName("year_of_manufacture")
    var yearOfManufacture: String?,
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("updated_at")
    val updatedAt: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable numbers are preceded by a 0 (absent) or 1 (present) marker
        parcel.writeString(compareName)
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(imagePath)
        val isPopular = this.isPopular
        if (isPopular == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isPopular)
        }
        parcel.writeString(name)
        parcel.writeString(segment)
        parcel.writeString(yearOfManufacture)
        // status gets a marker despite its default of 0, since a caller may still pass null
        // explicitly.
        val status = this.status
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
        parcel.writeString(updatedAt)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Model> {
        override fun createFromParcel(parcel: Parcel): Model {
            // All nine arguments are passed here, so the defaults never apply. A status marker of
            // 0 rebuilds status as null, not 0, and a marker of 1 followed by 3 gives status 3.
            return Model(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Model?> {
            return arrayOfNulls(size)
        }
    }
}
