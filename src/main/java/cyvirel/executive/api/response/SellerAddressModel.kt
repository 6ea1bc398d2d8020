/*
 * Gson fills each field from the JSON key named in its @SerializedName. The Parcelable members let
 * an address travel between screens inside a Bundle or Intent, written and read back as six
 * strings in one fixed order.
 */
package cyvirel.executive.api.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A saved address with its GSTIN: an insurance company's address, or a garage's seller address.
 * The first two digits of gstin are the state code that decides GST against IGST.
 */
data class SellerAddressModel(
    @SerializedName("id")
    var id: String? = "",

    @SerializedName("address_1")
    var address1: String? = "",

    @SerializedName("address_2")
    var address2: String? = "",

    @SerializedName("city")
    var city: String? = "",

    @SerializedName("state")
    var state: String? = "",

    @SerializedName("gstin")
    var gstin: String? = ""
) : Parcelable {
    /**
     * Reads in exactly the order that writeToParcel writes: id, address1, address2, city, state,
     * gstin. Adding or moving a field means changing both methods the same way.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(gstin)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android finds a Parcelable's creator through that static field.
     * newArray returns null slots, which the framework fills.
     */
    companion object CREATOR : Parcelable.Creator<SellerAddressModel> {
        override fun createFromParcel(parcel: Parcel): SellerAddressModel {
            return SellerAddressModel(parcel)
        }

        override fun newArray(size: Int): Array<SellerAddressModel?> {
            return arrayOfNulls(size)
        }
    }
}
