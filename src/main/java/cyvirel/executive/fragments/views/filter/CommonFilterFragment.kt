package cyvirel.executive.fragments.views.filter

import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isVisible
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.CommonFilterAdapter
import cyvirel.executive.fragments.viewmodel.CommonFilterViewModel
import cyvirel.executive.fragments.viewmodel.NewDashBoardViewModel
import cyvirel.executive.fragments.viewmodel.SaveOrderViewModel
import cyvirel.executive.fragments.views.delayReason.DelayReasonDataModel
import cyvirel.executive.fragments.views.mobileorders.mobileedit.MobilVariantModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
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
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import java.util.ArrayList
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Filter screen: sets up its search box and touch handling, picks the list to load
 * from the fragment type argument, and observes the fleet, car and city results.
 */
class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {

    private val commonFilerViewModel: CommonFilterViewModel by viewModel()
    private val newDashBoardViewModel: NewDashBoardViewModel by viewModel()
    private val saveOrderViewModel: SaveOrderViewModel by viewModel()

    private lateinit var commonFilterAdapter: CommonFilterAdapter

    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>
    private lateinit var allDataList: ArrayList<CommonFilterData>

    private var orderTypeList: ArrayList<CommonFilterData>? = null
    private var insuranceTypeList: ArrayList<CommonFilterData>? = null
    private var orderOfList: ArrayList<CommonFilterData>? = null
    private var gSTINList: ArrayList<CommonFilterData>? = null
    private var orderPriorityList: ArrayList<CommonFilterData>? = null

    private var filterInsuranceCompanyList: ArrayList<InsuranceCompany>? = null
    private var allInsuranceCompanyList: ArrayList<InsuranceCompany>? = null
    private var filterBrandList: ArrayList<GarageDetails>? = null
    private var allBrandList: ArrayList<GarageDetails>? = null
    private var addressList: ArrayList<InsuranceCompanyAddress>? = null
    private var allInsuranceCompanyAddressList: ArrayList<InsuranceCompanyAddress>? = null
    private var filteredInsuranceCompanyAddressList: ArrayList<InsuranceCompanyAddress>? = null
    private var allLeadList: ArrayList<LeadModel>? = null
    private var filteredLeadList: ArrayList<LeadModel>? = null
    private var allCarVariantList: ArrayList<CarVariant>? = null
    private var filteredCarVariantList: ArrayList<CarVariant>? = null
    private var allInsuranceBrokerList: ArrayList<InsuranceBroker>? = null
    private var allCarTypeList: ArrayList<CarTypeResponse>? = null
    private var filteredCarTypeList: ArrayList<CarTypeResponse>? = null
    private var allClusterList: ArrayList<CrData>? = null
    private var filteredClusterList: ArrayList<CrData>? = null
    private var allUserList: ArrayList<CrData>? = null
    private var filteredUserList: ArrayList<CrData>? = null
    private var allCRInClusterList: ArrayList<CrData>? = null
    private var filteredCRInClusterList: ArrayList<CrData>? = null

    private var fleetSelectionFlowType: String? = null

    private var allFleetList: ArrayList<FleetDetails>? = null
    private var filteredFleetList: ArrayList<FleetDetails>? = null

    private var carVariantDataList: ArrayList<CarVariantListModel>? = null
    private var allOrderStatusList: ArrayList<OrderStatusType>? = null
    private var allMobilOrderVariantList: ArrayList<MobilVariantModel>? = null
    private lateinit var allCityListData: ArrayList<CityDetails>

    private var allGarageDetailsList: ArrayList<GarageDetails>? = null
    private var filteredGarageDetailsList: ArrayList<GarageDetails>? = null

    private var allCouponList: ArrayList<DiscountCouponObj>? = null
    private var filteredCouponList: ArrayList<DiscountCouponObj>? = null

    private var allReasonData: ArrayList<DelayReasonDataModel>? = null

    private var allPickupTimeList: Array<String>? = null
    private var allOrderDetailsList: ArrayList<OrderDetails>? = null
    private var filteredOrderDetailsList: ArrayList<OrderDetails>? = null
    private var timeSelectionType: String? = null

    override fun onResume() {
        super.onResume()
        // When the fragment is shown as a dialog, its window is stretched to fill the screen on
        // every resume. When there is no dialog, this step is skipped.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        // initializeViews uses requireView, so it must run after the view has been created, as it
        // does here.
        initializeViews()
    }

    private fun initializeViews() {
        // Both lists are created before the touch listener, and later the loaders, read or fill
        // them.
        recyclerViewDataList = ArrayList()
        allDataList = ArrayList()

        setCancelButtonListener()

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // Hides the keyboard whenever the search box loses focus.
                    CommonUtils.hideKeyboard(activity)
                }
            }

        initializeFilter()
    }

    private fun setCancelButtonListener() {
        // Focus is requested before the listeners are attached, so the search box starts out
        // active.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).requestFocus()

        // A tap on the right drawable clears the search text, or closes the dialog when it is already empty
        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    val searchInList =
                        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
                    // Only the right-hand part of the field acts as the button: the raw X of the
                    // touch is compared against the field's right edge minus the width of the
                    // right drawable. For example, with right = 1000 and a 48 px drawable, touches
                    // at X 952 or more count.
                    if (event.rawX >= searchInList.right - searchInList.compoundDrawables[DRAWABLE_RIGHT].bounds.width()) {
                        if (searchInList.text.toString().isEmpty()) {
                            dismiss()
                        } else {
                            searchInList.setText("")
                            // After this assignment both fields point to the same list object, not
                            // a copy, so later changes to either one show in both.
                            recyclerViewDataList = allDataList
                            commonFilterAdapter.notifyDataSetChanged()
                        }

                        // Returning true consumes the touch so the field's own handling, such as
                        // cursor placement, does not run. Every other touch returns false and is
                        // handled normally.
                        return@setOnTouchListener true
                    }
                }
                return@setOnTouchListener false
            }
    }

    private fun initializeFilter() {
        // A missing or unknown FRAGMENT_TYPE falls through to the empty else branch, so nothing is
        // loaded and the list stays empty.
        when (arguments?.getString("FRAGMENT_TYPE")) {
            "FRAGMENT_SAVE_ORDER_INSURANCE_COMPANY" -> {
                initializeInsuranceCompanyList()
            }
            "FRAGMENT_BRAND_LISTING" -> {
                initializeBrandListing()
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_ADDRESS" -> {
                initializeInsuranceAddressList()
            }
            "FRAGMENT_SAVE_ORDER_ORDER_STATUS" -> {
                initializeOrderStatus()
            }
            "FRAGMENT_SAVE_ORDER_ORDER_TYPE" -> {
                initializeOrderTypeList()
            }
            "FRAGMENT_SAVE_ORDER_GSTIN" -> {
                initializeGSTINList()
            }
            "FRAGMENT_SAVE_ORDER_OF" -> {
                initializeOrderOfList()
            }
            "FRAGMENT_SAVE_ORDER_ORDER_GARAGE" -> {
                initializeGarageLocations()
            }
            "FRAGMENT_SAVE_ORDER_PRIORITY" -> {
                initializeOrderPriorityList()
            }
            "FRAGMENT_SAVE_ORDER_LEAD_ID" -> {
                initializeLeadList()
            }
            "FRAGMENT_SAVE_ORDER_COMPANY_ADDRESS" -> {
                initializeCompanyAddress()
            }
            "FRAGMENT_VARIANT" -> {
                initializeVariantList()
            }
            "FRAGMENT_SAVE_ORDER_COUPON_CODE" -> {
                initializeCouponCodeList()
            }
            "FRAGMENT_SAVE_ORDER_TIME" -> {
                initializeTimeFilter()
            }
            "REASON_SELECT" -> {
                initializeReasonList()
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_BROKER" -> {
                initializeInsuranceBrokerList()
            }
            "FRAGMENT_SAVE_ORDER_INSURANCE_TYPE" -> {
                initializeInsuranceTypeList()
            }
            "FRAGMENT_CAR_DETAILS" -> {
                initializeCarFilter()
                // Car and fleet results come from LiveData, so the observer is registered right
                // after the list is set up, in the same branch.
                observeCarListData()
            }
            "INSURANCE_COMPANY_NAME" -> {
                initInsCompanyName()
            }
            "FRAGMENT_CAR_VARIANT" -> {
                initializeCarVariant()
            }
            "DRIVER_LIST" -> {
                initDriverList()
            }
            "FRAGMENT_ASSIGN_DRIVER" -> {
                initAssignDriver()
            }
            "CR_IN_CLUSTER", "CR_IN_CLUSTER_DASHBOARD", "CR_IN_HOME_DASHBOARD" -> {
                initializeCRInClusterList()
            }
            "CLUSTER_FILTER" -> {
                initClusterFilter()
            }
            "FRAGMENT_SAVE_ORDER_CR" -> {
                initializeCRList()
            }
            "FRAGMENT_FLEET_LIST" -> {
                initializeFleetSearchFilter()
                observeFleetApiData()
            }
            "OPEN_CAR_VARIANT_DATA" -> {
                initCarVariant()
            }
            "ORDER_STATUS_TYPE" -> {
                initializeOrderStatusList()
            }
            "ASSIGNED_LEAD_CR_LISTING" -> {
                initializeAssignedLeadsCr()
            }
            "FRAGMENT_CITY_LIST" -> {
                initCityList()
                observeCityListData()
            }
            else -> {
            }
        }
    }

    private fun observeFleetApiData() {
        commonFilerViewModel.fleetListApiLiveData.observe(
            this,
            EventObserver { response ->
                requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
                when (response) {
                    is ResultState.Success<*> -> {
                        response.data?.let {
                            // Because of type erasure, the as? cast only checks that the data is a
                            // List; the element type is not verified. The toast after ?: runs when
                            // data is null or when the let block yields null.
                            CommonUtils.letVariables(it as? List<FleetDetails>) { list ->
                                setDataInFleetList(list)
                            }
                        } ?: CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, response.errorMessage)
                        // A failure always shows the error toast first. Error code 105 also opens
                        // the session dialog.
                        if (response.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                    else -> {
                    }
                }
            })
    }

    private fun observeCarListData() {
        commonFilerViewModel.carListLiveData.observe(
            this,
            EventObserver { response ->
                hideLoader()
                requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
                when (response) {
                    is ResultState.Success<*> -> {
                        response.data?.let {
                            CommonUtils.letVariables(it as? List<CarTypeResponse>) { list ->
                                setDataInList(list)
                            }
                        } ?: CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, response.errorMessage)
                        if (response.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                    else -> {
                    }
                }
            })
    }

    private fun observeCityListData() {
        commonFilerViewModel.cityListApiLiveData.observe(
            this,
            EventObserver { response ->
                requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
                when (response) {
                    is ResultState.Success<*> -> {
                        response.data?.let {
                            CommonUtils.letVariables(it as? List<CityDetails>) { list ->
                                val commonFilterList = CommonFilterUtil.convertCityListToCommonList(list)

                                // addAll appends, so a second success event adds the cities again
                                // instead of replacing them. allCityListData is lateinit and must
                                // be assigned before any success arrives.
                                allCityListData.addAll(list)
                                // sort() uses the elements' natural order, which means CityDetails
                                // and CommonFilterData must be Comparable. The three lists are
                                // sorted separately so they end up in the same order.
                                allCityListData.sort()

                                allDataList.addAll(commonFilterList)
                                allDataList.sort()

                                recyclerViewDataList.addAll(commonFilterList)
                                recyclerViewDataList.sort()
                                commonFilterAdapter.notifyDataSetChanged()

                                // The sorted full city list is saved to the database only after
                                // the adapter has been refreshed.
                                commonFilerViewModel.insertCityListInDb(allCityListData)
                            }
                        } ?: CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, response.errorMessage)
                        if (response.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                    else -> {
                    }
                }
            })
    }

    companion object {
        const val DEFAULT = 0
        /**
         * Index into compoundDrawables, whose order is left, top, right, bottom, so 2 is the right
         * drawable.
         */
        const val DRAWABLE_RIGHT = 2
    }

}
