/*
 * Holds one record parsed by Gson, mapping snake_case JSON keys to camelCase properties; the
 * enabled and retail flags stay as Int values and both timestamps stay as raw strings.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.deadCustomDialoug

import com.google.gson.annotations.SerializedName

data class DeadSubCategoryCustomDialog(

    @SerializedName("created_at")
    val createdAt: String,

    @SerializedName("id")
    val id: Int,

    @SerializedName("is_retail")
    val isRetail: Int,

    @SerializedName("status")
    val status: String,

    @SerializedName("sub_status_enabled")
    val subStatusEnabled: Int,

    @SerializedName("sub_status_id")
    val subStatusId: Int,

    @SerializedName("updated_at")
    val updatedAt: String
)
