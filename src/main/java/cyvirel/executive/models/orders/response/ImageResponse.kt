package cyvirel.executive.models.orders.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One uploaded insurance document of an InsuranceType. isLocal marks an entry built on the device
 * whose fileUrl is a local path; fileUrl "is_pdf" marks a PDF whose server path is in
 * insurance_document_url.
 */
@Parcelize
data class ImageResponse(
    @SerializedName("file_name")
    var fileName: String? = "",
    @SerializedName("file_url")
    var fileUrl: String? = "",
    @SerializedName("insurance_document_url")
    var insurance_document_url: String? = "",
    var isLocal: Boolean? = false
) : Parcelable
