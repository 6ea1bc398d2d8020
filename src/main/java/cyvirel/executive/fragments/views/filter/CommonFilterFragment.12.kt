package cyvirel.executive.fragments.views.filter

import android.view.View
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.delayReason.DelayReasonDataModel
import cyvirel.executive.fragments.views.mobileorders.mobileedit.MobilOrderEvent
import cyvirel.executive.fragments.views.mobileorders.mobileedit.MobilVariantModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.commonfilter.CommonFilterData
import cyvirel.executive.models.createorder.DiscountCouponObj
import cyvirel.executive.models.eventbus.AssignDriverEvent
import cyvirel.executive.models.eventbus.CarSelectedEvent
import cyvirel.executive.models.eventbus.CarTypeSelectionEvent
import cyvirel.executive.models.eventbus.CarVariantEvent
import cyvirel.executive.models.eventbus.ClusterSelectionHomeDashBoard
import cyvirel.executive.models.eventbus.CouponCodeSelectedEvent
import cyvirel.executive.models.eventbus.CrDataSelectedEvent
import cyvirel.executive.models.eventbus.CrSelectedEvent
import cyvirel.executive.models.eventbus.CrSelectionDashBoard
import cyvirel.executive.models.eventbus.CrSelectionHomeDashBoard
import cyvirel.executive.models.eventbus.DelayReasonEvent
import cyvirel.executive.models.eventbus.DriverListEvent
import cyvirel.executive.models.eventbus.FleetSelectedEvent
import cyvirel.executive.models.eventbus.GSTINSelectedEvent
import cyvirel.executive.models.eventbus.GarageSelectedEvent
import cyvirel.executive.models.eventbus.InsuranceBrokerSelectedEvent
import cyvirel.executive.models.eventbus.InsuranceCompanyAddressEvent
import cyvirel.executive.models.eventbus.InsuranceCompanySelectedEvent
import cyvirel.executive.models.eventbus.InsuranceOrderStatusEvent
import cyvirel.executive.models.eventbus.InsuranceTypeSelectedEvent
import cyvirel.executive.models.eventbus.LeadItemSelectedEvent
import cyvirel.executive.models.eventbus.OrderOfSelectedEvent
import cyvirel.executive.models.eventbus.OrderPrioritySelectedEvent
import cyvirel.executive.models.eventbus.OrderStatusSelectedEvent
import cyvirel.executive.models.eventbus.OrderTypeSelectedEvent
import cyvirel.executive.models.eventbus.ShopAddressSelectedEvent
import cyvirel.executive.models.eventbus.TimeEvent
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
import org.greenrobot.eventbus.EventBus

// Filter list dialog; a tap on a row posts the event for the tapped item according to the fragment type.
class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * Each click branch reads only the list tied to its FRAGMENT_TYPE, so only that list has to be
     * set before a tap. Reading a lateinit list that was never set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filteredCRInClusterList: ArrayList<CrData>
    private lateinit var filteredUserList: ArrayList<CrData>
    private lateinit var filteredClusterList: ArrayList<CrData>
    private lateinit var filteredLeadList: ArrayList<LeadModel>
    private lateinit var filteredCouponList: ArrayList<DiscountCouponObj>
    private lateinit var filteredGarageDetailsList: ArrayList<GarageDetails>
    private lateinit var filteredInsuranceCompanyAddressList: ArrayList<InsuranceCompanyAddress>
    private lateinit var filteredFleetList: ArrayList<FleetDetails>
    private lateinit var carVariantDataList: ArrayList<CarVariantListModel>
    private lateinit var allReasonData: ArrayList<DelayReasonDataModel>
    private lateinit var filteredCarTypeList: ArrayList<CarTypeResponse>
    /**
     * This is read only by the FRAGMENT_FLEET_LIST branch, and it must be set alongside
     * filteredFleetList. Otherwise that tap throws.
     */
    private lateinit var fleetSelectionFlowType: String
    /**
     * This stays nullable because only the FRAGMENT_SAVE_ORDER_TIME branch uses it.
     */
    private var timeSelectionType: String? = null
    private lateinit var orderPriorityList: ArrayList<CommonFilterData>
    private lateinit var orderTypeList: ArrayList<CommonFilterData>
    private lateinit var filteredCarVariantList: ArrayList<CarVariant>
    private lateinit var allMobilOrderVariantList: ArrayList<MobilVariantModel>
    private lateinit var filterInsuranceCompanyList: ArrayList<InsuranceCompany>
    private lateinit var orderOfList: ArrayList<CommonFilterData>
    private lateinit var gSTINList: ArrayList<CommonFilterData>
    private lateinit var allPickupTimeList: Array<String>
    private lateinit var allOrderDetailsList: ArrayList<OrderDetails>
    private lateinit var allOrderStatusList: ArrayList<OrderStatusType>
    private lateinit var allCityListData: ArrayList<CityDetails>
    private lateinit var filterBrandList: ArrayList<GarageDetails>
    private lateinit var addressList: ArrayList<InsuranceCompanyAddress>
    private lateinit var allInsuranceBrokerList: ArrayList<InsuranceBroker>
    private lateinit var insuranceTypeList: ArrayList<CommonFilterData>

    /**
     * The tapped position is used directly as an index into the list chosen by FRAGMENT_TYPE. It
     * must therefore line up with that list's order and size.
     */
    override fun onRecyclerItemClicked(view: View, position: Int, extra: Any?) {
        // The dialog is dismissed on every tap before anything is posted, even when no event
        // follows because the type is missing or unmatched.
        dismiss()
        // A missing argument, or a type not named below, ends the click with no event posted.
        val action = arguments?.getString("FRAGMENT_TYPE")
        action?.let { act ->
            when (act) {

                "FRAGMENT_SAVE_ORDER_COUPON_CODE" -> {
                    EventBus.getDefault().post(CouponCodeSelectedEvent(filteredCouponList[position]))
                }
                "FRAGMENT_SAVE_ORDER_LEAD_ID" -> {
                    EventBus.getDefault().post(LeadItemSelectedEvent(filteredLeadList[position]))
                }
                "FRAGMENT_CAR_DETAILS" -> {
                    EventBus.getDefault()
                        .post(CarTypeSelectionEvent(filteredCarTypeList[position]))
                }
                "CLUSTER_FILTER" -> {
                    EventBus.getDefault()
                        .post(ClusterSelectionHomeDashBoard(filteredClusterList[position]))
                }
                "CR_IN_CLUSTER" -> {
                    // A position at or past the end of the list is ignored and posts nothing. The
                    // four CR-based branches share this guard, while most other branches index
                    // without it.
                    if (position < filteredCRInClusterList.size)
                        EventBus.getDefault()
                            .post(CrDataSelectedEvent(filteredCRInClusterList[position]))
                }
                "CR_IN_CLUSTER_DASHBOARD" -> {
                    if (position < filteredCRInClusterList.size)
                        EventBus.getDefault()
                            .post(CrSelectionDashBoard(filteredCRInClusterList[position]))
                }
                "CR_IN_HOME_DASHBOARD" -> {
                    if (position < filteredCRInClusterList.size)
                        EventBus.getDefault()
                            .post(CrSelectionHomeDashBoard(filteredCRInClusterList[position]))
                }
                "DRIVER_LIST" -> {
                    // DRIVER_LIST has no list of its own and draws drivers from the same
                    // CR-in-cluster list as the cluster and dashboard branches.
                    if (position < filteredCRInClusterList.size)
                        EventBus.getDefault()
                            .post(DriverListEvent(filteredCRInClusterList[position]))
                }
                "REASON_SELECT" -> {
                    EventBus.getDefault().post(DelayReasonEvent(allReasonData[position]))
                }
                "FRAGMENT_SAVE_ORDER_CR" -> {
                    // As with the CR-in-cluster branches, a position at or past the end of the
                    // list posts nothing.
                    if (position < filteredUserList.size)
                        EventBus.getDefault().post(CrSelectedEvent(filteredUserList[position]))
                }
                "FRAGMENT_BRAND_LISTING" -> {
                    // Brand and garage picks both post GarageSelectedEvent, so a subscriber cannot
                    // tell them apart by event type alone.
                    EventBus.getDefault()
                        .post(GarageSelectedEvent(filterBrandList[position]))
                }
                "FRAGMENT_FLEET_LIST" -> {
                    // The flow type travels with the fleet, so one subscriber can act differently
                    // for each flow that opened this list.
                    EventBus.getDefault()
                        .post(
                            FleetSelectedEvent(
                                filteredFleetList[position],
                                fleetSelectionFlowType
                            )
                        )
                }
                "FRAGMENT_CITY_LIST" -> {
                    // City list and assign-driver both read allCityListData and differ only in the
                    // event they post.
                    EventBus.getDefault()
                        .post(CarSelectedEvent(allCityListData[position]))
                }
                "FRAGMENT_ASSIGN_DRIVER" -> {
                    EventBus.getDefault()
                        .post(AssignDriverEvent(allCityListData[position]))
                }
                "OPEN_CAR_VARIANT_DATA" -> {
                    EventBus.getDefault()
                        .post(CarVariantListEvent(carVariantDataList[position]))
                }
                "FRAGMENT_SAVE_ORDER_ORDER_TYPE" -> {
                    EventBus.getDefault()
                        .post(OrderTypeSelectedEvent(orderTypeList[position]))
                }
                "FRAGMENT_SAVE_ORDER_TIME" -> {
                    // The event carries the index as well as the time text at that index. For
                    // example, a tap on row 2 sends allPickupTimeList[2] together with 2.
                    EventBus.getDefault()
                        .post(
                            timeSelectionType?.let {
                                TimeEvent(
                                    it,
                                    allPickupTimeList[position],
                                    position
                                )
                            }
                        )
                }
                "FRAGMENT_SAVE_ORDER_ORDER_GARAGE" -> {
                    EventBus.getDefault()
                        .post(GarageSelectedEvent(filteredGarageDetailsList[position]))
                }
                "FRAGMENT_SAVE_ORDER_COMPANY_ADDRESS" -> {
                    // The event carries the resource title as its first argument and the picked
                    // address as its second.
                    EventBus.getDefault()
                        .post(
                            InsuranceCompanyAddressEvent(
                                getString(R.string.insurance_company_address_list),
                                addressList[position]
                            )
                        )
                }
                "FRAGMENT_SAVE_ORDER_INSURANCE_ADDRESS" -> {
                    // This reads filteredInsuranceCompanyAddressList, not addressList, which the
                    // company-address branch above uses.
                    EventBus.getDefault()
                        .post(ShopAddressSelectedEvent(filteredInsuranceCompanyAddressList[position]))
                }
                "FRAGMENT_SAVE_ORDER_INSURANCE_BROKER" -> {
                    EventBus.getDefault()
                        .post(InsuranceBrokerSelectedEvent(allInsuranceBrokerList[position]))
                }
                "FRAGMENT_SAVE_ORDER_ORDER_STATUS" -> {
                    // FRAGMENT_SAVE_ORDER_ORDER_STATUS indexes allOrderDetailsList, while
                    // ORDER_STATUS_TYPE indexes allOrderStatusList. The two lists need separate
                    // setup.
                    EventBus.getDefault()
                        .post(OrderStatusSelectedEvent(allOrderDetailsList[position]))
                }
                "ORDER_STATUS_TYPE" -> {
                    EventBus.getDefault()
                        .post(InsuranceOrderStatusEvent(allOrderStatusList[position]))
                }
                "FRAGMENT_CAR_VARIANT" -> {
                    EventBus.getDefault()
                        .post(CarVariantEvent(filteredCarVariantList[position]))
                }
                "FRAGMENT_SAVE_ORDER_INSURANCE_COMPANY" -> {
                    EventBus.getDefault()
                        .post(InsuranceCompanySelectedEvent(filterInsuranceCompanyList[position]))
                }
                "FRAGMENT_SAVE_ORDER_INSURANCE_TYPE" -> {
                    EventBus.getDefault()
                        .post(InsuranceTypeSelectedEvent(insuranceTypeList[position]))
                }
                "FRAGMENT_SAVE_ORDER_PRIORITY" -> {
                    EventBus.getDefault()
                        .post(OrderPrioritySelectedEvent(orderPriorityList[position]))
                }
                "FRAGMENT_SAVE_ORDER_GSTIN" -> {
                    EventBus.getDefault()
                        .post(GSTINSelectedEvent(gSTINList[position]))
                }
                "FRAGMENT_SAVE_ORDER_OF" -> {
                    EventBus.getDefault()
                        .post(OrderOfSelectedEvent(orderOfList[position]))
                }
                "FRAGMENT_VARIANT" -> {
                    EventBus.getDefault()
                        .post(MobilOrderEvent(allMobilOrderVariantList[position]))
                }
            }
        }
    }

}
