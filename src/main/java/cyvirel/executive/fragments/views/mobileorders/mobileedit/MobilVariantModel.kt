/*
 * Gson maps one variant JSON object onto this immutable record, binding snake_case keys such as
 * price_per_litre and tax_rate to camelCase properties.
 */
package cyvirel.executive.fragments.views.mobileorders.mobileedit

import com.google.gson.annotations.SerializedName

data class MobilVariantModel
    (
    @SerializedName("city_id") val cityId : Int,
    @SerializedName("id") val id : Int,
    @SerializedName("price_per_litre") val pricePerLitre : Double,
    @SerializedName("tax_rate") val taxRate : Int,
    @SerializedName("variant_name") val variantName : String
    )
