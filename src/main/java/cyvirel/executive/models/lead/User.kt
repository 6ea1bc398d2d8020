/*
 * Carries a user id and agent code, mapped by Gson from JSON and parcelled id first with a
 * flag-then-value layout that the Parcel constructor reads back.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id")
    var id : Int?,
    @SerializedName("agent_code")
    var agent_code : String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For a non-null id, the branch writes the flag 1 before yielding id to the outer
        // writeInt. So id = 7 writes 1, then 7, and null writes just 0.
        parcel.writeInt(when (id){
        null -> 0
        else -> {
            parcel.writeInt(1)
            id!!
        }
    })
        parcel.writeString(agent_code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
