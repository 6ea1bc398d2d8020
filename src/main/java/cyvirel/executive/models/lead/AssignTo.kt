/*
 * Holds an id and name pair parsed from the JSON keys id and name, and makes it Parcelable. The
 * private constructor reads back a presence int, the long id when present, and then the name,
 * matching writeToParcel.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AssignTo(@SerializedName("id") var id: Long?,
                    @SerializedName("name") var name: String?) : Parcelable {


    companion object {

        @JvmField val CREATOR: Parcelable.Creator<AssignTo> = object : Parcelable.Creator<AssignTo> {

            override fun createFromParcel(source: Parcel): AssignTo = AssignTo(source)

            override fun newArray(size: Int): Array<AssignTo?> = arrayOfNulls(size)
        }
    }

    // Nullable id is preceded by a 0/1 presence marker
    private constructor(`in`: Parcel) : this(if (`in`.readInt() == 0) null else `in`.readLong(),
            `in`.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        val currentId = id
        if (currentId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The id goes out as a long, so values beyond the Int range survive the round trip.
            writeLong(currentId)
        }
        writeString(name)
    }
}
