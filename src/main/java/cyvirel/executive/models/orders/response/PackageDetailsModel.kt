/*
 * Gson maps the package response into these plain data classes. None of them is Parcelable, so
 * they stay with the screen that requested them. Each nested class has a default for every
 * parameter, which gives Kotlin a no-argument constructor. Missing keys therefore keep "" or 0,
 * while explicit JSON nulls become null. Quantities, prices and tax come as strings, so any
 * arithmetic must parse them first and handle "" as well. The category ids catId, subCatId and
 * cpmId are non-null Ints that default to 0.
 */
package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * A package's details for an order's car, garage and deal: the package and the services it is
 * made of, each with its costs.
 */
data class PackageDetailsModel(
    @SerializedName("package_data")
    var packageData: PackageData? = null
) {

    /**
     * The package itself: its id and name, with its services in serviceList. serviceList is an
     * empty list when the key is missing, but null when the server sends null, so callers need to
     * check both.
     */
    data class PackageData(
        @SerializedName("package_id")
        var packageId: String? = "",

        @SerializedName("package_name")
        var packageName: String? = "",

        @SerializedName("service_list")
        var serviceList: List<PackageService>? = listOf()
    )

    /**
     * One service of a package. labourCost and materialCost are per unit of quantity for the
     * material part.
     */
    data class PackageService(
        @SerializedName("gm_num")
        var gmNum: String? = "",

        @SerializedName("display_name")
        var displayName: String? = "",

        @SerializedName("service_id")
        var serviceId: String? = "",

        @SerializedName("cat_id")
        var catId: Int = 0,

        @SerializedName("sub_cat_id")
        var subCatId: Int = 0,

        @SerializedName("cpm_id")
        var cpmId: Int = 0,

        @SerializedName("brand_enable")
        var brandEnable: Boolean? = false,

        @SerializedName("is_miles_membership")
        var is_miles_membership: Boolean? = false,

        @SerializedName("hsn_code")
        var hsnCode: String? = "",

        @SerializedName("quantity")
        var quantity: String? = "",

        @SerializedName("work_done")
        var workDone: String? = "",

        @SerializedName("work_done_name")
        var workDoneName: String? = "",

        @SerializedName("cr_max_price")
        var crMaxPrice: String? = "",

        @SerializedName("tax_amount")
        var taxAmount: String? = "",

        @SerializedName("is_labour")
        var isLabour: String? = "",

        @SerializedName("percent_difference")
        var percentDifference: String? = "",

        @SerializedName("labour_cost")
        var labourCost: String? = "",

        @SerializedName("material_cost")
        var materialCost: String? = "",

        @SerializedName("brand")
        var brand: String? = ""
    )
}
