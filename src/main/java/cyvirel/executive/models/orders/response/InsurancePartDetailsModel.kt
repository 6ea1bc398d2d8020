/*
 * Holds one insurance part entry, read from JSON through Gson with each property tied to its
 * snake_case key, and Parcelable so it can be passed between Android components; quantity, tax and
 * deal_found arrive as strings rather than numbers.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.orders.jobcard.BrandList
import cyvirel.executive.models.orders.jobcard.Labour
import cyvirel.executive.models.orders.jobcard.WorkDone

import kotlinx.parcelize.Parcelize

/**
 * Every property is mutable and nullable, so readers must handle null even though the Kotlin
 * defaults give "0", an empty string or an empty list.
 */
@Parcelize
data class InsurancePartDetailsModel(
    @SerializedName("brands")
    var brands: List<BrandList>? = listOf(),
    @SerializedName("deal_found")
    var dealFound: String? = "0",
    @SerializedName("hsn")
    var hsn: String? = "",
    @SerializedName("labours")
    var labours: List<Labour>? = listOf(),
    @SerializedName("part_name")
    var partName: String? = "",
    @SerializedName("quantity")
    var quantity: String? = "0",
    @SerializedName("tax")
    var tax: String? = "0",
    @SerializedName("work_done")
    var workDone: List<WorkDone>? = listOf()
) : Parcelable
