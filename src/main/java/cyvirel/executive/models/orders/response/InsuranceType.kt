/*
 * Describes one insurance document type and its attached files, mapped from JSON through Gson and
 * Parcelable for passing between Android components.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * fileUri has no JSON key and no default, so every Kotlin caller must supply it, though it is
 * still parceled; isMultiple and isTest are Int flags.
 */
@Parcelize
data class InsuranceType(
    @SerializedName("created_at")
    var createdAt: String? = "",
    @SerializedName("display_name")
    var displayName: String? = "",
    @SerializedName("id")
    var id: Int? = 0,
    @SerializedName("file")
    var file: List<ImageResponse>? = listOf(),
    @SerializedName("is_multiple")
    var isMultiple: Int? = 0,
    @SerializedName("is_test")
    var isTest: Int? = 0,
    @SerializedName("type")
    var type: Int? = 0,
    @SerializedName("updated_at")
    var updatedAt: String? = "",
    // for uri of image
    var fileUri : String?
) : Parcelable
