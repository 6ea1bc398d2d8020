/*
 * Holds one package's pricing breakdown read from JSON by Gson, with every amount stored as a
 * Double.
 */
package cyvirel.executive.fragments.escalationinvoice

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes each JSON key, so property names can change freely. No rounding is applied,
 * so sums of these Double fields may show floating-point error.
 */
data class Package(
    @SerializedName("gross_package_price")
    val grossPackagePrice: Double,
    @SerializedName("net_package_price")
    val netPackagePrice: Double,
    @SerializedName("package_commission")
    val packageCommission: Double,
    @SerializedName("package_name")
    val packageName: String,
    @SerializedName("package_taxable_amount")
    val packageTaxableAmount: Double,
    @SerializedName("total_package_discount")
    val totalPackageDiscount: Double,
    @SerializedName("total_package_gst")
    val totalPackageGst: Double,
    @SerializedName("take_rate")
    val take_rate: Double
)
