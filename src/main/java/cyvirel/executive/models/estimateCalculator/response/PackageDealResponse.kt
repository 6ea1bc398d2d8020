/*
 * Holds one package-deal entry from an estimate-calculator response, filled in by Gson, which
 * matches each JSON key given in @SerializedName to its property. The nested "service" and
 * "work_done_detail" objects are parsed into Service and WorkDoneDetail.
 */
package cyvirel.executive.models.estimateCalculator.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and has no default, so a key missing from the JSON leaves its
 * property null, and callers must check for that before use. Only "mapping_id" is bound to a
 * property with a different name, mappingId. Because the annotation, not the property name, fixes
 * each key, properties can be renamed without changing parsing. The four brand prices arrive as
 * strings, while the labour, material and total amounts are integers.
 */
data class PackageDealResponse(
    @SerializedName("package_name")
    var package_name: String?,
    @SerializedName("total_amount")
    var total_amount:Int?,
    @SerializedName("brand")
    var brand: String?,
    @SerializedName("brand_1_name")
    var brand_1_name: String?,
    @SerializedName("brand_1_price")
    var brand_1_price: String?,
    @SerializedName("brand_2_name")
    var brand_2_name: String?,
    @SerializedName("brand_2_price")
    var brand_2_price: String?,
    @SerializedName("brand_3_name")
    var brand_3_name: String?,
    @SerializedName("brand_3_price")
    var brand_3_price: String?,
    @SerializedName("brand_4_name")
    var brand_4_name: String?,
    @SerializedName("brand_4_price")
    var brand_4_price: String?,
    @SerializedName("created_at")
    var created_at: String?,
    @SerializedName("deal_id")
    var deal_id: Int?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("labour_cost")
    var labour_cost: Int?,
    @SerializedName("mapping_id")
    var mappingId: Int?,
    @SerializedName("material_cost")
    var material_cost: Int?,
    @SerializedName("material_cost_oes")
    var material_cost_oes: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("package_id")
    var package_id: Int?,
    @SerializedName("quantity")
    var quantity: Int?,
    @SerializedName("service")
    var service: Service?,
    @SerializedName("service_id")
    var service_id: Int?,
    @SerializedName("service_name")
    var service_name: String?,
    @SerializedName("strike_through_price")
    var strike_through_price: Int?,
    @SerializedName("updated_at")
    var updated_at: String?,
    @SerializedName("work_done")
    var work_done: Int?,
    @SerializedName("work_done_detail")
    var work_done_detail: WorkDoneDetail?,
    @SerializedName("work_done_name")
    var work_done_name: String?
)
