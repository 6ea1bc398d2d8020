/*
 * Holds an id and name pair that Gson fills and Android parcels by hand; GarageObj borrows this
 * parcel layout for its own.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A named type entry: the car type of a car, or the level-1/level-2 type of an escalation.
 */
data class Type(
    @SerializedName("id")
    val id: Long? = 0,
    @SerializedName("name")
    val name: String? = ""
) : Parcelable {

    /**
     * createFromParcel reads the id flag, the id when present, then the name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 0 stands for a null id with no long after it. createFromParcel reads the flag first
        // and skips the long on 0, so both sides must agree.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Type> {
        /**
         * Example: Type(5, "Sedan") parcels as 1, 5L, "Sedan" and reads back the same, while
         * Type(null, "Sedan") parcels as 0, "Sedan".
         */
        override fun createFromParcel(parcel: Parcel): Type {
            return Type(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Type?> {
            return arrayOfNulls(size)
        }
    }
}
