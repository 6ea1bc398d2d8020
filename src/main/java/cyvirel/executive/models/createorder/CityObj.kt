/*
 * Holds one city record that Gson fills from the JSON keys in the @SerializedName annotations, and
 * that Android can pass between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must visit the thirteen properties in the same order, because a Parcel
 * stores no field names. Adding, removing or reordering a property needs the matching change in
 * both methods.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CityObj(
        @SerializedName("cid_number")
        val cidNumber: String? = "",
        @SerializedName("city_group")
        val cityGroup: String? = "",
        @SerializedName("city_icon")
        val cityIcon: String? = "",
        @SerializedName("contact_number")
        val contactNumber: String? = "",
        @SerializedName("created_at")
        val createdAt: String? = "",
        @SerializedName("id")
        val id: Long? = 0,
        @SerializedName("latitude")
        val latitude: String? = "",
        @SerializedName("longitude")
        val longitude: String? = "",
        @SerializedName("name")
        val name: String? = "",
        @SerializedName("region")
        val region: String? = "",
        @SerializedName("sequence_id")
        val sequenceId: Int? = 0,
        @SerializedName("sitemap_name")
        val sitemapName: String? = "",
        @SerializedName("updated_at")
        val updatedAt: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cidNumber)
        parcel.writeString(cityGroup)
        parcel.writeString(cityIcon)
        parcel.writeString(contactNumber)
        parcel.writeString(createdAt)
        // Nullable numbers are written as a presence flag followed by the value
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(name)
        parcel.writeString(region)
        // sequenceId uses the same 0/1 flag, but its value is written with writeInt, so the reader
        // must call readInt after the flag, not readLong.
        if (sequenceId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sequenceId)
        }
        parcel.writeString(sitemapName)
        parcel.writeString(updatedAt)
    }

    /**
     * Returns 0 because no property holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR so Android's Parcelable machinery finds it as the
     * static creator field.
     */
    companion object CREATOR : Parcelable.Creator<CityObj> {
        override fun createFromParcel(parcel: Parcel): CityObj {
            // Arguments are read by position in write order: five strings, the id flag and long,
            // four strings, the sequenceId flag and int, then two strings. The id check treats 0
            // as null, while the sequenceId check treats any nonzero flag as present; both agree
            // with the 0/1 flags that are written.
            return CityObj(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString())
        }

        /**
         * Every slot starts as null.
         */
        override fun newArray(size: Int): Array<CityObj?> {
            return arrayOfNulls(size)
        }
    }
}
