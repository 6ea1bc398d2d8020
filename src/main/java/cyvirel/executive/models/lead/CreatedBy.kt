package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Data class representing the creator of a lead.
 *
 * @property name Name of the creator.
 *
 * Implements [Parcelable] to enable passing between Android components.
 */
data class CreatedBy(

    /**
     * Name of the creator.
     */
    @SerializedName("name")
    var name: String?

) : Parcelable {

    /**
     * Companion object that implements [Parcelable.Creator] to allow
     * recreating the object from a [Parcel].
     */
    companion object CREATOR : Parcelable.Creator<CreatedBy> {

        /**
         * Creates a new [CreatedBy] instance from a [Parcel].
         *
         * @param source The [Parcel] containing the serialized data.
         * @return A new [CreatedBy] object.
         */
        override fun createFromParcel(source: Parcel): CreatedBy {
            // Reads the single string written by writeToParcel. A null name is written and read
            // back as null, so no flag int is needed.
            return CreatedBy(
                source.readString() // name
            )
        }

        /**
         * Creates a new array of [CreatedBy] of given size.
         *
         * @param size The size of the array to create.
         * @return A new array of null [CreatedBy] elements.
         */
        override fun newArray(size: Int): Array<CreatedBy?> {
            // Only allocates the array, and its elements stay null until the caller fills them.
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
        return 0
    }

    /**
     * Flattens this object into a [Parcel].
     *
     * @param dest The [Parcel] in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Any field added later must be written here and read in createFromParcel at the same
        // position.
        dest.writeString(name)
    }
}
