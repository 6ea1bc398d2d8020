package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * The document types of an order, each with its uploaded files.
 */
data class FileListResponse(
    @SerializedName("insurance_types")
    var insuranceTypes: List<InsuranceType>? = listOf()
)
