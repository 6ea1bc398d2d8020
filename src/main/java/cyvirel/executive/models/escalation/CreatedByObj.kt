/*
 * Holds six optional text fields that Gson fills from the JSON keys named in the annotations, and
 * lets Android carry the object through a Parcel. Parcel strings carry no names, so writeToParcel
 * and the Parcel constructor must handle the fields in the same order.
 */
package cyvirel.executive.models.escalation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreatedByObj(
        @SerializedName("created_at")
        var createdAt: String?,
        @SerializedName("description")
        var description: String?,
        @SerializedName("id")
        var id: String?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("type")
        var type: String?,
        @SerializedName("updated_at")
        var updatedAt: String?
) : Parcelable {
    /**
     * Reads the six strings back in declaration order, and a null that was written comes back as
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * The write order here must match the constructor's read order exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(description)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CreatedByObj> {
            override fun createFromParcel(parcel: Parcel): CreatedByObj {
                return CreatedByObj(parcel)
            }

            override fun newArray(size: Int): Array<CreatedByObj?> {
                return arrayOfNulls(size)
            }
        }
    }
}
