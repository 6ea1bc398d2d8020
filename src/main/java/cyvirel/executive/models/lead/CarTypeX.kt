package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Data class representing the general type/category of a car.
 *
 * @property createdAt Timestamp of when the car type entry was created.
 * @property icon Icon associated with the car type.
 * @property id Unique identifier of the car type.
 * @property name Name of the car type.
 * @property updatedAt Timestamp of when the car type entry was last updated.
 *
 * Implements [Parcelable] to allow passing between Android components.
 */
data class CarTypeX(

    @SerializedName("created_at")
    var createdAt: String?,

    @SerializedName("icon")
    var icon: String?,

    @SerializedName("id")
    var id: Long?,

    @SerializedName("name")
    var name: String?,

    @SerializedName("updated_at")
    var updatedAt: String?

) : Parcelable {

    /**
     * Companion object required for implementing [Parcelable.Creator].
     * It handles the reconstruction of the object from a [Parcel].
     */
    companion object CREATOR : Parcelable.Creator<CarTypeX> {

        /**
         * Creates a new [CarTypeX] instance from a [Parcel].
         *
         * @param source The [Parcel] containing serialized data.
         * @return A new [CarTypeX] instance.
         */
        override fun createFromParcel(source: Parcel): CarTypeX {
            // This order must mirror writeToParcel: two strings, then a flag int and a long for
            // id, then two strings. Strings carry no flag because writeString records null itself
            // and readString returns it as null.
            return CarTypeX(
                source.readString(),  // createdAt
                source.readString(),  // icon
                if (source.readInt() == 0) null else source.readLong(), // id
                source.readString(),  // name
                source.readString()   // updatedAt
            )
        }

        /**
         * Creates a new array of [CarTypeX] objects of the given size.
         *
         * @param size The size of the array to create.
         * @return A new array of null [CarTypeX] elements.
         */
        override fun newArray(size: Int): Array<CarTypeX?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return Always returns 0 as no special objects are included.
     */
    override fun describeContents(): Int {
        // 0 declares that no file descriptors are written.
        return 0
    }

    /**
     * Flattens this object into a [Parcel].
     *
     * @param dest The [Parcel] in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(createdAt)
        dest.writeString(icon)

        // Handle nullable Long
        if (id == null) {
            // Only id needs a presence flag, and a 0 here makes createFromParcel skip readLong and
            // yield null.
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The !! is required because id is a var and cannot be smart-cast after the null
            // check.
            dest.writeLong(id!!)
        }

        dest.writeString(name)
        dest.writeString(updatedAt)
    }
}
