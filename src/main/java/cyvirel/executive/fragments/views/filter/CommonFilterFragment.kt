/*
 * Runs a full-screen dialog that lets the user pick one value from a list chosen by the
 * FRAGMENT_TYPE argument, reports the pick on the default EventBus and closes itself. Setup begins
 * in onFragmentViewHolderCreated, which resets the row lists, wires the search box and its
 * right-hand icon, then lets initializeFilter pick one init method per type. A loading init method
 * builds the adapter over recyclerViewDataList, observes a LiveData of stored data and/or an API
 * result from the view models, appends each result to a typed list and to its CommonFilterData
 * rows, and only then starts the load. A search watcher rebuilds the shown rows from allDataList
 * and the typed filtered list from its full copy, which keeps the tapped position pointing at the
 * right item. Fixed lists, such as order type or GSTIN, come straight from CommonFilterUtil with
 * the search box hidden.
 */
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
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import androidx.lifecycle.Observer
import java.lang.reflect.Type
import android.view.View.GONE
import android.view.View.VISIBLE
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.fragments.views.mobileorders.mobileedit.MobilOrderEvent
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
import org.greenrobot.eventbus.EventBus

/**
 * Shows a selectable list of filter values such as Mobil variants, delay reasons,
 * insurance brokers and pickup time slots.
 */
// Filter screen that wires up the car type, fleet and assigned-CR lists,
// their search boxes and their loading state.
// Filter list dialog; a tap on a row posts the event for the tapped item according to the fragment type.
/**
 * Filter screen: sets up its search box and touch handling, picks the list to load
 * from the fragment type argument, and observes the fleet, car and city results.
 */
class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * Each view model is built by lazy through its invoker object on first read, so nothing is
     * created until an init method or observer touches it. The dashboard model serves the
     * CR-in-cluster, driver and cluster lists, the save-order model serves the company address
     * list, and the filter model serves the rest.
     */
    private val commonFilerViewModel: CommonFilterViewModel by lazy(CommonFilterViewModelInvoker(this, null, null))
    @JvmName("commonFilerViewModelOf") private fun getCommonFilerViewModel(): CommonFilterViewModel = commonFilerViewModel
    private val newDashBoardViewModel: NewDashBoardViewModel by lazy(NewDashBoardViewModelInvoker(this, null, null))
    @JvmName("newDashBoardViewModelOf") private fun getNewDashBoardViewModel(): NewDashBoardViewModel = newDashBoardViewModel
    private val saveOrderViewModel: SaveOrderViewModel by lazy(SaveOrderViewModelInvoker(this, null, null))
    @JvmName("saveOrderViewModelOf") private fun getSaveOrderViewModel(): SaveOrderViewModel = saveOrderViewModel

    //Variables for Common Filter Util
    private lateinit var commonFilterAdapter: CommonFilterAdapter

    /**
     * Rows currently shown. Loaders append to this list and then call notifyDataSetChanged, while
     * search handlers replace the reference with a freshly filtered list and pass that to
     * updateList.
     */
    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>
    /**
     * Every row loaded for the current type. Search handlers only read it, so deleting search text
     * widens the result again, and the clear-icon tap resets the shown rows from it.
     */
    private lateinit var allDataList: ArrayList<CommonFilterData>

    /**
     * Fixed rows from CommonFilterUtil handed to the adapter as its data. Each of these screens
     * hides the search box, so the tapped position indexes the same list the click handler reads.
     */
    private lateinit var orderTypeList: ArrayList<CommonFilterData>
    private lateinit var insuranceTypeList: ArrayList<CommonFilterData>
    private lateinit var orderOfList: ArrayList<CommonFilterData>
    private lateinit var gSTINList: ArrayList<CommonFilterData>
    private lateinit var orderPriorityList: ArrayList<CommonFilterData>

    /**
     * Typed lists kept beside the rows. An all* list holds every loaded item and its filtered*
     * partner is what a search narrows, so position i of the shown rows and of the filtered list
     * name the same item when the click handler reads it.
     */
    private lateinit var filterInsuranceCompanyList: ArrayList<InsuranceCompany>
    private lateinit var allInsuranceCompanyList: ArrayList<InsuranceCompany>
    private lateinit var filterBrandList: ArrayList<GarageDetails>
    private lateinit var allBrandList: ArrayList<GarageDetails>
    /**
     * Company addresses for FRAGMENT_SAVE_ORDER_COMPANY_ADDRESS, parsed from the addresses
     * argument or taken from the API response. The click handler indexes it directly because that
     * screen hides the search box and never narrows the rows.
     */
    private lateinit var addressList: ArrayList<InsuranceCompanyAddress>
    private lateinit var allInsuranceCompanyAddressList: ArrayList<InsuranceCompanyAddress>
    private lateinit var filteredInsuranceCompanyAddressList: ArrayList<InsuranceCompanyAddress>
    private lateinit var allLeadList: ArrayList<LeadModel>
    private lateinit var filteredLeadList: ArrayList<LeadModel>
    private lateinit var allCarVariantList: ArrayList<CarVariant>
    private lateinit var filteredCarVariantList: ArrayList<CarVariant>
    private lateinit var allInsuranceBrokerList: ArrayList<InsuranceBroker>
    private lateinit var allCarTypeList: ArrayList<CarTypeResponse>
    private lateinit var filteredCarTypeList: ArrayList<CarTypeResponse>
    private lateinit var allClusterList: ArrayList<CrData>
    private lateinit var filteredClusterList: ArrayList<CrData>
    private lateinit var allUserList: ArrayList<CrData>
    private lateinit var filteredUserList: ArrayList<CrData>
    //Variables for CR in Cluster list
    private lateinit var allCRInClusterList: ArrayList<CrData>
    /**
     * Shared by the three CR-in-cluster types, the driver list and the assigned-lead CR list. Each
     * of those init methods gives both lists fresh instances, and the CR and driver click branches
     * read this filtered one behind a size check.
     */
    private lateinit var filteredCRInClusterList: ArrayList<CrData>

    /**
     * Value of the FLOW_TYPE argument, read with !! so a missing value throws at setup. It travels
     * unchanged into every FleetSelectedEvent.
     */
    private lateinit var fleetSelectionFlowType: String

    private lateinit var allFleetList: ArrayList<FleetDetails>
    private lateinit var filteredFleetList: ArrayList<FleetDetails>

    /**
     * Car variant records for OPEN_CAR_VARIANT_DATA. Each successful response clears and refills
     * it, and the click handler reads it by position.
     */
    private lateinit var carVariantDataList: ArrayList<CarVariantListModel>
    //Variables for Order status type list
    private lateinit var allOrderStatusList: ArrayList<OrderStatusType>
    /**
     * Mobil variants kept in response order. The shown rows are sorted separately, so the
     * FRAGMENT_VARIANT click finds its item by name rather than by position.
     */
    private lateinit var allMobilOrderVariantList: ArrayList<MobilVariantModel>
    /**
     * City records shared by FRAGMENT_CITY_LIST, FRAGMENT_ASSIGN_DRIVER and
     * INSURANCE_COMPANY_NAME. Each of those init methods assigns a fresh list, and it is sorted
     * after every append next to the sorted rows.
     */
    private lateinit var allCityListData: ArrayList<CityDetails>

    /**
     * Garage records for the order garage screen, filled from both the stored LiveData and the API
     * result; searches narrow filteredGarageDetailsList from it.
     */
    private lateinit var allGarageDetailsList: ArrayList<GarageDetails>
    //Variables for Garage list
    private lateinit var filteredGarageDetailsList: ArrayList<GarageDetails>

    //couponList
    private lateinit var allCouponList: ArrayList<DiscountCouponObj>
    /**
     * Coupons for the coupon screen. filteredCouponList starts as the whole sorted list and is
     * rebuilt by filterCouponList on each search.
     */
    private lateinit var filteredCouponList: ArrayList<DiscountCouponObj>

    /**
     * Delay reasons in response order. Neither they nor their rows are sorted, and the reason
     * screen hides the search box, so the click handler reads this list by position.
     */
    private lateinit var allReasonData: ArrayList<DelayReasonDataModel>

    /**
     * Time slot strings from AppENUM.getTimeSlotList. The chosen string and its index both go into
     * TimeEvent.
     */
    private lateinit var allPickupTimeList: Array<String>
    /**
     * Order details for the order status screen, sorted on every append alongside the rows.
     */
    private lateinit var allOrderDetailsList: ArrayList<OrderDetails>
    private lateinit var filteredOrderDetailsList: ArrayList<OrderDetails>
    /**
     * TIME_TYPE_SELECTION argument copied into TimeEvent. When it is null, the let in the time
     * click branch yields null and that null is what is passed to post.
     */
    private var timeSelectionType: String? = null

    /**
     * Stretches the dialog window to full width and height every time the fragment resumes, when
     * the dialog and its window already exist. Both are null-checked, so without a dialog the call
     * does nothing.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Setup entry point. After the base setup, initializeViews creates the two row lists before
     * choosing the type, so every init method finds recyclerViewDataList and allDataList already
     * present.
     */
    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        initializeViews()
    }

    private fun initializeViews() {
        // Both row lists must exist before initializeFilter runs, because the init methods pass
        // recyclerViewDataList to the adapter and append to allDataList.
        recyclerViewDataList = ArrayList()
        allDataList = ArrayList()

        // Attached before the list type is chosen. It touches commonFilterAdapter only when a
        // later tap clears typed text.
        setCancelButtonListener()

        // Hides the soft keyboard through CommonUtils each time the search box loses focus;
        // gaining focus does nothing here.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    CommonUtils.hideKeyboard(activity)
                }
            }

        initializeFilter()
    }

    /**
     * Gives the search box focus at setup and installs the touch handler for its right-hand icon.
     */
    private fun setCancelButtonListener() {
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).requestFocus()

        // A tap on the right drawable clears the search text, or closes the dialog when it is already empty
        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    val searchInList =
                        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
                    // The icon area is a strip as wide as the right drawable's bounds, ending at
                    // the view's right edge. With right at 1000 and a 60 px drawable, a release at
                    // rawX 940 or more counts. DRAWABLE_RIGHT picks the right slot of
                    // compoundDrawables.
                    if (event.rawX >= searchInList.right - searchInList.compoundDrawables[DRAWABLE_RIGHT].bounds.width()) {
                        if (searchInList.text.toString().isEmpty()) {
                            // With no text typed, the icon acts as a close button for the whole
                            // dialog.
                            dismiss()
                        } else {
                            // setText fires the text watcher installed by the init method, which
                            // filters with an empty query. The lines after it then reset the rows
                            // from allDataList directly.
                            searchInList.setText("")
                            // The shown list gets its own copy of the full list, so later changes
                            // to one do not show in the other.
                            recyclerViewDataList = ArrayList(allDataList)
                            commonFilterAdapter.updateList(recyclerViewDataList)
                            commonFilterAdapter.notifyDataSetChanged()
                        }

                        // Returning true consumes the release, so the EditText does not also
                        // process it.
                        return@setOnTouchListener true
                    }
                }
                // Other touch actions, and releases outside the icon strip, fall through to the
                // EditText's own handling.
                return@setOnTouchListener false
            }
    }

    /**
     * Dispatches on FRAGMENT_TYPE. The same string later selects the event in
     * onRecyclerItemClicked, so a new type needs a case in both places. A missing argument or an
     * unknown string sets nothing up.
     */
    private fun initializeFilter() {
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
                // Car details need two observers: initializeCarFilter handles the car type
                // LiveData and the search box, and observeCarListData handles the car list result.
                // Both feed setDataInList.
                initializeCarFilter()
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
                // These three types share one loader and the same lists; only the event posted on
                // click differs.
                initializeCRInClusterList()
            }
            "CLUSTER_FILTER" -> {
                initClusterFilter()
            }
            "FRAGMENT_SAVE_ORDER_CR" -> {
                initializeCRList()
            }
            "FRAGMENT_FLEET_LIST" -> {
                // initializeFleetSearchFilter reads FLOW_TYPE, observes the fleet LiveData and
                // starts getFleetList. observeFleetApiData adds the API result observer, and both
                // routes end in setDataInFleetList.
                initializeFleetSearchFilter()
                observeFleetApiData()
            }
            "OPEN_CAR_VARIANT_DATA" -> {
                // Variants for a single car, loaded by car_id.
                initCarVariant()
            }
            "ORDER_STATUS_TYPE" -> {
                initializeOrderStatusList()
            }
            "ASSIGNED_LEAD_CR_LISTING" -> {
                // Loads the CRs with assigned leads. There is no click case for this type, so a
                // tap only closes the dialog.
                initializeAssignedLeadsCr()
            }
            "FRAGMENT_CITY_LIST" -> {
                initCityList()
                // initCityList observes the city LiveData and starts the load, and
                // observeCityListData adds the API result observer that also stores the cities.
                observeCityListData()
            }
            else -> {
            }
        }
    }

    /**
     * Observes the fleet API result and hides the progress bar for every delivered result. Success
     * hands the list to setDataInFleetList, which ignores an empty list. Null data shows the
     * no-data toast. Failure shows the server message, and error code 105 also opens the session
     * dialog.
     */
    private fun observeFleetApiData() {
        commonFilerViewModel.getFleetListApiLiveData().observe(
            this,
            EventObserver { response ->
                requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
                when (response) {
                    is ResultState.Success -> {
                        response.data?.let {
                            // as? List<FleetDetails> checks only that the value is a List at run
                            // time, since element types are erased; a non-list value becomes null.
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
                        if (response.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                    else -> {
                    }
                }
            })
    }

    /**
     * Same pattern as the fleet observer, but for car types. It also calls hideLoader before
     * hiding the progress bar and passes the list to setDataInList.
     */
    private fun observeCarListData() {
        commonFilerViewModel.getCarListLiveData().observe(
            this,
            EventObserver { response ->
                hideLoader()
                requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
                when (response) {
                    is ResultState.Success -> {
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

    /**
     * Observes the city API result. On success the cities go into allCityListData and their rows
     * into both row lists, each list is sorted, the adapter refreshes, and the accumulated
     * allCityListData is written to storage through the view model. Failure follows the usual
     * toast and session-dialog rule for code 105.
     */
    private fun observeCityListData() {
        commonFilerViewModel.getCityListApiLiveData().observe(
            this,
            EventObserver { response ->
                requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
                when (response) {
                    is ResultState.Success -> {
                        response.data?.let {
                            CommonUtils.letVariables(it as? List<CityDetails>) { list ->
                                val commonFilterList = CommonFilterUtil.convertCityListToCommonList(list)

                                // Sorting both the records and the rows keeps row i on
                                // allCityListData[i], which the city click handler relies on; this
                                // holds only while the two natural orders agree.
                                allCityListData.addAll(list)
                                allCityListData.sort()

                                allDataList.addAll(commonFilterList)
                                allDataList.sort()

                                recyclerViewDataList.addAll(commonFilterList)
                                recyclerViewDataList.sort()
                                commonFilterAdapter.notifyDataSetChanged()

                                // Stores the whole accumulated list, not just the batch that just
                                // arrived.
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

    /**
     * Garage picker for orders. The stored LiveData passes through initGarageList, which sorts,
     * while the API result is written to storage and appended as is. The search narrows rows and
     * garages from their full lists. Observers are attached before the progress bar is shown and
     * getGarageList is called, so they are in place for the first result.
     */
    private fun initializeGarageLocations() {

        allGarageDetailsList = arrayListOf()
        filteredGarageDetailsList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(
            recyclerViewDataList, activity, this
        )

        val layouManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).also {
            it.layoutManager = layouManager
            it.adapter = commonFilterAdapter
        }

        // Stored garages: a null value is skipped, and an empty list shows the no-data label while
        // adding nothing visible.
        getCommonFilerViewModel().getGarageListLiveData().observe(
            this
        ) { response ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE

            response?.let {
                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility =
                    if (it.isEmpty()) View.VISIBLE else View.GONE

                initGarageList(CommonFilterUtil.convertGarageDetailsListToCommonList(it), it)
            }
        }

        // API garages are written to storage before they are appended. The cast to ArrayList
        // throws if the response holds some other List type.
        getCommonFilerViewModel().getGarageListListAPItLiveData().observe(
            this,
            EventObserver<ResultState> { data ->
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.GONE

                when (data) {
                    is ResultState.Success -> {
                        (data.data as? List<GarageDetails>)?.let { garageList ->
                            getCommonFilerViewModel().insertGarageListInDb(garageList as ArrayList<GarageDetails>)

                            // run on the Boolean from addAll only orders the label update after
                            // the append. The label shows only while no garage has been collected
                            // from either source.
                            allGarageDetailsList.addAll(garageList).run {
                                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility =
                                    if (allGarageDetailsList.isEmpty()) View.VISIBLE else View.GONE
                            }

                            CommonFilterUtil.convertGarageDetailsListToCommonList(garageList)
                                .let { convertedGarageList ->
                                    allDataList.addAll(convertedGarageList)
                                    filteredGarageDetailsList.addAll(garageList)
                                    recyclerViewDataList.addAll(convertedGarageList)

                                    commonFilterAdapter.notifyDataSetChanged()
                                }
                        } ?: CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }

                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, data.errorMessage)

                        if (data.errorCode == 105) {
                            showSessionDialog()
                        }
                    }

                    else -> Unit
                }
            }
        )


        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    // afterTextChanged receives the whole text after each edit. Rows and garages
                    // are both filtered from their full lists, so shortening the query widens the
                    // result.
                    recyclerViewDataList = CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)
                    commonFilterAdapter.updateList(recyclerViewDataList)

                    filteredGarageDetailsList = CommonFilterUtil.filterGarageDetailsList(p0.toString(), allGarageDetailsList)
                }
            })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // The progress bar is shown before the request so the first delivered result can hide it.
        getCommonFilerViewModel().getGarageList()
    }

    /**
     * Brand picker. It reads the car, deal, work_done, gm_num, service and package arguments,
     * observes the garage LiveData pair of the filter view model, and then calls getBrandList with
     * those values. Every delivered list lands in allBrandList, filterBrandList, allDataList and
     * the rows, which the search and the GarageSelectedEvent click use.
     */
    private fun initializeBrandListing() {

        val carId = arguments?.getString("car_id")
        val dealId = arguments?.getString("deal_id")
        val workDone = arguments?.getString("work_done")
        val gmNum = arguments?.getString("gm_num")
        val serviceName = arguments?.getString("service_name")
        val packageId = arguments?.getString("package_id")

        allBrandList = arrayListOf()
        filterBrandList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(
            recyclerViewDataList,
            activity,
            this,
        )

        val layouManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).also {
            it.layoutManager = layouManager
            it.adapter = commonFilterAdapter
        }

        getCommonFilerViewModel().getGarageListLiveData().observe(
            this
        ) { response ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE

            // Rows are appended in response order without sorting, which keeps them aligned with
            // filterBrandList for the click handler.
            response?.let {
                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility =
                    if (it.isEmpty()) View.VISIBLE else View.GONE

                val convertedBrandList = CommonFilterUtil.convertBrandDetailToCommon(it)
                allBrandList.addAll(it)
                allDataList.addAll(convertedBrandList)
                filterBrandList.addAll(it)
                recyclerViewDataList.addAll(convertedBrandList)
                commonFilterAdapter.notifyDataSetChanged()
            }
        }

        getCommonFilerViewModel().getGarageListListAPItLiveData().observe(
            this,
            EventObserver<ResultState> { data ->
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.GONE

                when (data) {
                    is ResultState.Success -> {
                        (data.data as? List<GarageDetails>)?.let { brandList ->
                            getCommonFilerViewModel().insertGarageListInDb(brandList as ArrayList<GarageDetails>)

                            // run on the Boolean from addAll only sequences the no-data label
                            // after the append; the label reflects every brand collected so far.
                            allBrandList.addAll(brandList).run {
                                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility =
                                    if (allBrandList.isEmpty()) View.VISIBLE else View.GONE
                            }

                            CommonFilterUtil.convertBrandDetailToCommon(brandList)
                                .let { convertedBrandList ->
                                    allDataList.addAll(convertedBrandList)
                                    filterBrandList.addAll(brandList)
                                    recyclerViewDataList.addAll(convertedBrandList)

                                    commonFilterAdapter.notifyDataSetChanged()
                                }
                        } ?: CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }

                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, data.errorMessage)

                        if (data.errorCode == 105) {
                            showSessionDialog()
                        }
                    }

                    else -> Unit
                }
            }
        )

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    recyclerViewDataList = CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)
                    commonFilterAdapter.updateList(recyclerViewDataList)

                    // filterGarageDetailsList is reused for brands because both lists hold
                    // GarageDetails items.
                    filterBrandList = CommonFilterUtil.filterGarageDetailsList(p0.toString(), allBrandList)
                }
            })

        // Each identifier is sent, including null values for missing arguments.
        val param = HashMap<String, String?>()
        param["car_id"] = carId
        param["deal_id"] = dealId
        param["work_done"] = workDone
        param["gm_num"] = gmNum
        param["service_name"] = serviceName

        // package_id is left out only when it equals the string "0". A missing argument gives
        // null, which is not equal to "0", so null is put in the map.
        if (packageId != "0")
            param["package_id"] = packageId

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().getBrandList(param)
    }

    // ================= INITIALIZING ORDER STATUS LIST ====================//
    private fun initializeOrderStatusList() {
        // Insurance order status picker. The stored LiveData, where an empty list is skipped, and
        // the API result both pass through initOrderStatusTypeList. After an API success the
        // accumulated allOrderStatusList is written to storage. The search box is hidden, so
        // positions index allOrderStatusList directly.
        allOrderStatusList = arrayListOf()
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val llm = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter)
            .apply {
                layoutManager = llm
                adapter = commonFilterAdapter
            }
        getCommonFilerViewModel().getOrderStatusListLiveData().observe(this) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            if (it.isNotEmpty()) {
                initOrderStatusTypeList(
                    CommonFilterUtil.convertOrderStatusTypeListToCommonList(it),
                    it
                )
            }
        }
        getCommonFilerViewModel().getOrderStatusListListAPItLiveData().observe(this,
            EventObserver {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (it is ResultState.Success) {
                    (it.data as? List<OrderStatusType>)?.let { orderStatusTypeList ->
                        initOrderStatusTypeList(
                            CommonFilterUtil.convertOrderStatusTypeListToCommonList(
                                orderStatusTypeList
                            ), orderStatusTypeList
                        )
                        getCommonFilerViewModel().insertOrderStatusListInDb(allOrderStatusList)
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                } else if (it is ResultState.Failure) {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
            })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // checkOrderStatusListFromApiOrDb chooses the source; the observers above handle whichever
        // LiveData it fills.
        getCommonFilerViewModel().checkOrderStatusListFromApiOrDb()
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

    /**
     * Appends without sorting, so rows keep the order of allOrderStatusList that the click handler
     * reads. A null typed list still adds the rows.
     */
    private fun initOrderStatusTypeList(
        commonList: ArrayList<CommonFilterData>,
        orderStatusTypeList: List<OrderStatusType>?
    ) {
        orderStatusTypeList?.let { allOrderStatusList.addAll(it) }
        allDataList.addAll(commonList)
        recyclerViewDataList.addAll(commonList)
        commonFilterAdapter.notifyDataSetChanged()
    }

    /**
     * Appends one batch to garages, rows and filtered garages, then sorts each. Row i and
     * filteredGarageDetailsList[i] stay on the same garage only while the garage order and the row
     * order agree. A null garage list still adds the rows.
     */
    private fun initGarageList(
        commonList: Collection<CommonFilterData>,
        garageList: List<GarageDetails>?
    ) {
        garageList?.let { allGarageDetailsList.addAll(it) }
        allGarageDetailsList.sort()
        allDataList.addAll(commonList)
        allDataList.sort()
        garageList?.let { filteredGarageDetailsList.addAll(it) }
        filteredGarageDetailsList.sort()
        recyclerViewDataList.addAll(commonList)
        recyclerViewDataList.sort()
        commonFilterAdapter.notifyDataSetChanged()
    }

    // ================= INITIALIZING CR IN CLUSTER LIST ====================//
    private fun initializeCRInClusterList() {
        // Shared CR loader for the three CR-in-cluster types. Each success appends the batch and
        // then copies and converts the whole accumulated allCRInClusterList, not just the batch,
        // into filtered CRs and rows. Failure shows the toast, and error code 105 opens the
        // session dialog.
        allCRInClusterList = arrayListOf()
        filteredCRInClusterList = arrayListOf()
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val llm = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter)
            .apply {
                layoutManager = llm
                adapter = commonFilterAdapter
            }

        getNewDashBoardViewModel().getCrListLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    (it.data as? List<CrData>)?.let { crList ->
                        allCRInClusterList.addAll(crList)
                        filteredCRInClusterList.addAll(allCRInClusterList)
                        val commonCRData =
                            CommonFilterUtil.convertCrDaraListToCommonList(allCRInClusterList, 1)
                        allDataList.addAll(commonCRData)
                        recyclerViewDataList.addAll(commonCRData)
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
                else -> Unit
            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    recyclerViewDataList = CommonFilterUtil.filterListByHeading(
                        editable.toString(),
                        allDataList
                    )
                    commonFilterAdapter.updateList(recyclerViewDataList)
                    // filterCrDataList narrows the CR records with the same query used on the
                    // rows, keeping positions in step for the click branches.
                    filteredCRInClusterList = CommonFilterUtil.filterCrDataList(editable.toString(), allCRInClusterList)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // With a cluster_id argument only that cluster's CRs are requested; without it getCrList
        // requests them all.
        val clusterId = arguments?.getString("cluster_id")
        clusterId?.let { getNewDashBoardViewModel().getCrListWithSelectedCluster(it) }
            ?: getNewDashBoardViewModel().getCrList()
    }

    /**
     * Driver picker built on the dashboard CR LiveData and the shared CR-in-cluster lists, then
     * getDriverList is requested. A watcher is added to the search box, yet the box is hidden just
     * before the request.
     */
    private fun initDriverList() {
        allCRInClusterList = ArrayList()
        filteredCRInClusterList = ArrayList()

        commonFilterAdapter = CommonFilterAdapter(
            recyclerViewDataList,
            activity,
            this@CommonFilterFragment
        )
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

        getNewDashBoardViewModel().getCrListLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { it2 ->
                        allCRInClusterList.addAll(it2 as List<CrData>)
                        filteredCRInClusterList.addAll(allCRInClusterList)

                        val commonList =
                            CommonFilterUtil.convertCrDaraListToCommonList(allCRInClusterList, 1)
                        allDataList.addAll(commonList)
                        recyclerViewDataList.addAll(commonList)
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))

                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    recyclerViewDataList = CommonFilterUtil.filterListByHeading(
                        p0.toString(),
                        allDataList
                    )
                    commonFilterAdapter.updateList(recyclerViewDataList)
                    filteredCRInClusterList = CommonFilterUtil.filterCrDataList(
                        p0.toString(),
                        allCRInClusterList
                    )
                }
            })

        // let without ?. runs even when arguments or garage_id is null, so getDriverList is then
        // called with null.
        arguments?.getString("garage_id").let {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
            getNewDashBoardViewModel().getDriverList(it)
        }
    }

    /**
     * Cluster picker on the dashboard view model, built like the driver list. Results go to
     * allClusterList and filteredClusterList, rows come from the whole accumulated list, and
     * ClusterSelectionHomeDashBoard carries filteredClusterList[position].
     */
    private fun initClusterFilter() {
        allClusterList = ArrayList()
        filteredClusterList = ArrayList()

        commonFilterAdapter = CommonFilterAdapter(
            recyclerViewDataList,
            activity,
            this@CommonFilterFragment
        )
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

        getNewDashBoardViewModel().getClusterListData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { it2 ->
                        allClusterList.addAll(it2 as List<CrData>)
                        filteredClusterList.addAll(allClusterList)

                        val commonList =
                            CommonFilterUtil.convertCrDaraListToCommonList(allClusterList, 1)
                        allDataList.addAll(commonList)
                        recyclerViewDataList.addAll(commonList)
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))

                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    recyclerViewDataList = CommonFilterUtil.filterListByHeading(
                        p0.toString(),
                        allDataList
                    )
                    commonFilterAdapter.updateList(recyclerViewDataList)
                    filteredClusterList = CommonFilterUtil.filterCrDataList(
                        p0.toString(),
                        allClusterList
                    )
                }
            })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // The request is made after the observer and the search watcher are attached.
        getNewDashBoardViewModel().getClusterList()
    }

    /**
     * Address picker for one insurance company. Either path builds a fresh adapter over the
     * converted rows, leaves allDataList empty and hides the search box, so positions index
     * addressList directly.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initializeCompanyAddress() {

        // first check whether list of company address is provided or not
        addressList = arrayListOf()

        // arguments!! throws when the fragment has no arguments.
        arguments!!.let {

            if (it.containsKey("addresses")) {
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the element type that erasure would drop,
                // so Gson builds InsuranceCompanyAddress items instead of generic maps.
                val listType = object : TypeToken<ArrayList<InsuranceCompanyAddress>>() {}.type
                addressList = gson.fromJson(
                    arguments?.getString("addresses"), listType
                )
                recyclerViewDataList =
                    CommonFilterUtil.convertAddresslistToCommonList(addressList)

                commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this, true)
                val layoutManager = LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
                    this.layoutManager = layoutManager
                    adapter = commonFilterAdapter
                }

            } else {
                // List of address is not provided, request the list on here.
                getSaveOrderViewModel().getInsuranceCompanyAddress().observe(this, EventObserver {

                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    when (it) {
                        is ResultState.Success -> {


                            it.data?.let { addresses ->

                                addressList = addresses as ArrayList<InsuranceCompanyAddress>

                                recyclerViewDataList =
                                    CommonFilterUtil.convertAddresslistToCommonList(addressList)

                                // A new adapter and layout manager replace any earlier ones each
                                // time a result arrives.
                                commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this, true)
                                val layoutManager = LinearLayoutManager(activity)
                                requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
                                    this.layoutManager = layoutManager
                                    adapter = commonFilterAdapter
                                }

                            }

                        }
                        is ResultState.Failure -> {

                            // This failure toast passes an extra true flag to showToast, unlike
                            // the other failure paths.
                            CommonUtils.showToast(activity, it.errorMessage, true)

                            if (it.errorCode == 105) {
                                showSessionDialog()
                            }

                        }
                        else -> {

                        }
                    }

                })

                // Bundle.getInt returns 0 for a missing key, so the request then runs with company
                // id 0.
                val insuranceCompanyId = arguments?.getInt("insuranceCompanyId")
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                getSaveOrderViewModel().getInsuranceCompanyAddress(
                    insuranceCompanyId?.toLong(), "IOBJ"
                )

            }

        }

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

    /**
     * Car variant picker. Both the stored list and the API list pass through initCarVariantList,
     * which sorts, and an API success also writes the accumulated allCarVariantList to storage.
     * checkCarVariantListFromApiOrDb decides which source delivers.
     */
    private fun initializeCarVariant() {

        allCarVariantList = arrayListOf()
        filteredCarVariantList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            adapter = commonFilterAdapter
        }

        // get list of car variant from the db first
        getCommonFilerViewModel().getCarVariantListLiveData().observe(this) {

            // Hide the progress bar
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

            it?.let { list ->

                val carVariant = list as ArrayList<CarVariant>

                // The list is cast to ArrayList beforehand, which throws for any other List type.
                val commonList = CommonFilterUtil.convertVariantListToCommonList(carVariant)

                initCarVariantList(commonList, carVariant)

            }

        }

        // Get car variant list from the api
        getCommonFilerViewModel().getCarVariantListListAPItLiveData().observe(this, EventObserver {

            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

            when (it) {
                is ResultState.Success -> {

                    (it.data as? List<*>)?.let { list ->

                        val carVariantList = list as ArrayList<CarVariant>

                        initCarVariantList(
                            CommonFilterUtil.convertVariantListToCommonList(carVariantList),
                            carVariantList
                        )

                        // Stores the whole accumulated variant list, not only this response.
                        getCommonFilerViewModel().insertCarVariantListInDb(allCarVariantList)

                    } ?: run {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    // Failure shows only the toast here; there is no session-dialog check in this
                    // branch.
                    CommonUtils.showToast(activity, it.errorMessage)
                }
                else -> {

                }
            }

        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {

                    recyclerViewDataList =
                        CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)

                    // Variants are narrowed with the same query as the rows, so
                    // FRAGMENT_CAR_VARIANT clicks read the matching filtered item.
                    filteredCarVariantList =
                        CommonFilterUtil.filterVariantDetailsList(
                            p0.toString(),
                            allCarVariantList
                        )

                    commonFilterAdapter.updateList(recyclerViewDataList)

                }

            })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().checkCarVariantListFromApiOrDb()
    }

    /**
     * Appends and sorts four lists. FRAGMENT_CAR_VARIANT clicks read
     * filteredCarVariantList[position], which matches the sorted row only while both natural
     * orders agree.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initCarVariantList(
        commonList: Collection<CommonFilterData>,
        carVariantList: ArrayList<CarVariant>
    ) {
        allCarVariantList.addAll(carVariantList)
        allCarVariantList.sort()

        allDataList.addAll(commonList)
        allDataList.sort()

        filteredCarVariantList.addAll(carVariantList)
        filteredCarVariantList.sort()

        recyclerViewDataList.addAll(commonList)
        recyclerViewDataList.sort()

        commonFilterAdapter.notifyDataSetChanged()
    }

    /**
     * Order status picker for the order_type argument. Only the order details LiveData is
     * observed, and every list is sorted after each batch. No progress bar is shown on this path.
     * order_type!! throws only when arguments is null, since getInt falls back to 0 for a missing
     * key.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initializeOrderStatus() {

        val orderType = arguments?.getInt("order_type")

        allOrderDetailsList = arrayListOf()
        filteredOrderDetailsList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            adapter = commonFilterAdapter
        }

        getCommonFilerViewModel().getOrderDetailsListLiveData().observe(this) {

            it?.let { list ->

                val commonList = CommonFilterUtil.convertOrderDetailsListToCommonList(list)

                allOrderDetailsList.addAll(list)
                allOrderDetailsList.sort()

                // filteredOrderDetailsList receives the accumulated allOrderDetailsList rather
                // than the batch.
                filteredOrderDetailsList.addAll(allOrderDetailsList)
                filteredOrderDetailsList.sort()

                allDataList.addAll(commonList)
                allDataList.sort()

                recyclerViewDataList.addAll(commonList)
                recyclerViewDataList.sort()

                commonFilterAdapter.notifyDataSetChanged()
            }


        }

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {

                    recyclerViewDataList =
                        CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)

                    commonFilterAdapter.updateList(recyclerViewDataList)

                    // Narrows the order details with the same query as the rows; the click branch
                    // for this type reads allOrderDetailsList.
                    filteredOrderDetailsList =
                        CommonFilterUtil.filterOrderDetailsList(
                            p0.toString(),
                            allOrderDetailsList
                        )

                }

            })

        getCommonFilerViewModel().getOrderDetailsList(orderType!!)
    }

    /**
     * Overload taking a ready list. An empty list changes nothing. Otherwise the rows are
     * converted from the whole sorted allOrderDetailsList and appended, while
     * filteredOrderDetailsList receives only the new batch.
     */
    private fun initializeOrderStatus(list: List<OrderDetails>) {
        if (list.isNotEmpty()) {
            allOrderDetailsList.addAll(list)

            allOrderDetailsList.sort()

            val mList = CommonFilterUtil.convertOrderDetailsListToCommonList(
                allOrderDetailsList
            )

            allDataList.addAll(mList)
            allDataList.sort()

            filteredOrderDetailsList.addAll(list)
            recyclerViewDataList.addAll(mList)
            recyclerViewDataList.sort()

            commonFilterAdapter.notifyDataSetChanged()
        }
    }

     /**
      * Lead picker fed entirely from the leads_list argument, a JSON array parsed with Gson; no
      * request is made. filteredLeadList starts as the same list object as allLeadList, and each
      * search reassigns it to the list returned by gilterLeadList.
      */
     private fun initializeLeadList() {
        allLeadList = ArrayList()
        filteredFleetList = ArrayList()

        val gson = Gson()
        val turnsType: Type = object : TypeToken<ArrayList<LeadModel>>() {}.type
        allLeadList = gson.fromJson(arguments?.getString("leads_list"), turnsType)

        filteredLeadList = allLeadList

        // Rows and allDataList come from two separate conversions of the same leads, so replacing
        // the shown rows never touches the full set.
        recyclerViewDataList = CommonFilterUtil.convertLeadtListToCommonList(filteredLeadList)
        allDataList = CommonFilterUtil.convertLeadtListToCommonList(allLeadList)
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this, true)

        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                recyclerViewDataList =
                    CommonFilterUtil.filterListByHeading(s.toString(), allDataList)
                commonFilterAdapter.updateList(
                    recyclerViewDataList
                )
                filteredLeadList = CommonFilterUtil.gilterLeadList(s.toString(), allLeadList)
            }
        })
    }

     /**
      * Fixed order type rows chosen by the language flag. The adapter shows orderTypeList itself
      * and the search box is hidden, so the click reads orderTypeList by position.
      */
     private fun initializeOrderTypeList() {
        val mList = CommonFilterUtil.getOrderTypeList(arguments?.getBoolean("language"))
        orderTypeList = mList

        commonFilterAdapter = CommonFilterAdapter(orderTypeList, activity, this)
        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

     /**
      * Fixed insurance type rows; with no search box, insuranceTypeList is indexed directly on
      * click.
      */
     private fun initializeInsuranceTypeList() {
        val mList: ArrayList<CommonFilterData> = CommonFilterUtil.getInsuranceTypeList()

        insuranceTypeList = mList

        commonFilterAdapter = CommonFilterAdapter(insuranceTypeList, activity, this)
        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility =
            View.GONE
    }

     /**
      * CR picker for saving an order. It reads type and LEAD_ORDER_TYPE, observes both the CR
      * LiveData and the API result, and asks checkCrListFromApiOrDb to load. Both paths go through
      * initCrList without sorting, and FRAGMENT_SAVE_ORDER_CR posts only when the position fits
      * filteredUserList.
      */
     private fun initializeCRList() {

        val requestType: Int? = arguments?.getInt("type")
        val leadOrderType: String? = arguments?.getString("LEAD_ORDER_TYPE")

        allUserList = ArrayList()
        filteredUserList = ArrayList()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

           getCommonFilerViewModel().getCRListLiveData().observe(this, Observer { crList ->

                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    // An empty list is skipped; a non-empty one is cast to ArrayList before
                    // conversion.
                    if (crList.isNotEmpty()) {

                        initCrList( CommonFilterUtil.convertUserListToCommonList(crList as ArrayList<CrData>), crList)
                    }
                })
            getCommonFilerViewModel().getCRListListAPItLiveData().observe(this, EventObserver<ResultState> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    when (it) {

                        is ResultState.Success -> {
                            // A response without a CR list ends in the "no data" toast
                            it.data?.let { data ->
                                (data as? List<CrData>)?.let { list ->
                                    initCrList(
                                        CommonFilterUtil.convertUserListToCommonList(list as ArrayList<CrData>),
                                        list
                                    )
                                }
                            } ?: CommonUtils.showToast(
                                activity,
                                getString(R.string.no_data_found)
                            )
                        }

                        is ResultState.Failure -> CommonUtils.showToast(
                            activity,
                            it.errorMessage
                        )
                    }
                })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                recyclerViewDataList =
                    CommonFilterUtil.filterListByHeading(s.toString(), allDataList)
                commonFilterAdapter.updateList(
                    recyclerViewDataList
                )
                // filterUserList narrows the CR records with the same query, keeping
                // filteredUserList aligned with the shown rows.
                filteredUserList = CommonFilterUtil.filterUserList(s.toString(), allUserList)
            }
        })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Loading starts only when arguments exist. getInt gives 0 for a missing type key, so the
        // request then runs with 0.
        requestType?.let {
            getCommonFilerViewModel().checkCrListFromApiOrDb(leadOrderType, it)
        }
    }

        /**
         * Appends without sorting, so row i and filteredUserList[i] stay on the same CR. A null
         * typed list leaves both CR lists unchanged but still adds the rows.
         */
        private fun initCrList(commonList: Collection<CommonFilterData>, userDetailsList: List<CrData>?) {
        userDetailsList?.let {
            allUserList.addAll(it)
        }

        allDataList.addAll(commonList)

        userDetailsList?.let {
            filteredUserList.addAll(it)
        }
        recyclerViewDataList.addAll(commonList)
        commonFilterAdapter.notifyDataSetChanged()
    }

    /**
     * Coupon picker. model_id and type_id are converted with toInt, which throws for non-numeric
     * text and passes null for a missing argument. The coupon result is sorted and then converted
     * as a whole into rows.
     */
    private fun initializeCouponCodeList() {
        val modelId = arguments?.getString("model_id")
        val typeId = arguments?.getString("type_id")
        allCouponList = arrayListOf()
        filteredCouponList = arrayListOf()
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManger = LinearLayoutManager(activity)
        val commonListFilter = requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        commonListFilter.layoutManager = layoutManger
        commonListFilter.adapter = commonFilterAdapter

        commonFilerViewModel.getCouponList().observe(this, EventObserver<ResultState> {
            hideLoader()
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        allCouponList.addAll(data as List<DiscountCouponObj>)
                        allCouponList.sort()
                        // Rows are built from the whole accumulated coupon list, and
                        // filteredCouponList receives that whole list too.
                        val commonList = CommonFilterUtil.convertCouponListToCommonList(allCouponList)
                        allDataList.addAll(commonList)
                        allDataList.sort()
                        filteredCouponList.addAll(allCouponList)
                        recyclerViewDataList.addAll(commonList)
                        recyclerViewDataList.sort()
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                }
                is ResultState.Failure -> {
                    // Failure shows only the toast; this branch has no session-dialog check.
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(p0: Editable?) {
                    recyclerViewDataList =
                        CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)
                    commonFilterAdapter.updateList(recyclerViewDataList)
                    // Coupons are narrowed with the same query as the rows, so
                    // CouponCodeSelectedEvent gets the coupon on the tapped row.
                    filteredCouponList =
                        CommonFilterUtil.filterCouponList(p0.toString(), allCouponList)
                }
            })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = VISIBLE
        // The observer is attached first, then the progress bar is shown and the request is made.
        commonFilerViewModel.getCouponList(modelId?.toInt(), typeId?.toInt())
    }

    /**
     * Fixed GSTIN rows; the adapter shows gSTINList itself and the search box is hidden, so the
     * click reads gSTINList by position.
     */
    private fun initializeGSTINList() {
        gSTINList = CommonFilterUtil.getGSTINList()
        commonFilterAdapter = CommonFilterAdapter(gSTINList, activity, this)
        val layoutManger = LinearLayoutManager(activity)
        val commonListFilter = requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        commonListFilter.layoutManager = layoutManger
        commonListFilter.adapter = commonFilterAdapter
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = GONE
    }

    private fun initializeOrderOfList() {
        // getBoolean with a default of false never returns null, so the !! fails only when
        // arguments is null.
        val createOrder = arguments?.getBoolean("createOrder", false)!!
        orderOfList = CommonFilterUtil.getOrderOfList(createOrder)
        commonFilterAdapter = CommonFilterAdapter(orderOfList, activity, this)
        val layoutManger = LinearLayoutManager(activity)
        val commonListFilter = requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        commonListFilter.layoutManager = layoutManger
        commonListFilter.adapter = commonFilterAdapter
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = GONE
    }

    /**
     * Fixed priority rows shown directly, with the search box hidden.
     */
    private fun initializeOrderPriorityList() {
        orderPriorityList = CommonFilterUtil.getOrderPriorityList()
        commonFilterAdapter = CommonFilterAdapter(orderPriorityList, activity, this)
        val layoutManger = LinearLayoutManager(activity)
        val commonListFilter = requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        commonListFilter.layoutManager = layoutManger
        commonListFilter.adapter = commonFilterAdapter
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = GONE
    }

    /**
     * Insurance company picker. Stored and API lists both pass through initInsuranceCompanyList,
     * which sorts; after an API success the accumulated allInsuranceCompanyList is written to
     * storage. The stored path skips empty lists.
     */
    private fun initializeInsuranceCompanyList() {
        allInsuranceCompanyList = arrayListOf()
        filterInsuranceCompanyList = arrayListOf()
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManger = LinearLayoutManager(activity)
        val commonListFilter = requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        commonListFilter.layoutManager = layoutManger
        commonListFilter.adapter = commonFilterAdapter

        commonFilerViewModel.getInsuranceCompanyListLiveData().observe(this) { insuranceCompanyList ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = GONE
            if (insuranceCompanyList.isNotEmpty()) {
                initInsuranceCompanyList(
                    CommonFilterUtil.convertInsuranceCompanyListToCommonList(insuranceCompanyList),
                    insuranceCompanyList
                )
            }
        }

        commonFilerViewModel.getInsuranceCompanyListApiLiveData().observe(this, EventObserver<ResultState> {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = GONE
            when (it) {
                is ResultState.Success -> {
                    (it.data as? List<InsuranceCompany>)?.let { data ->
                        initInsuranceCompanyList(
                            CommonFilterUtil.convertInsuranceCompanyListToCommonList(data),
                            data
                        )
                        commonFilerViewModel.insertInsuranceCompanyListInDb(allInsuranceCompanyList)
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(p0: Editable?) {
                    recyclerViewDataList =
                        CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)
                    commonFilterAdapter.updateList(recyclerViewDataList)
                    // Companies are narrowed with the same query as the rows, feeding
                    // InsuranceCompanySelectedEvent.
                    filterInsuranceCompanyList =
                        CommonFilterUtil.filterInsuranceCompanyList(p0.toString(), allInsuranceCompanyList)
                }
            })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = VISIBLE
        commonFilerViewModel.checkInsuranceCompanyListFromApiOrDb()
    }

    /**
     * Appends and sorts companies, rows and filtered companies. The click reads
     * filterInsuranceCompanyList[position], which matches the sorted row only while both natural
     * orders agree.
     */
    private fun initInsuranceCompanyList(
        commonList: Collection<CommonFilterData>,
        insuranceCompanyList: List<InsuranceCompany>
    ) {
        allInsuranceCompanyList.addAll(insuranceCompanyList)
        allInsuranceCompanyList.sort()

        allDataList.addAll(commonList)
        allDataList.sort()

        filterInsuranceCompanyList.addAll(insuranceCompanyList)
        filterInsuranceCompanyList.sort()

        recyclerViewDataList.addAll(commonList)
        recyclerViewDataList.sort()
        commonFilterAdapter.notifyDataSetChanged()
    }

    /**
     * Shop address picker. Stored and API results both pass through
     * initInsuranceCompanyAddressList without sorting, and rows come from
     * convertShopAddressListToCommonList. The search narrows addresses with filterAllAddressList.
     */
    private fun initializeInsuranceAddressList() {
        allInsuranceCompanyAddressList = arrayListOf()
        filteredInsuranceCompanyAddressList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val linearLayoutManager1 = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = linearLayoutManager1
            adapter = commonFilterAdapter
        }

        commonFilerViewModel.getInsuranceCompanyAddressListLiveData().observe(this, {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            if (it.isEmpty().not()) {
                val commonList = CommonFilterUtil.convertShopAddressListToCommonList(it)
                initInsuranceCompanyAddressList(commonList, it)
            }
        })

        commonFilerViewModel.getInsuranceCompanyAddressListAPItLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // The whole let chain is null when data is null or is not a List, which leads
                    // to the no-data toast.
                    if (it.data?.let { data ->
                            (data as? List<InsuranceCompanyAddress>)?.let { achList ->
                                val commonList =
                                    CommonFilterUtil.convertShopAddressListToCommonList(achList)
                                initInsuranceCompanyAddressList(commonList, achList)
                                // Stores the accumulated address list after each API batch.
                                commonFilerViewModel.insertInsuranceCompanyAddressListInDb(
                                    allInsuranceCompanyAddressList
                                )
                            }
                        } == null) {
                        CommonUtils.showToast(
                            activity, getString(R.string.no_data_found)
                        )
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    recyclerViewDataList =
                        CommonFilterUtil.filterListByHeading(s.toString(), allDataList)
                    commonFilterAdapter.updateList(recyclerViewDataList)

                    filteredInsuranceCompanyAddressList =
                        CommonFilterUtil.filterAllAddressList(s.toString(),
                            allInsuranceCompanyAddressList)
                }
            })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        commonFilerViewModel.checkInsuranceCompanyAddressListFromApiOrDb()
    }

    /**
     * No sorting, so rows keep the order of filteredInsuranceCompanyAddressList that the click
     * handler reads.
     */
    private fun initInsuranceCompanyAddressList(
        commonList: ArrayList<CommonFilterData>,
        insuranceCompanyAddressList: List<InsuranceCompanyAddress>
    ) {
        allInsuranceCompanyAddressList.addAll(insuranceCompanyAddressList)

        allDataList.addAll(commonList)

        filteredInsuranceCompanyAddressList.addAll(insuranceCompanyAddressList)

        recyclerViewDataList.addAll(commonList)

        commonFilterAdapter.notifyDataSetChanged()
    }

    /**
     * Broker picker without search. initBrokerList sorts brokers and rows, and
     * InsuranceBrokerSelectedEvent reads allInsuranceBrokerList[position], which matches only
     * while both orders agree.
     */
    private fun initializeInsuranceBrokerList() {
        allInsuranceBrokerList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val linearLayoutManager1 = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = linearLayoutManager1
            adapter = commonFilterAdapter
        }

        commonFilerViewModel.getInsuranceBrokerListLiveData().observe(this, {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            if (it.isEmpty().not()) {
                val commonList = CommonFilterUtil.convertInsuranceBrokerListToCommonList(it)
                initBrokerList(commonList, it)
            }
        })

        commonFilerViewModel.getInsuranceBrokerListApiLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // The let chain is null when data is null or not a List, which shows the
                    // no-data toast; otherwise the batch is added and the whole broker list is
                    // stored.
                    if (it.data?.let { data ->
                            (data as? List<InsuranceBroker>)?.let { achList ->
                                val commonList =
                                    CommonFilterUtil.convertInsuranceBrokerListToCommonList(achList)
                                initBrokerList(commonList, achList)
                                commonFilerViewModel.insertInsuranceBrokerListInDb(
                                    allInsuranceBrokerList
                                )
                            }
                        } == null) {
                        CommonUtils.showToast(
                            activity, getString(R.string.no_data_found)
                        )
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        commonFilerViewModel.checkInsuranceBrokerListFromApiOrDb()

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

    /**
     * Mobil variant picker without search. It posts one hitMobilEditApi request with a fixed
     * workshop_id, and the result's rows are sorted while allMobilOrderVariantList keeps response
     * order.
     */
    private fun initializeVariantList() {
        allMobilOrderVariantList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this@CommonFilterFragment)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            this.adapter = commonFilterAdapter
        }

        commonFilerViewModel.getPendingMobilOrderLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    (it.data as? List<MobilVariantModel>)?.let { variantList ->
                        val convertedList = CommonFilterUtil.convertMobilVariant(variantList)
                        allMobilOrderVariantList.addAll(variantList)
                        allDataList.addAll(convertedList)
                        recyclerViewDataList.addAll(convertedList)
                        // Only the rows are sorted, which is why the FRAGMENT_VARIANT click
                        // matches the variant by name.
                        recyclerViewDataList.sort()
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: run {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }

                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)

                else -> {}
            }

        })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val params = HashMap<String, Any>()
        // The workshop id is a fixed value, not an argument.
        params["workshop_id"] = "507"
        commonFilerViewModel.hitMobilEditApi(params)
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

    /**
     * Delay reason picker without search. Reasons and rows are appended unsorted, so
     * DelayReasonEvent can read allReasonData by position.
     */
    private fun initializeReasonList() {
        allReasonData = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this@CommonFilterFragment)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            this.adapter = commonFilterAdapter
        }

        commonFilerViewModel.hitReasonListLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    (it.data as? List<DelayReasonDataModel>)?.let { commonReasonList ->
                        val convertedList = CommonFilterUtil.convertReasonList(commonReasonList)
                        allReasonData.addAll(commonReasonList)
                        allDataList.addAll(convertedList)
                        recyclerViewDataList.addAll(convertedList)
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: run {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }

                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)

                else -> {}
            }

        })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        commonFilerViewModel.hitReasonList()
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

    /**
     * Appends and sorts brokers and rows, then refreshes the adapter.
     */
    private fun initBrokerList(commonList: ArrayList<CommonFilterData>, insuranceBrokerList: List<InsuranceBroker>) {
        allInsuranceBrokerList.addAll(insuranceBrokerList)
        allInsuranceBrokerList.sort()
        allDataList.addAll(commonList)
        allDataList.sort()
        recyclerViewDataList.addAll(commonList)
        recyclerViewDataList.sort()
        commonFilterAdapter.notifyDataSetChanged()
    }

    /**
     * Same steps as initBrokerList: appends insurance brokers and rows and sorts each.
     */
    private fun initMobilOrderVarient(commonList: ArrayList<CommonFilterData>, insuranceBrokerList: List<InsuranceBroker>) {
        allInsuranceBrokerList.addAll(insuranceBrokerList)
        allInsuranceBrokerList.sort()
        allDataList.addAll(commonList)
        allDataList.sort()
        recyclerViewDataList.addAll(commonList)
        recyclerViewDataList.sort()
        commonFilterAdapter.notifyDataSetChanged()
    }

    /**
     * Builds time slot rows from AppENUM.getTimeSlotList with no request and no search box. Rows
     * are not sorted, so row i is slot i, and both go into TimeEvent.
     */
    private fun initializeTimeFilter() {
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this@CommonFilterFragment)
        timeSelectionType = arguments?.getString("TIME_TYPE_SELECTION")
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            this.adapter = commonFilterAdapter
        }

        allPickupTimeList = AppENUM.getTimeSlotList()
        val commonList = CommonFilterUtil.convertTimeSlotListToCommonList(allPickupTimeList)
        allDataList.addAll(commonList)
        recyclerViewDataList.addAll(commonList)
        commonFilterAdapter.notifyDataSetChanged()

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE


    }

    /**
     * Variant list for one car_id without search. Each success replaces carVariantDataList with
     * the response, appends the response's rows and sorts only the rows. A null or non-list
     * response changes nothing, and the no-data label reflects only the latest response.
     */
    private fun initCarVariant() {
        carVariantDataList = ArrayList()
        val carId = arguments?.getString("car_id")
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }
        getCommonFilerViewModel().getCarVariantDataObserver().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data.let {
                        (it as? List<CarVariantListModel>)?.let { cList ->
                            cList.apply {
                                val dataList = CommonFilterUtil.convertCarVariantListData(cList)

                                if (cList.isEmpty()) {
                                    requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                                }
                                carVariantDataList.clear()
                                carVariantDataList.addAll(cList)
                                recyclerViewDataList
                                    .addAll(dataList)
                                recyclerViewDataList.sort()
                                commonFilterAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().getCarVariantData(carId)

    }

    /**
     * Assign-driver picker without search. The response items are CityDetails records kept in
     * allCityListData and sorted beside the rows, and the click posts AssignDriverEvent with
     * allCityListData[position].
     */
    private fun initAssignDriver() {
        allCityListData = ArrayList()
        val garageId = arguments?.getString("garage_id")
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }
        getCommonFilerViewModel().getAssignerDriver().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data.let {
                        (it as? List<CityDetails>)?.let { cList ->

                            val dataList = CommonFilterUtil.convertCityListToCommonList(cList)
                            if (cList.isEmpty()) {
                                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility =
                                    View.GONE
                            }
                            allCityListData.addAll(cList)
                            allCityListData.sort()
                            allDataList.addAll(dataList)
                            allDataList.sort()
                            recyclerViewDataList.addAll(dataList)
                            recyclerViewDataList.sort()
                            commonFilterAdapter.notifyDataSetChanged()
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // garage_id is passed on as is, null when missing.
        getCommonFilerViewModel().getAssignDriver(garageId)
    }

    /**
     * City picker fed by the city LiveData; checkCityListFromApiOrDb picks the source, and
     * observeCityListData handles the API result. Empty lists are skipped here.
     */
    private fun initCityList() {
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
        allCityListData = ArrayList()
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }
        getCommonFilerViewModel().getCityListObserver().observe(this) { cList ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            cList.let {

                if (it.isNotEmpty()) {
                    val dataList = CommonFilterUtil.convertCityListToCommonList(it)
                    allCityListData.addAll(it)
                    allCityListData.sort()
                    allDataList.addAll(dataList)
                    allDataList.sort()
                    recyclerViewDataList.addAll(dataList)
                    recyclerViewDataList.sort()
                    commonFilterAdapter.notifyDataSetChanged()
                }
            }
        }
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().checkCityListFromApiOrDb()
    }

    /**
     * Uses the city LiveData and the city lists with the same steps as initCityList, and there is
     * no click case for this type.
     */
    private fun initInsCompanyName() {
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
        allCityListData = ArrayList()
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }
        getCommonFilerViewModel().getCityListObserver().observe(this) { cList ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            cList.let {

                if (it.isNotEmpty()) {
                    val dataList = CommonFilterUtil.convertCityListToCommonList(it)
                    allCityListData.addAll(it)
                    allCityListData.sort()
                    allDataList.addAll(dataList)
                    allDataList.sort()
                    recyclerViewDataList.addAll(dataList)
                    recyclerViewDataList.sort()
                    commonFilterAdapter.notifyDataSetChanged()
                }
            }
        }
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().checkCityListFromApiOrDb()
    }

    /**
     * Car type picker. setDataInList takes the LiveData list here and the API list in
     * observeCarListData. The search uses filterCarTypeList and filterAllCarTypeList instead of
     * the heading filter, and the filtered car types feed CarTypeSelectionEvent.
     */
    private fun initializeCarFilter() {
        allCarTypeList = ArrayList()
        filteredCarTypeList = ArrayList()

        commonFilterAdapter = CommonFilterAdapter(dataList = recyclerViewDataList, activity = activity, itemClickListener = this)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }

        getCommonFilerViewModel().getCarTypeListLiveData().observe(this) {
            setDataInList(it)
        }

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                recyclerViewDataList = CommonFilterUtil.filterCarTypeList(p0.toString(), allDataList)
                commonFilterAdapter.updateList(newFleetDetails = recyclerViewDataList)
                filteredCarTypeList = CommonFilterUtil.filterAllCarTypeList(p0.toString(), allCarTypeList)
            }
        })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().getCarTypeList()
    }

    /**
     * Empty input changes nothing, not even the progress bar. Otherwise the progress bar is hidden
     * and the batch is appended unsorted to car types, rows and filtered car types.
     */
    private fun setDataInList(carTypeList: List<CarTypeResponse>) {
        if (carTypeList.isNotEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            allCarTypeList.addAll(carTypeList)
            val convertedList: List<CommonFilterData> = CommonFilterUtil.convertCarTypeListToCommonList(carTypeList)
            allDataList.addAll(convertedList)
            filteredCarTypeList.addAll(carTypeList)
            recyclerViewDataList.addAll(convertedList)
            commonFilterAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Fleet picker. The fleet LiveData result goes to setDataInFleetList, and the search uses
     * filterFleetList on rows and filterAllFleetList on fleets.
     */
    private fun initializeFleetSearchFilter() {
        fleetSelectionFlowType = arguments?.getString("FLOW_TYPE")!!
        filteredFleetList = ArrayList()
        allFleetList = ArrayList()
        commonFilterAdapter = CommonFilterAdapter(dataList = recyclerViewDataList, activity = activity, itemClickListener = this, isColoredSubheading = true)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }

        getCommonFilerViewModel().getFleetListLiveData().observe(this) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            setDataInFleetList(it)
        }

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                // Empties the list object the reference currently points at before the reference
                // is replaced by the filtered result.
                recyclerViewDataList.clear()
                recyclerViewDataList = CommonFilterUtil.filterFleetList(p0.toString(), allDataList)
                commonFilterAdapter.updateList(newFleetDetails = recyclerViewDataList)
                filteredFleetList = CommonFilterUtil.filterAllFleetList(p0.toString(), allFleetList)
            }

        })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().getFleetList()
    }

    /**
     * Picker for CRs with assigned leads, built on the shared CR-in-cluster lists; rows come from
     * the whole accumulated list.
     */
    private fun initializeAssignedLeadsCr() {
        allCRInClusterList = ArrayList()
        filteredCRInClusterList = ArrayList()
        commonFilterAdapter = CommonFilterAdapter(dataList = recyclerViewDataList, activity = activity, itemClickListener = this)

        requireView().findViewById<RecyclerView>(R.id.commonListFilter).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }

        getCommonFilerViewModel().getAssignedLeadCrList().observe(this, EventObserver{
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let {crList->
                        allCRInClusterList.addAll(crList as List<CrData>)
                        filteredCRInClusterList.addAll(allCRInClusterList)
                        // Passes 0 as the second argument, where the other CR lists pass 1.
                        val convertedList: Collection<CommonFilterData> = CommonFilterUtil.convertCrDaraListToCommonList(allCRInClusterList, 0)
                        allDataList.addAll(convertedList)
                        recyclerViewDataList.addAll(convertedList)
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: run {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
                else -> {}
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                recyclerViewDataList = CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)
                commonFilterAdapter.updateList(newFleetDetails = recyclerViewDataList)
                filteredCRInClusterList = CommonFilterUtil.filterCrDataList(p0.toString(), allCRInClusterList)
            }
        })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // The observer and watcher are in place before the request starts.
        getCommonFilerViewModel().hitAssignedLeadCrsList()
    }

    /**
     * Empty input changes nothing. Otherwise fleets, rows and filtered fleets are appended and
     * each sorted, so row i and filteredFleetList[i] name the same fleet while the two orders
     * agree.
     */
    private fun setDataInFleetList(fleetListFromRepo: List<FleetDetails>) {
        if (fleetListFromRepo.isNotEmpty()) {
            val convertedList: List<CommonFilterData> = CommonFilterUtil.convertFleetListToCommonList(fleetListFromRepo)
            allFleetList.addAll(fleetListFromRepo)
            allFleetList.sort()
            allDataList.addAll(convertedList)
            allDataList.sort()
            filteredFleetList.addAll(fleetListFromRepo)
            filteredFleetList.sort()
            recyclerViewDataList.addAll(convertedList)
            recyclerViewDataList.sort()
            commonFilterAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Closes the dialog first, then posts one EventBus event for the tapped item, chosen by
     * FRAGMENT_TYPE. Types such as coupons, leads and fleets read their filtered list so that the
     * index follows the narrowed rows: with rows A, B and C and the search b, both lists become
     * just B, and position 0 posts B. Types without a case post nothing.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        dismiss()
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
                    // Posts only when the position is inside filteredCRInClusterList; otherwise
                    // the tap only closes the dialog.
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
                    if (position < filteredCRInClusterList.size)
                        EventBus.getDefault()
                            .post(DriverListEvent(filteredCRInClusterList[position]))
                }
                "REASON_SELECT" -> {
                    // The reason rows are unsorted and never searched, so position maps straight
                    // to allReasonData.
                    EventBus.getDefault().post(DelayReasonEvent(allReasonData[position]))
                }
                "FRAGMENT_SAVE_ORDER_CR" -> {
                    // Posts only when the position fits filteredUserList.
                    if (position < filteredUserList.size)
                        EventBus.getDefault().post(CrSelectedEvent(filteredUserList[position]))
                }
                "FRAGMENT_BRAND_LISTING" -> {
                    EventBus.getDefault()
                        .post(GarageSelectedEvent(filterBrandList[position]))
                }
                "FRAGMENT_FLEET_LIST" -> {
                    EventBus.getDefault()
                        .post(
                            FleetSelectedEvent(
                                filteredFleetList[position],
                                fleetSelectionFlowType
                            )
                        )
                }
                "FRAGMENT_CITY_LIST" -> {
                    // The city tap posts CarSelectedEvent with the city at that position in the
                    // sorted allCityListData.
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
                    // TimeEvent carries the selection type, the slot string and its index; a null
                    // selection type makes the let yield null for post.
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
                    // Posts the address with the insurance_company_address_list string as its
                    // first argument.
                    EventBus.getDefault()
                        .post(
                            InsuranceCompanyAddressEvent(
                                getString(R.string.insurance_company_address_list),
                                addressList[position]
                            )
                        )
                }
                "FRAGMENT_SAVE_ORDER_INSURANCE_ADDRESS" -> {
                    EventBus.getDefault()
                        .post(ShopAddressSelectedEvent(filteredInsuranceCompanyAddressList[position]))
                }
                "FRAGMENT_SAVE_ORDER_INSURANCE_BROKER" -> {
                    EventBus.getDefault()
                        .post(InsuranceBrokerSelectedEvent(allInsuranceBrokerList[position]))
                }
                "FRAGMENT_SAVE_ORDER_ORDER_STATUS" -> {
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
                    // Finds the variant whose name equals the tapped row's heading; first throws
                    // NoSuchElementException when none matches.
                    EventBus.getDefault()
                        .post(MobilOrderEvent(allMobilOrderVariantList.first { it.variantName == recyclerViewDataList[position].heading }))
                }
            }
        }
    }

    /**
     * Layout resource given to BaseFragment for this screen.
     */
    override fun getFragmentLayout(): Int = R.layout.fragment_common_fiter

    companion object {
        const val DEFAULT = 0
        /**
         * Index of the right-hand drawable in compoundDrawables, which Android orders left, top,
         * right, bottom.
         */
        const val DRAWABLE_RIGHT = 2
    }

}
