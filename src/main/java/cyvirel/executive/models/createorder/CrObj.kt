/*
 * Holds an email, a numeric id and a name, filled by Gson from JSON and passed between Android
 * components as a Parcelable. The writer and the reader both use the order email, id flag with its
 * long, then name.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CrObj(
        @SerializedName("email")
        val email: String? = "",
        @SerializedName("id")
        val id: Long? = 0,
        @SerializedName("name")
        val name: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        // Nullable id is written as a presence flag followed by the value
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(name)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CrObj> {
        override fun createFromParcel(parcel: Parcel): CrObj {
            // Reads the values back in write order. A 0 flag yields a null id and skips readLong,
            // so the name string is still read from the correct position.
            return CrObj(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<CrObj?> {
            return arrayOfNulls(size)
        }
    }
}
