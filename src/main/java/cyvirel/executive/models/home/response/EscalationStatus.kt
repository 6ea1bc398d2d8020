/*
 * Holds an escalation status with an id, a display flag and a name, and it can be parcelled and
 * sorted by name. writeToParcel and the private constructor share one layout in which id and
 * isDisplay each get a presence flag before the value.
 */
package cyvirel.executive.models.home.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.orders.response.OrderLeadBaseModel

import java.util.Locale

data class EscalationStatus(
    @SerializedName("id")
    var id: Long? = 0,
    @SerializedName("is_display")
    var isDisplay: Int? = 0,
    @SerializedName("name")
    var name: String? = ""
) :OrderLeadBaseModel(),Parcelable,Comparable<EscalationStatus> {
    // Nullable numbers are stored as a presence flag followed by the value
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()
    )

    /**
     * Orders by name lowercased under the default locale, and both names must be non-null, because
     * !! throws on null.
     */
    override fun compareTo(other: EscalationStatus): Int {
        return name!!.lowercase(Locale.getDefault()).compareTo(other.name!!.lowercase(Locale.getDefault()))
    }

    /**
     * The layout is a flag and then a long for id, a flag and then an int for isDisplay, and then
     * name. A null id writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // id is a var, so it is not smart-cast after the null check and is read again with !!.
            parcel.writeLong(id!!)
        }
        if (isDisplay == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(isDisplay!!)
        }
        parcel.writeString(name)
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android looks up when it
     * rebuilds an EscalationStatus.
     */
    companion object CREATOR : Parcelable.Creator<EscalationStatus> {
        override fun createFromParcel(parcel: Parcel): EscalationStatus {
            return EscalationStatus(parcel)
        }

        override fun newArray(size: Int): Array<EscalationStatus?> {
            return arrayOfNulls(size)
        }
    }
}
