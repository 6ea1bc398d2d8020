/*
 * Models a fleet entry, with its nested CityObj, that Gson maps from JSON and that Android can
 * send through a Parcel. writeToParcel and the Parcel constructor share one field order, with an
 * int flag of 0 or 1 written before each nullable number and before cityObj.
 */
package cyvirel.executive.models.createorder

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FleetObj (
    @SerializedName("fleet_type") val fleetType : Int? = 0,
    @SerializedName("id") val id : Long? = 0,
    @SerializedName("location") val location : Int? = 0,
    @SerializedName("name") val name : String? = "",
    @SerializedName("city_obj") val cityObj : CityObj? = null
): Parcelable {
    /**
     * Reads fields in the order they were written. A parcel holding 1, 2, 0, 1, 7, then a name,
     * then 0 yields fleetType 2, id null, location 7, that name and no city.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else CityObj.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (fleetType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(fleetType)
        }
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }
        if (location == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(location)
        }
        parcel.writeString(name)
        if (cityObj == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The city is written inline after its flag so the constructor can hand the same
            // parcel position to CityObj.CREATOR.
            cityObj.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Creator Android uses to rebuild FleetObj from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FleetObj> {
        override fun createFromParcel(parcel: Parcel): FleetObj {
            return FleetObj(parcel)
        }

        override fun newArray(size: Int): Array<FleetObj?> {
            return arrayOfNulls(size)
        }
    }
}
