/*
 * Holds one job card line item (a service, package or purchased part with its price, quantity,
 * brand, warranty and labour flag), read from and written to JSON by Gson under the snake_case
 * keys in the SerializedName annotations. Price, qty and is_labour are kept as strings, while the
 * category ids are Ints. Instances are collected in the jobCardItems list of SaveJobCardRequest.
 */
package cyvirel.executive.models.orders.jobcard

import com.google.gson.annotations.SerializedName

/**
 * String fields are nullable with an empty-string default, so an explicit JSON null can still
 * leave them null; the Int ids default to 0 and warranty_service to false.
 */
data class JobCardServiceModel(
        @SerializedName("gm_num")
        var gm_num: String? = "",
        @SerializedName("package_id")
        var package_id: String? = "",
        @SerializedName("service_name")
        var service_name: String? = "",
        @SerializedName("service_id")
        var service_id: String? = "",
        @SerializedName("package_name")
        var package_name: String? = "",
        @SerializedName("description")
        var description: String? = "",
        @SerializedName("work_done")
        var work_done: String? = "",
        @SerializedName("purchase_item_id")
        var purchase_item_id: String? = "",
        @SerializedName("price")
        var price: String? = "",
        @SerializedName("purchase_name")
        var purchase_name: String? = "",
        @SerializedName("brand")
        var brand: String? = "",
        @SerializedName("is_labour")
        var is_labour: String? = "",
        @SerializedName("cat_id")
        var cat_id: Int = 0,
        @SerializedName("sub_cat_id")
        var sub_cat_id: Int = 0,
        @SerializedName("cpm_id")
        var cpm_id: Int = 0,
        @SerializedName("size")
        var size: String? = "",
        @SerializedName("warranty")
        var warranty: String? = "",
        @SerializedName("warranty_service")
        var warranty_service: Boolean = false,
        @SerializedName("qty")
        var qty: String? = ""
) {
    /**
     * These setters take non-null Strings, so they can replace a value but never clear it to null;
     * they do not clash with the generated property setters, whose names keep the underscore.
     */
    fun setServiceName(value: String) {
        this.service_name = value
    }

    fun setPackageName(value: String) {
        this.package_name = value
    }

    fun setdescription(value: String) {
        this.description = value
    }

    fun setPackageId(value: String) {
        this.package_id = value
    }
}
