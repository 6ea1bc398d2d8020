/*
 * Turns assorted domain lists, such as fleets, car types, garages, insurers, coupons and users,
 * into lists of CommonFilterData rows for a shared picker. It also searches either those rows or
 * the raw domain lists by case-insensitive substring. Each converter builds a fresh ArrayList with
 * one row per input item, in input order, setting heading and usually blanking subHeading and
 * searchParameterName. Filters never change their input; they return a new list that holds the
 * same element references that passed the test. Several raw-list filters rebuild the same text a
 * converter stores, so filtering the raw list and then converting it gives the rows the matching
 * row filter would keep.
 */
package cyvirel.executive.utils

import cyvirel.executive.fragments.views.delayReason.DelayReasonDataModel
import cyvirel.executive.fragments.views.mobileorders.mobileedit.MobilVariantModel
import cyvirel.executive.models.commonfilter.CommonFilterData
import cyvirel.executive.models.createorder.DiscountCouponObj
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.CarVariant
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.models.login.response.CityDetails
import cyvirel.executive.models.orders.orderstatus.OrderStatusType
import cyvirel.executive.models.orders.response.CarVariantListModel

/**
 * Holds no state, so any function can be called at any time and in any order. Each call allocates
 * its own result list.
 */
object CommonFilterUtil {


    /**
     * A null fleet list gives an empty result instead of failing. Every converter here that takes
     * a nullable list behaves the same way.
     */
    fun convertFleetListToCommonList(fleetList: List<FleetDetails>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        fleetList?.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.name
            // Only a fleetType of exactly 1 shows RETAIL; any other value, such as 2, falls
            // through to BUSINESS.
            commonListObj.subHeading = if (it.fleetType == 1) "RETAIL" else "BUSINESS"
            // location is stored in searchParameterName, but filterFleetList tests heading only,
            // so typing a location finds no fleet through that filter.
            commonListObj.searchParameterName = it.location
            commonList.add(commonListObj)
        }
        return commonList
    }

    fun convertCarTypeListToCommonList(carTypeList: List<CarTypeResponse>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        carTypeList?.forEach {
            val commonListObj = CommonFilterData()
            // Heading joins brand, model, car type and year with single spaces, and a null part
            // renders as the text null. For example, brand A, model B, no car type and year 2019
            // gives "A B null 2019".
            commonListObj.heading = "${it.brand?.name} ${it.model?.name} ${it.carType?.name} ${it.model?.yearOfManufacture}"
            commonListObj.subHeading = ""
            // The search text drops the year, so filterCarTypeList cannot match on it.
            // filterAllCarTypeList rebuilds this exact string so that both car-type filters stay
            // in step.
            commonListObj.searchParameterName = "${it.brand?.name} ${it.model?.name} ${it.carType?.name}"
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Each slot string becomes both heading and search text unchanged; an empty array gives an
     * empty list.
     */
    fun convertTimeSlotListToCommonList(slotTimeList: Array<String>): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        slotTimeList.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = it
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Keeps rows whose heading contains filterString, ignoring case, and drops rows with a null
     * heading. An empty filterString keeps every row that has a heading, because any string
     * contains the empty string.
     */
    fun filterFleetList(filterString: String,
                        commonfleetList: ArrayList<CommonFilterData>): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        commonfleetList.forEach {
            if (it.heading != null && it.heading!!
                            .contains(filterString, true)) {
                commonList.add(it)
            }
        }
        return commonList
    }

    /**
     * Tests raw fleets by name, the same field convertFleetListToCommonList puts in heading, so
     * both fleet filters agree on which fleets match.
     */
    fun filterAllFleetList(filterString: String,
                           allFleetList: ArrayList<FleetDetails>): ArrayList<FleetDetails> {
        val commonList: ArrayList<FleetDetails> = ArrayList()
        allFleetList.forEach {
            if (it.name.contains(filterString, true)) {
                commonList.add(it)
            }
        }
        return commonList
    }

    /**
     * Tests searchParameterName rather than heading, so the year is not searchable. For the "A B
     * null 2019" row, "2019" matches nothing while "A B" does.
     */
    fun filterCarTypeList(filterString: String,
                          commonCarTypeList: ArrayList<CommonFilterData>): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        commonCarTypeList.forEach {
            if (it.searchParameterName != null && it.searchParameterName!!
                            .contains(filterString, true)) {
                commonList.add(it)
            }
        }
        return commonList
    }

    fun filterAllCarTypeList(filterString: String,
                             allCarTypeList: ArrayList<CarTypeResponse>): ArrayList<CarTypeResponse> {
        val commonList: ArrayList<CarTypeResponse> = ArrayList()
        allCarTypeList.forEach {
            // Must stay identical to the string built in convertCarTypeListToCommonList, or the
            // raw and converted car-type filters would keep different items.
            if ("${it.brand?.name} ${it.model?.name} ${it.carType?.name}"
                            .contains(filterString, true)) {
                commonList.add(it)
            }
        }
        return commonList
    }

    /**
     * Only heading carries data here and in the name-only converters that follow. Their search
     * text is empty, so these rows need a heading-based filter such as filterListByHeading.
     */
    fun convertInsuranceBrokerListToCommonList(insuranceBrokerList: List<InsuranceBroker>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        insuranceBrokerList?.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.name
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * The variant name becomes the heading; subHeading and search text are left empty.
     */
    fun convertMobilVariant(mobilList: List<MobilVariantModel>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        mobilList?.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.variantName
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }
    /**
     * Items are delay reasons despite the parameter name, and each one's status becomes the
     * heading.
     */
    fun convertReasonList(mobilList: List<DelayReasonDataModel>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        mobilList?.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.status
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }
    /**
     * Each city name becomes a heading; a null list gives an empty result.
     */
    fun convertCityListToCommonList(cityList: List<CityDetails>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        cityList?.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.name
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }

    fun convertCarVariantListData(carVariantListModel: List<CarVariantListModel>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        carVariantListModel?.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.carVariantName
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Only address1 is shown, and filterAllAddressList matches that same field, so filtering the
     * raw list lines up with these rows.
     */
    fun convertShopAddressListToCommonList(insuranceCompanyAddressList: List<InsuranceCompanyAddress>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        insuranceCompanyAddressList?.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.address1
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Addresses with a null address1 never match, even when filterString is empty.
     */
    fun filterAllAddressList(filterString: String,
                             allAddressList: ArrayList<InsuranceCompanyAddress>): ArrayList<InsuranceCompanyAddress> {
        val addressList: ArrayList<InsuranceCompanyAddress> = ArrayList()
        allAddressList.forEach {
            if (it.address1 != null && it.address1!!
                            .contains(filterString, true)) {
                addressList.add(it)
            }
        }
        return addressList
    }

    /**
     * The list is non-nullable here and the result is typed as Collection, so callers get no
     * ArrayList methods without a cast.
     */
    fun convertInsuranceCompanyListToCommonList(insuranceCompanyList: List<InsuranceCompany>): Collection<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        insuranceCompanyList.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.companyName
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Matches companyName, the field the converter shows, and skips companies where it is null.
     */
    fun filterInsuranceCompanyList(filterString: String,
                                   allInsuranceCompanyList: ArrayList<InsuranceCompany>): ArrayList<InsuranceCompany> {
        val addressList: ArrayList<InsuranceCompany> = ArrayList()
        allInsuranceCompanyList.forEach {
            if (it.companyName != null && it.companyName!!
                            .contains(filterString, true)) {
                addressList.add(it)
            }
        }
        return addressList
    }

    /**
     * Entry 1 of AppENUM.orderPriority is placed before entry 0, reversing their stored order. The
     * lookup needs at least two entries, or the index access throws.
     */
    fun getOrderPriorityList(): ArrayList<CommonFilterData> {

        val commonList: ArrayList<CommonFilterData> = ArrayList()
        val commonListObj = CommonFilterData()
        commonListObj.heading = AppENUM.orderPriority[1]

        val commonListObj2 = CommonFilterData()
        commonListObj2.heading = AppENUM.orderPriority[0]

        commonList.add(commonListObj)
        commonList.add(commonListObj2)

        return commonList
    }

    fun getOrderOfList(isCreateOrder:Boolean): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        val commonListObj = CommonFilterData()
        commonListObj.heading = "Cyvirel"

        val commonListObj2 = CommonFilterData()
        // The second option depends on the caller: "Self" when creating an order, "Garage"
        // otherwise. "Cyvirel" is always first.
        if (isCreateOrder) commonListObj2.heading = "Self" else commonListObj2.heading = "Garage"

        commonList.add(commonListObj)
        commonList.add(commonListObj2)

        return commonList
    }

    /**
     * Yes comes first and No second. Only heading is set, so the other fields keep the
     * CommonFilterData defaults.
     */
    fun getGSTINList(): ArrayList<CommonFilterData> {

        val commonList: ArrayList<CommonFilterData> = ArrayList()
        val commonListObj = CommonFilterData()
        commonListObj.heading = "Yes"

        val commonListObj2 = CommonFilterData()
        commonListObj2.heading = "No"
        commonList.add(commonListObj)
        commonList.add(commonListObj2)

        return commonList
    }

    /**
     * A null coupon code becomes an empty heading rather than the text null. That row still
     * appears, but in filterListByHeading it matches only an empty filter.
     */
    fun convertCouponListToCommonList(couponList: ArrayList<DiscountCouponObj>): Collection<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        couponList.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.code ?: ""
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }
    /**
     * Null entries in crList are skipped. A null count becomes an empty subHeading, and every row
     * gets the same isClick value that was passed in.
     */
    fun convertCrDaraListToCommonList(crList: ArrayList<CrData>, isClick: Int): Collection<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        crList.forEach {
            if (it  != null) {
                    val commonListObj = CommonFilterData()
                // Shows the name alone when cluster_details is null or empty, otherwise "name
                // (cluster)". Because this uses isNullOrEmpty, a blank cluster " " for name N
                // shows "N ( )", while convertUserListToCommonList, which uses isNullOrBlank,
                // shows just "N".
                commonListObj.heading = if (it.cluster_details.isNullOrEmpty()) it.name else "${it.name} (${it.cluster_details})"
                commonListObj.subHeading = it.count ?: ""
                commonListObj.searchParameterName = ""
                commonListObj.isClick = isClick
                commonList.add(commonListObj)

            }
        }
        return commonList
    }
    /**
     * Matches the coupon code ignoring case and drops coupons with a null code, whereas the
     * converter keeps such coupons with an empty heading.
     */
    fun filterCouponList(filterString: String,
                         couponList: ArrayList<DiscountCouponObj>): ArrayList<DiscountCouponObj> {
        val addressList: ArrayList<DiscountCouponObj> = ArrayList()
        couponList.forEach {
            if (it.code != null && it.code!!
                            .contains(filterString, true)) {
                addressList.add(it)
            }
        }
        return addressList
    }

    /**
     * Non Cashless is listed before Cashless, and only heading is set on each row.
     */
    fun getInsuranceTypeList(): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        val commonListObj = CommonFilterData()
        commonListObj.heading = "Non Cashless"
        val commonListObj2 = CommonFilterData()
        commonListObj2.heading = "Cashless"
        commonList.add(commonListObj)
        commonList.add(commonListObj2)
        return commonList
    }
    /**
     * Insurance is added first and only when isMalaysia is false. So false gives Insurance,
     * General, Accessories, while true or null gives General, Accessories.
     */
    fun getOrderTypeList(isMalaysia: Boolean?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        val commonListObj = CommonFilterData()
        commonListObj.heading = "General"
        val commonListObj2 = CommonFilterData()
        commonListObj2.heading = "Accessories"
        val commonListObj3 = CommonFilterData()
        commonListObj3.heading = "Insurance"
        // A null flag takes the same path as true and leaves Insurance out.
        if (isMalaysia != null) {
            if (!isMalaysia) {
                commonList.add(commonListObj3)
            }
        }

        commonList.add(commonListObj)
        commonList.add(commonListObj2)
        return commonList
    }

    /**
     * A general heading filter that fits any converted list, including those whose
     * searchParameterName is empty.
     */
    fun filterListByHeading(filterString: String,
                            commonList: ArrayList<CommonFilterData>): ArrayList<CommonFilterData> {
        val commonFilterList: ArrayList<CommonFilterData> = ArrayList()
        commonList.forEach {
            if (it.heading != null && it.heading!!
                            .contains(filterString, true)) {
                commonFilterList.add(it)
            }
        }
        return commonFilterList
    }

    /**
     * Heading is the lead id converted to text; a null id renders as null.
     */
    fun convertLeadtListToCommonList(allLeadList: ArrayList<LeadModel>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        allLeadList?.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = "${it.id}"
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Compares the text form of the id, so "12" matches both lead 12 and lead 312. Every lead must
     * carry a non-null id, because !! throws on null.
     */
    fun gilterLeadList(filterString: String,
                       allLeadList: ArrayList<LeadModel>): ArrayList<LeadModel> {
        val commonList: ArrayList<LeadModel> = ArrayList()
        allLeadList.forEach {
            if (it.id!!.toString().contains(filterString, true)) {
                commonList.add(it)
            }
        }
        return commonList
    }

    /**
     * The order status is the only data carried into each row.
     */
    fun convertOrderDetailsListToCommonList(orderDetailsList: List<OrderDetails>): Collection<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        orderDetailsList.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.status
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Matches status, the field the converter shows, and skips orders whose status is null.
     */
    fun filterOrderDetailsList(filterString: String,
                               orderDetailsList: ArrayList<OrderDetails>): ArrayList<OrderDetails> {
        val commonFilterList: ArrayList<OrderDetails> = ArrayList()
        orderDetailsList.forEach {
            if (it.status != null && it.status!!.contains(filterString, true)) {
                commonFilterList.add(it)
            }
        }
        return commonFilterList
    }

    /**
     * Appends cluster_details in brackets only when it has non-whitespace text. subHeading stays
     * empty here, whereas convertCrDaraListToCommonList puts count there.
     */
    fun convertUserListToCommonList(userList: ArrayList<CrData>): Collection<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        userList.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading =
                    if (!it.cluster_details.isNullOrBlank()) "${it.name} (${it.cluster_details})" else it.name
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Searches name only, so text typed from the bracketed cluster part of a heading finds
     * nothing.
     */
    fun filterUserList(filterString: String,
                       userList: ArrayList<CrData>): ArrayList<CrData> {
        val commonFilterList: ArrayList<CrData> = ArrayList()
        userList.forEach {
            if (it.name != null && it.name!!.contains(filterString, true)) {
                commonFilterList.add(it)
            }
        }
        return commonFilterList
    }

    /**
     * Address parts are joined with ", ", and any null part renders as null. For example, a
     * missing address2 gives "L1, null, C, S".
     */
    fun convertAddresslistToCommonList(addressList: ArrayList<InsuranceCompanyAddress>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        addressList?.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = "${it.address1}, ${it.address2}, ${it.city}, " +
                    "${it.state}"
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * status is copied into isTodayOff. subHeading is never assigned, so it keeps the
     * CommonFilterData default.
     */
    fun convertGarageDetailsListToCommonList(garageDetails: List<GarageDetails>): Collection<CommonFilterData> {

        val commonList: ArrayList<CommonFilterData> = ArrayList()
        garageDetails.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.name
            commonListObj.searchParameterName = ""
            commonListObj.isTodayOff = it.status
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Has the same shape as the garage converter, but isTodayOff is fixed at 2 for every row
     * instead of coming from the item.
     */
    fun convertBrandDetailToCommon(garageDetails: List<GarageDetails>): Collection<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        garageDetails.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.name
            commonListObj.searchParameterName = ""
            commonListObj.isTodayOff = 2
            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Heading is name, variant and fuel type separated by spaces, followed by yoms and yome joined
     * by a hyphen, for example "N V F 2015-2020". A null part renders as null.
     */
    fun convertVariantListToCommonList(variantDetails: ArrayList<CarVariant>): Collection<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        variantDetails.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = "${it.name} ${it.variant} ${it.fuelType} ${it.yoms}-${it.yome}"
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""

            commonList.add(commonListObj)
        }
        return commonList
    }

    /**
     * Keeps garages whose name contains filterString, the field both garage converters show as
     * heading.
     */
    fun filterGarageDetailsList(filterString: String,
                                garageDetailsList: ArrayList<GarageDetails>): ArrayList<GarageDetails> {
        val commonFilterList: ArrayList<GarageDetails> = ArrayList()
        garageDetailsList.forEach {
            if (it.name != null && it.name!!.contains(filterString, true)) {
                commonFilterList.add(it)
            }
        }
        return commonFilterList
    }

    fun filterVariantDetailsList(filterString: String,
                                 variantList: ArrayList<CarVariant>): ArrayList<CarVariant> {
        val commonFilterList: ArrayList<CarVariant> = ArrayList()
        variantList.forEach {
            // Rebuilds the exact heading from convertVariantListToCommonList, so a year range such
            // as "2015-2020" or a fuel type can also be searched.
            if ("${it.name} ${it.variant} ${it.fuelType} ${it.yoms}-${it.yome}"
                            .contains(filterString, true)) {
                commonFilterList.add(it)
            }
        }
        return commonFilterList
    }

    /**
     * Uses the same rule as filterUserList: matches on name only and drops items whose name is
     * null.
     */
    fun filterCrDataList(filterString: String,
                       crDataList: ArrayList<CrData>): ArrayList<CrData> {
        val commonFilterList: ArrayList<CrData> = ArrayList()
        crDataList.forEach {
            if (it.name != null && it.name!!.contains(filterString, true)) {
                commonFilterList.add(it)
            }
        }
        return commonFilterList
    }

    /**
     * Each status becomes a heading; a null list gives an empty result.
     */
    fun convertOrderStatusTypeListToCommonList(orderTypeList: List<OrderStatusType>?): ArrayList<CommonFilterData> {
        val commonList: ArrayList<CommonFilterData> = ArrayList()
        orderTypeList?.forEach {
            val commonListObj = CommonFilterData()
            commonListObj.heading = it.status
            commonListObj.subHeading = ""
            commonListObj.searchParameterName = ""
            commonList.add(commonListObj)
        }
        return commonList
    }


}
