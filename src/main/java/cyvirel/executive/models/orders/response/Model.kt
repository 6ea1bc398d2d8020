/*
 * Describes a model record with name, image path, segment, year of manufacture and related
 * strings, and makes it Parcelable. Fields are written in declaration order. The numeric id sits
 * behind an int presence flag, because writeLong only takes a primitive value. The parcel
 * constructor reads everything back in the same order.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Model(@SerializedName("compare_name")
                 var compareName: String? = "",
                 @SerializedName("id")
                 var id: Long? = 0,
                 @SerializedName("image_path")
                 var imagePath: String? = "",
                 @SerializedName("is_popular")
                 var isPopular: String? = "",
                 @SerializedName("name")
                 var name: String? = "",
                 @SerializedName("Segment")
                 var segment: String? = "",
                 @SerializedName("year_of_manufacture")
                 var yearOfManufacture: String? = "") : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(compareName)
        // Nullable id is prefixed with a presence flag
        val id = id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(imagePath)
        parcel.writeString(isPopular)
        parcel.writeString(name)
        parcel.writeString(segment)
        parcel.writeString(yearOfManufacture)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Model> {
        override fun createFromParcel(parcel: Parcel): Model {
            return Model(parcel)
        }

        override fun newArray(size: Int): Array<Model?> {
            return arrayOfNulls(size)
        }
    }

}
