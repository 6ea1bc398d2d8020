package cyvirel.executive.models.orders

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only name is mapped, so any other garage keys are dropped.
 */
@Parcelize
data class GarageModel(
        @SerializedName("name") var name: String? = "",
) : Parcelable
