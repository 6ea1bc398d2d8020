/*
 * Holds one service, part or labour line of an order as Gson reads it from JSON and as it is
 * passed between Android components through a Parcel. Almost every field has a default. Amounts,
 * rates and many flags are nullable strings such as "0.0" or "0" rather than numbers. Equality and
 * hashing are based only on the labour flag, the work-done value and the service name, ignoring
 * case, so collections treat two lines with those three values as the same entry. The set* methods
 * at the end assign the value they are given to one field, except setPriceValue, which assigns it
 * to three.
 */
package cyvirel.executive.models.orders.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.orders.jobcard.BrandList
import kotlinx.parcelize.Parcelize

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor; when
 * Gson uses it, keys missing from the JSON keep the defaults shown here. Parcelize serializes only
 * the primary-constructor properties, so a new field must be declared in this constructor to
 * survive a Parcel round trip. type, typeName, isRemoved, isCustomerAdd, isServiceAdd and
 * isMileCoupon have no SerializedName, so Gson matches them by its configured naming for their
 * field names.
 */
@Parcelize
data class SelectedServiceModel(
    @SerializedName("id")
    var id: String? = "0",

    @SerializedName("order_id")
    var orderId: String? = "",

    @SerializedName("package_id")
    var packageId: String? = "0",

    @SerializedName("warranty_health_card_partially_filled")
    var warranty_health_card_partially_filled: Boolean = false,

    @SerializedName("package_name")
    var packageName: String? = "",

    @SerializedName("gm_num")
    var gmNum: String? = "",

    @SerializedName("cat_id")
    var catId: Int = 0,

    @SerializedName("sub_cat_id")
    var subCatId: Int = 0,

    @SerializedName("warranty_claim_score")
    var warranty_claim_score: Double = 0.0,

    @SerializedName("cpm_id")
    var cpmId: Int = 0,

    @SerializedName("service_name")
    var serviceName: String? = "",

    @SerializedName("warranty_score_text")
    var warranty_score_text: String? = "",

    @SerializedName("brand_enable")
    var isBrandShow: Boolean? = false,

    @SerializedName("is_miles_membership")
    var is_miles_membership: Boolean? = false,

    @SerializedName("warranty_service")
    var warranty_service: Boolean = false,

    @SerializedName("warranty_card_to_be_filled")
    var warranty_card_to_be_filled: Boolean? = false,

    @SerializedName("score_card_filled")
    var score_card_filled: Boolean = false,

    @SerializedName("warranty_already_rejected")
    var warranty_already_rejected: Boolean = false,

    @SerializedName("warranty_approved")
    var warranty_approved: Boolean = false,

    @SerializedName("free_sos_text")
    var freeSosText: String? = "",

    @SerializedName("sos_service")
    var sos_service: Boolean? = false,

    @SerializedName("covered_under_warranty")
    var covered_under_warranty: Boolean? = null,

    @SerializedName("free_sos_order")
    var free_sos_order: Boolean? = null,

    @SerializedName("purchase_item_id")
    var purchaseItemId: String? = "0",

    @SerializedName("purchase_name")
    var purchaseName: String? = "",

    @SerializedName("description")
    var description: String? = "",

    @SerializedName("created_at")
    var createdAt: String? = "",

    @SerializedName("updated_at")
    var updatedAt: String? = "",

    @SerializedName("service_id")
    var serviceId: String? = "0",

    @SerializedName("hsn_code")
    var hsnCode: String? = "",

    @SerializedName("category_id")
    var category_id: String? = "",

    @SerializedName("quantity")
    var quantity: String? = "1.0",

    @SerializedName("tax_rate")
    var taxRate: String? = "0.0",

    @SerializedName("amc_discount")
    var amcDiscount: String? = "0.0",

    @SerializedName("tax_amount")
    var taxAmount: String? = "0.0",

    @SerializedName("total")
    var total: String? = "0.0",

    @SerializedName("warranty")
    var warranty: String? = "0.0",

    @SerializedName("size")
    var size: String? = "0.0",

    @SerializedName("part_no")
    var partNo: String? = "",

    @SerializedName("is_checked")
    var isChecked: String? = "0",

    @SerializedName("is_approved")
    var isApproved: String? = "",

    @SerializedName("is_garage_checked")
    var isGarageChecked: String? = "",

    @SerializedName("inclusive_of_tax")
    var inclusiveOfTax: String? = "0",

    @SerializedName("brand")
    var brand: String? = "",

    @SerializedName("ins_payable")
    var insPayable: String? = "",

    @SerializedName("cust_payable")
    var custPayable: String? = "",

    @SerializedName("work_done")
    var workDone: String? = "0",

    @SerializedName("work_done_name")
    var workDoneName: String? = "",

    @SerializedName("discount")
    var discount: String? = "0",

    @SerializedName("taxable_amount")
    var taxableAmount: String? = "0.0",

    @SerializedName("cr_max_price")
    var crMaxPrice: String? = "0.0",

    @SerializedName("is_labour")
    var isLabour: String? = "0",

    @SerializedName("price")
    var price: String? = "0.0",

    @SerializedName("cgst_rate")
    var cgstRate: String? = "0.0",

    @SerializedName("sgst_rate")
    var sgstRate: String? = "0.0",

    @SerializedName("igst_rate")
    var igstRate: String? = "0.0",

    @SerializedName("cgst_amount")
    var cgstAmount: String? = "0.0",

    @SerializedName("sgst_amount")
    var sgstAmount: String? = "0.0",

    @SerializedName("igst_amount")
    var igstAmount: String? = "0.0",

    @SerializedName("surveyor_acceptance_pct")
    var surveyorAcceptancePct: String? = "0",

    @SerializedName("owner_accepted")
    var ownerAccepted: String? = "0",

    @SerializedName("percent_rate")
    var percentRate: Double? = 0.0,

    @SerializedName("surveyor_accepted")
    var surveyorAccepted: String? = "0",

    @SerializedName("brand_lists")
    var brandsList: ArrayList<BrandList> = ArrayList(),

    @SerializedName("percent_difference")
    var percentDifference: String? = "0.0",

    var type: String? = "",

    var typeName: String? = "",
    var isRemoved: Boolean = false,
    var isCustomerAdd: Boolean = false,
    var isServiceAdd: Boolean = false,
    var isMileCoupon: Boolean = false,
    @SerializedName("at_cost")
    var atCost: String? = "",
    @SerializedName("garage_price_change")
    var garagePriceChange: String? = "0",
    @SerializedName("is_igst")
    var isIgst: String? = "",
    @SerializedName("object_id")
    var objectId: String? = "",
    @SerializedName("object_type")
    var objectType: String? = "",
    @SerializedName("s_no")
    var sNo: String? = "",
    @SerializedName("uom")
    var uom: String? = "",
    @SerializedName("work_done_detail")
    var workDoneDetail: WorkDoneDetail? = WorkDoneDetail(),


    @SerializedName("warranty_item_text_obj")
    var warrantyItemText: WarrantyItemText? = null,

    @SerializedName("subscribed_service")
    var subscribedService: String? = "0",

    @SerializedName("subscription_discount")
    var subscriptionDiscount: String? = "0.0",

    @SerializedName("total_subscription_discount")
    var totalSubscriptionDiscount: String? = "0.0",

    @SerializedName("subscription_message")
    var subscriptionMessage: String? = "",

    @SerializedName("is_backend_updated")
    var isBackendUpdated: Int? = 0,

    @SerializedName("extra_value")
    var extraPrice: String? = "0.0",

) : Parcelable {

    // Replaces the data-class equality that would compare every field, so list contains, indexOf
    // and remove, as well as sets and map keys, match lines by identity rather than by full
    // content. Price, quantity, id and tax fields play no part.
    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false
        else if (other is SelectedServiceModel)
            // Two lines are equal when isLabour and workDone are equal strings (null equals null)
            // and serviceName matches ignoring case. For example, "Oil Change" and "oil change",
            // both with isLabour "1" and workDone "0", are equal even if their prices differ.
            return isLabour == other.isLabour && workDone == other.workDone && serviceName.equals(other.serviceName, true)

        // Any object that is not a SelectedServiceModel is never equal.
        return false
    }

    // Written by hand, so a field added to the constructor does not appear in this string until it
    // is also added here.
    override fun toString(): String {
        return "SelectedServiceModel(id=$id, orderId=$orderId, packageId=$packageId, " +
                "warranty_health_card_partially_filled=$warranty_health_card_partially_filled, packageName=$packageName, gmNum=$gmNum," +
                " catId=$catId, subCatId=$subCatId, warranty_claim_score=$warranty_claim_score, cpmId=$cpmId," +
                " serviceName=$serviceName, warranty_score_text=$warranty_score_text, isBrandShow=$isBrandShow," +
                " is_miles_membership=$is_miles_membership, warranty_service=$warranty_service, " +
                "warranty_card_to_be_filled=$warranty_card_to_be_filled, score_card_filled=$score_card_filled, " +
                "warranty_already_rejected=$warranty_already_rejected, warranty_approved=$warranty_approved," +
                " freeSosText=$freeSosText, sos_service=$sos_service, covered_under_warranty=$covered_under_warranty, " +
                "free_sos_order=$free_sos_order, purchaseItemId=$purchaseItemId, purchaseName=$purchaseName," +
                " description=$description, createdAt=$createdAt, updatedAt=$updatedAt, serviceId=$serviceId, h" +
                "snCode=$hsnCode, category_id=$category_id, quantity=$quantity, taxRate=$taxRate, " +
                "amcDiscount=$amcDiscount, taxAmount=$taxAmount, total=$total, warranty=$warranty, " +
                "size=$size, partNo=$partNo, isChecked=$isChecked, isApproved=$isApproved, isGarageChecked=$isGarageChecked," +
                " inclusiveOfTax=$inclusiveOfTax, brand=$brand, insPayable=$insPayable, custPayable=$custPayable, " +
                "workDone=$workDone, workDoneName=$workDoneName, discount=$discount, taxableAmount=$taxableAmount," +
                " crMaxPrice=$crMaxPrice, isLabour=$isLabour, price=$price, cgstRate=$cgstRate, sgstRate=$sgstRate, " +
                "igstRate=$igstRate, cgstAmount=$cgstAmount, sgstAmount=$sgstAmount, igstAmount=$igstAmount, " +
                "surveyorAcceptancePct=$surveyorAcceptancePct, ownerAccepted=$ownerAccepted, percentRate=$percentRate, " +
                "surveyorAccepted=$surveyorAccepted, brandsList=$brandsList, percentDifference=$percentDifference, " +
                "type=$type, typeName=$typeName, isRemoved=$isRemoved, isCustomerAdd=$isCustomerAdd, isServiceAdd=$isServiceAdd," +
                " isMileCoupon=$isMileCoupon, atCost=$atCost, garagePriceChange=$garagePriceChange, isIgst=$isIgst, " +
                "objectId=$objectId, objectType=$objectType, sNo=$sNo, uom=$uom, workDoneDetail=$workDoneDetail," +
                " warrantyItemText=$warrantyItemText, subscribedService=$subscribedService," +
                " subscriptionDiscount=$subscriptionDiscount, totalSubscriptionDiscount=$totalSubscriptionDiscount, " +
                "subscriptionMessage=$subscriptionMessage, isBackendUpdated=$isBackendUpdated, extraPrice=$extraPrice)"
    }


    // Must agree with equals: it hashes the same three values and nothing else, so any change to
    // the fields equals compares needs the same change here.
    override fun hashCode(): Int {
        // A null isLabour or workDone contributes 0, because Kotlin's hashCode on a null reference
        // returns 0.
        var result = isLabour.hashCode()
        result = 31 * result + workDone.hashCode()
        // Each character is mapped through uppercaseChar and then lowercaseChar, so names that
        // equals treats as equal ignoring case produce the same hash. Example: for "Ab" or "AB"
        // the fold gives 97, then 97*31+98 = 3105. A null name contributes 0, and Int overflow on
        // long names simply wraps.
        result = 31 * result + (serviceName?.fold(0) { h, c -> 31 * h + c.uppercaseChar().lowercaseChar().code } ?: 0)
        return result
    }

    // Stores the value in surveyorAcceptancePct exactly as given.
    fun setAcceptanceValue(acceptanceValue: String) {
        surveyorAcceptancePct = acceptanceValue
    }

    fun setHSNCode(hsnCode: String) {
        this.hsnCode = hsnCode
    }

    // One price is copied into price, insPayable and custPayable. Later changes to price alone
    // through the property leave the two payable fields at their old value.
    fun setPriceValue(priceValue: String) {
        this.price = priceValue
        this.insPayable = priceValue
        this.custPayable = priceValue
    }

    // The quantity stays a string; nothing here parses it or checks its range.
    fun setQuantityValue(quantityValue: String) {
        this.quantity = quantityValue
    }

    // Unlike the other setters, this one accepts null and stores it.
    fun setPurchaseItemIdd(purchaseItemIdd: String?) {
        this.purchaseItemId = purchaseItemIdd
    }

    fun setBrandValue(brandValue: String) {
        this.brand = brandValue
    }

    fun setExtraValue(extraValue: String) {
        this.extraPrice = extraValue
    }

    fun setDiscountValue(discountValue: String) {
        this.discount = discountValue
    }

    // Sets only taxableAmount. The CGST, SGST and IGST amounts and total are not recalculated, so
    // callers must set each of them with its own setter.
    fun setTaxableValue(taxableValue: String) {
        this.taxableAmount = taxableValue
    }

    fun setCGSTRate(cgstRateValue: String) {
        this.cgstRate = cgstRateValue
    }

    fun setSGSTRate(sgstRateValue: String) {
        this.sgstRate = sgstRateValue
    }

    fun setIGSTRate(igstRateValue: String) {
        this.igstRate = igstRateValue
    }

    fun setCGSTAmount(cgstAmountValue: String) {
        this.cgstAmount = cgstAmountValue
    }

    fun setSGSTAmount(sgstAmountValue: String) {
        this.sgstAmount = sgstAmountValue
    }

    fun setIGSTAmount(igstAmountValue: String) {
        this.igstAmount = igstAmountValue
    }

    // Overwrites total as given, without checking it against the taxable, tax or discount fields.
    fun setTotalValue(totalValue: String) {
        this.total = totalValue
    }

    fun setInclTaxValue(inclusiveTaxValue: String) {
        this.inclusiveOfTax = inclusiveTaxValue
    }

    fun setSurveyorAcceptedValue(surveyorAcceptedValue: String) {
        this.surveyorAccepted = surveyorAcceptedValue
    }

    fun setOwnerAcceptedValue(ownerAcceptedValue: String) {
        this.ownerAccepted = ownerAcceptedValue
    }

    // Accepts null, which replaces the 0.0 default of percentRate.
    fun setPerRate(percentageValue: Double?) {
        this.percentRate = percentageValue
    }

}
