/*
 * Gson response model for a car type that can also be passed between Android components as a
 * Parcelable. Writing and reading both walk the fields in constructor order. Icon and id are each
 * preceded by a 0 or 1 presence int, so both methods must change together. Unlike the other
 * fields, id has no default and must always be supplied.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CarType(
        @SerializedName("created_at")
        val createdAt: String? = "",
        @SerializedName("icon")
        val icon: Int? = 0,
        @SerializedName("id")
        val id: Long?,
        @SerializedName("name")
        val name: String? = "",
        @SerializedName("updated_at")
        val updatedAt: String? = ""
) : Parcelable {

    // Nullable numbers are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        if (icon == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(icon)
        }
        // Id comes after icon here and in createFromParcel; swapping the order on either side
        // would read icon's flag as id's.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(name)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * The framework reads the static field named CREATOR.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<CarType> {
            override fun createFromParcel(parcel: Parcel): CarType {
                // Trace: a parcel of createdAt, 1, 3, 0, name, updatedAt yields icon 3 and id
                // null, and no long is read for id.
                return CarType(
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readLong(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<CarType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
