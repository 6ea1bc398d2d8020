package cyvirel.executive.models.orders

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import cyvirel.executive.api.response.SellerAddressModel
import kotlinx.parcelize.Parcelize

/**
 * Only name, id, seller address, the ordering flag and the contact number are mapped, so any
 * other garage keys are dropped.
 */
@Parcelize
data class GarageModel(
        @SerializedName("name") var name: String? = "",
        @SerializedName("id") var id: String? = "",
        @SerializedName("seller_address") var sellerAddress: SellerAddressModel? = null,
        @SerializedName("ordering_disabled") var orderingDisabled: Boolean = false,
        @SerializedName("garage_contact") var garageContact: String? = "",
) : Parcelable
