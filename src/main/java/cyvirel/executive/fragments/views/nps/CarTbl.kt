/*
 * Gson-mapped car record holding brand, model and type objects plus timestamps, with JSON keys
 * bound by SerializedName.
 */
package cyvirel.executive.fragments.views.nps

import com.google.gson.annotations.SerializedName

data class CarTbl(
    @SerializedName("brand") val brand: Brand,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("model") val model: Model,
    @SerializedName("type") val type: Type,
    @SerializedName("updated_at") val updatedAt: String

)
