/*
 * Holds one address record whose properties map to snake_case JSON keys through Gson, and lets it
 * travel between Android components as a Parcelable. writeToParcel flattens the seventeen
 * properties in constructor order, and the CREATOR rebuilds an instance by reading them back in
 * that same order, so both sides must change together.
 */
package cyvirel.executive.models.lead

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and mutable, so a record can be built or updated with any field
 * absent.
 */
data class UserAddress(
    @SerializedName("address_1") var address1: String?,
    @SerializedName("address_2") var address2: String?,
    @SerializedName("address_type") var addressType: String?,
    @SerializedName("billing_name") var billingName: String?,
    @SerializedName("city") var city: String?,
    @SerializedName("created_at") var createdAt: String?,
    @SerializedName("gstin") var gstin: String?,
    @SerializedName("id") var id: Int?,
    @SerializedName("landmark") var landmark: String?,
    @SerializedName("latitude") var latitude: Double?,
    @SerializedName("longitude") var longitude: Double?,
    @SerializedName("object_id") var objectId: Int?,
    @SerializedName("object_type") var objectType: String?,
    @SerializedName("pin_code") var pinCode: String?,
    @SerializedName("state") var state: String?,
    @SerializedName("state_code") var stateCode: Int?,
    @SerializedName("updated_at") var updatedAt: String?
) : Parcelable {

    // Nullable numbers are written as a 0/1 presence flag followed by the value when present.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Strings need no presence flag because writeString and readString carry null themselves.
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(addressType)
        parcel.writeString(billingName)
        parcel.writeString(city)
        parcel.writeString(createdAt)
        parcel.writeString(gstin)
        // For id = 42 this writes 1 then 42; for a null id it writes only 0, and the next value
        // written is landmark. The !! is needed because a var property cannot be smart-cast.
        if (id == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        }
        parcel.writeString(landmark)
        if (latitude == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude!!)
        }
        if (longitude == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeDouble(longitude!!)
        }
        if (objectId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(objectId!!)
        }
        parcel.writeString(objectType)
        parcel.writeString(pinCode)
        parcel.writeString(state)
        if (stateCode == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(stateCode!!)
        }
        parcel.writeString(updatedAt)
    }

    /**
     * Zero reports that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserAddress> {
        /**
         * Each nullable number reads its flag first and reads the value only when the flag is
         * nonzero, mirroring writeToParcel; adding or reordering a field on one side only shifts
         * every later read.
         */
        override fun createFromParcel(parcel: Parcel): UserAddress {
            return UserAddress(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<UserAddress?> {
            return arrayOfNulls(size)
        }
    }
}
