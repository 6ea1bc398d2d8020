/*
 * Lets the user build an order filter on five tabs (order type with its statuses, delivery dates,
 * garages, car types and an order-of choice), then posts the choices as a map in an
 * OrderFilterEvent. Garages arrive from GarageListViewModel through LiveData, car types come
 * straight from HomeViewModel, and the statuses for an order type come from HomeViewModel's cache
 * or from a request answered through its order-details LiveData. A map passed as the "filter_data"
 * argument is split into id lists that reach the adapters as id-to-true maps. applyDateFilter
 * writes those same keys, so a posted map can be passed back in to reopen with the same choices.
 * One search bar filters both the garage and car lists, always starting from full copies kept in
 * their own fields.
 */
package cyvirel.executive.fragments.views.filter

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.filter.FilterListAdapter
import cyvirel.executive.fragments.viewmodel.GarageListViewModel
import cyvirel.executive.fragments.viewmodel.HomeViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.OrderFilterEvent
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.models.orders.response.OrderLeadBaseModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CollectionsUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Serves as the click listener for every tab label, radio button and date field, and as the
 * item-click listener handed to each FilterListAdapter.
 */
class OrderFilterFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    private val garageListViewModel: GarageListViewModel by sharedViewModel()
    private val homeViewModel: HomeViewModel by sharedViewModel()
    /**
     * Full garage list as loaded: searches filter from it, and applyDateFilter reads checked
     * garages from it, so a garage checked and then hidden by a search still counts.
     */
    private lateinit var garageList: ArrayList<GarageDetails>
    /**
     * Garages currently shown: the garage adapter is built with this list, setDataInGarageList
     * fills it, and searches replace it with filtered results.
     */
    private lateinit var recyclerViewGarageList: ArrayList<GarageDetails>
    /**
     * This and the next two lists hold ids split on commas from the "filter_data" argument, e.g.
     * "3,7" gives ["3","7"]; each stays null when the argument or its key is absent.
     */
    private var garageIds: List<String>?=null
    private var statusesIds: List<String>?=null
    private var carTypeIds: List<String>?=null
    private var filterListGarageAdapter: FilterListAdapter? = null
    private var filterListOrderDetailAdapter: FilterListAdapter? = null
    private var filterListCarTypeAdapter: FilterListAdapter? = null
    /** Every car type the car tab lists, which its search filters from. */
    private var carTypeList = ArrayList<CarTypeResponse>()
    /**
     * Starts null and is assigned only in changeListByStatusType, so until an order type is chosen
     * the observer's ?. calls leave incoming order details unused.
     */
    private var orderDetailList: ArrayList<OrderDetails>?=null
    /**
     * Start and end service dates restored from arguments, time suffix included; initializeViews
     * shows only the part before the first space.
     */
    var startDate: String? = ""
    var endDate: String? = ""

    /**
     * Runs in this order: wire listeners, restore arguments (which can already select an order
     * type and start a status load), build the garage adapter, register observers, request
     * garages, set up car types, then size the dialog and fill the date fields.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both lateinit lists are created here, before any listener or observer can touch them.
        garageList = ArrayList()
        recyclerViewGarageList = ArrayList()
        requireView().findViewById<AppCompatRadioButton>(R.id.general).setOnClickListener(this)
        requireView().findViewById<AppCompatRadioButton>(R.id.preventive).setOnClickListener(this)
        requireView().findViewById<AppCompatRadioButton>(R.id.document).setOnClickListener(this)
        requireView().findViewById<AppCompatRadioButton>(R.id.insurance).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.filterByOrderType).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.filterByDeliveryDate).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.filterByGarage).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.filterByCarName).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.filterByOrderOf).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.fromDateImage).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.toDateImage).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.fromDate).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.toDate).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.applyListFilter).setOnClickListener(this)
        // Expects the keys that applyDateFilter writes, so a map posted earlier restores the
        // earlier choices.
        if (arguments?.get("filter_data") != null) {
            val map = arguments?.get("filter_data") as? HashMap<String, String>
            if (map != null) {
                garageIds = map["garages"]?.split(",")
                statusesIds = (map["status"]?.split(","))
                carTypeIds = (map["car_type_id"]?.split(","))
                startDate = map["start_service_date"]
                endDate = map["end_service_date"]
                // contract_type holds the toString of an AppENUM.OrderTypeENUM constant and is
                // read back with toInt; applyDateFilter stores "" when no type is checked, and
                // this check skips that, since toInt would throw on it.
                if (map["contract_type"].isNullOrEmpty().not()) {
                    setValueFromOrderStatus(map["contract_type"]!!.toInt())
                }
                if (map["order_of"] != null) {
                    setValueFromOrderOf(map["order_of"].toString())
                }
            }
        }
        // Each restored garage id is mapped to true and handed to the garage adapter together with
        // the still empty shown list.
        val map =HashMap<String, Boolean>()
        garageIds?.forEach {
            map[it] = true
        }
        filterListGarageAdapter = FilterListAdapter(recyclerViewGarageList, this, map)
        requireView().findViewById<RecyclerView>(R.id.filterGarageListRV).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = filterListGarageAdapter
        }
        setObserver()
        // Progress stays visible until the garage observer fires, which hides it whether or not
        // data came back.
        requireView().findViewById<ProgressBar>(R.id.pbOrderFilter).visibility=View.VISIBLE
        garageListViewModel.getGarageList()
        setEventListeners()
        // When getCarTypeList returns null, the car adapter stays null, the car list gets no
        // adapter and applyDateFilter adds no car_type_id.
        homeViewModel.getCarTypeList()?.let {
            val map1 =HashMap<String, Boolean>()
            carTypeIds?.forEach {
                map1[it] = true
            }

            // Sorted by brand name, then model name, then car type name; compareBy puts null names
            // first, and two entries with the same brand are ordered by model name.
            val carTypeSorted = it.sortedWith(
                compareBy(
                    { it.brand?.name },
                    { it.model?.name },
                    { it.carType?.name }
                )
            )
            // Kept as the unsorted-by-search source for car searches and for reading checked car
            // types at apply time.
            carTypeList = ArrayList(carTypeSorted)
            filterListCarTypeAdapter = FilterListAdapter(carTypeSorted, this, map1)
            filterCrAdapter()
        }

        initializeViews()

    }

    /**
     * Attaches the car adapter; it is called only once that adapter exists.
     */
    private fun filterCrAdapter() {
        requireView().findViewById<RecyclerView>(R.id.filterCarListRV).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = filterListCarTypeAdapter
        }
    }

    /**
     * Both observers are bound to this fragment's lifecycle through observe(this, ...).
     */
    private fun setObserver() {
        // An empty garage result only shows a toast and leaves both garage lists as they were.
        garageListViewModel.getGarageListLiveData().observe(this, {
            requireView().findViewById<ProgressBar>(R.id.pbOrderFilter).visibility=View.GONE
            if (it.isEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.no_data_found))
            } else {
                setDataInGarageList(it)
            }
        })
        // On Success, the payload is cast to a list of OrderDetails, replaces orderDetailList's
        // contents and rebuilds the status adapter; a payload that is not such a list leaves the
        // adapter as it was.
        homeViewModel.getOrderDetailsLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbOrderFilter).visibility=View.GONE
            if (it is ResultState.Success) {
                it.data?.let { it1 ->
                    orderDetailList?.clear()
                    (it1 as? List<OrderDetails>)?.also {
                        orderDetailList?.addAll(it)
                        setOrderListAdapter()
                    }
                }
            } else if (it is ResultState.Failure) {
                // On Failure the error message is shown and the status list keeps its previous
                // contents.
                CommonUtils.showToast(activity, it.errorMessage)
            }
        })
    }

    /**
     * Appends to both lists without clearing them, so each call adds its items after any already
     * present; the !! relies on the caller passing a non-null list, as the observer does.
     */
    private fun setDataInGarageList(garageListFromRepo: List<GarageDetails>?) {
        if (garageListFromRepo!!.isNotEmpty()) {
            garageList.addAll(garageListFromRepo)
            recyclerViewGarageList.addAll(garageListFromRepo)
            filterListGarageAdapter?.notifyDataSetChanged()
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_list_filter
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        if (extra is String) {
            val bundle = arguments
        }
    }

    /**
     * Wires the shared search bar: focus on open, a touch handler for its right-hand drawable,
     * live filtering of both lists, and hiding the keyboard when focus leaves.
     */
    private fun setEventListeners() {
        requireView().findViewById<AppCompatEditText>(R.id.filterCommonSearchBar).requestFocus()
        requireView().findViewById<AppCompatEditText>(R.id.filterCommonSearchBar).setOnTouchListener { _, event ->
            val drawableRight = 2
            requireView().findViewById<AppCompatEditText>(R.id.filterCommonSearchBar).apply {
                if (event.action == MotionEvent.ACTION_UP) {
                    // A tap on the right-hand drawable restores the full garage list
                    if (event.rawX >= (this.right - this.compoundDrawables[drawableRight].bounds.width())) {
                        // A copy, so a later search that replaces recyclerViewGarageList never
                        // alters garageList.
                        recyclerViewGarageList = ArrayList(garageList)
                        filterListGarageAdapter?.also {
                            it.updateList(recyclerViewGarageList)
                        }
                        // Returning true consumes the tap; every other touch falls through to
                        // false, so the field handles it as usual.
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }


        requireView().findViewById<AppCompatEditText>(R.id.filterCommonSearchBar).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each change filters from the full garageList, so deleting characters widens the
                // result again.
                val searchedText = s.toString()
                recyclerViewGarageList = CollectionsUtil.filterGarage(searchedText, garageList)
                filterListGarageAdapter?.also {
                    it.updateList(recyclerViewGarageList)
                }
                // The car tab shares the search bar: its list is filtered the same way
                filterListCarTypeAdapter?.updateList(CollectionsUtil.filterCarList(searchedText, carTypeList))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.filterCommonSearchBar).apply {
            this.onFocusChangeListener = View.OnFocusChangeListener { _, b ->
                if (!b) {
                    // Hides the keyboard only when the bar loses focus; gaining focus does nothing
                    // here.
                    CommonUtils.hideKeyboard(activity)
                }
            }

        }
    }

    /**
     * Each tab click first calls viewVisibilityGone to reset all labels and hide all panels, then
     * shows its own panel and highlights its own label.
     */
    override fun onClick(v: View) {
        when (v.id) {
             // A radio button passes its own view id, which setValueFromOrderStatus matches
             // alongside the stored type constants.
             R.id.general,R.id.preventive,R.id.document,R.id.insurance -> {
                 setValueFromOrderStatus(v.id)
             }
            R.id.filterByOrderType -> {
                viewVisibilityGone()
                requireView().findViewById<RadioGroup>(R.id.orderTypeRG).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.filterByOrderType)?.apply {
                    viewVisible(this)
                }
                // viewVisibilityGone has just hidden the status list, so a type that is already
                // checked is selected again, which reloads its statuses and shows the list.
                if (requireView().findViewById<RadioGroup>(
                        R.id.orderTypeRG
                    ).checkedRadioButtonId == R.id.general ||
                    requireView().findViewById<RadioGroup>(
                        R.id.orderTypeRG
                    ).checkedRadioButtonId == R.id.preventive ||
                    requireView().findViewById<RadioGroup>(
                        R.id.orderTypeRG
                    ).checkedRadioButtonId == R.id.document ||
                    requireView().findViewById<RadioGroup>(R.id.orderTypeRG).checkedRadioButtonId == R.id.insurance) {
                    setValueFromOrderStatus(requireView().findViewById<RadioGroup>(R.id.orderTypeRG).checkedRadioButtonId)
                }
            }
            R.id.filterByDeliveryDate -> {
                viewVisibilityGone()
                requireView().findViewById<ConstraintLayout>(R.id.dateFilter).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.filterByDeliveryDate)?.apply {
                    viewVisible(this)
                }
            }
            R.id.filterByGarage -> {
                viewVisibilityGone()
                requireView().findViewById<RecyclerView>(R.id.filterGarageListRV).visibility = View.VISIBLE
                // The search bar is shared with the car tab, and typing filters both lists
                // whichever tab is open.
                requireView().findViewById<AppCompatEditText>(R.id.filterCommonSearchBar).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.filterByGarage)?.apply {
                    viewVisible(this)
                }
            }
            R.id.filterByCarName -> {
                viewVisibilityGone()
                requireView().findViewById<RecyclerView>(R.id.filterCarListRV).visibility = View.VISIBLE
                requireView().findViewById<AppCompatEditText>(R.id.filterCommonSearchBar).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.filterByCarName)?.apply {
                    viewVisible(this)
                }
            }
            R.id.filterByOrderOf -> {
                viewVisibilityGone()
                requireView().findViewById<RadioGroup>(R.id.orderOfRG).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.filterByOrderOf)?.apply {
                    viewVisible(this)
                }
            }
            // Both the icon and the text open the start-date picker, which gets weak references to
            // the text view it fills and to the activity.
            R.id.fromDateImage,R.id.fromDate -> {
                CommonUtils.showDatePicker("START_DATE_PICKER",
                    WeakReference(requireView().findViewById<AppCompatTextView>(R.id.fromDate)),
                    WeakReference(activity)
                )
            }
            R.id.toDate,R.id.toDateImage -> {
                CommonUtils.showDatePicker("END_DATE_PICKER",
                    WeakReference(requireView().findViewById<AppCompatTextView>(R.id.toDate)),
                    WeakReference(activity))
            }
            R.id.applyListFilter -> {
                applyDateFilter()
            }
        }

    }

    /**
     * Marks the open tab's label with white text on the button colour.
     */
    private fun viewVisible(textView: AppCompatTextView) {
        textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        textView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorButton1))
    }

    /**
     * Returns all five tab labels to dark text on a transparent background and hides every panel,
     * including the status list and the search bar.
     */
    private fun viewVisibilityGone() {
        requireView().findViewById<AppCompatTextView>(R.id.filterByOrderType).setTextColor(ContextCompat.getColor(requireContext(), R.color.blacktextA1))
        requireView().findViewById<AppCompatTextView>(R.id.filterByOrderType).setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<AppCompatTextView>(R.id.filterByOrderOf).setTextColor(ContextCompat.getColor(requireContext(), R.color.blacktextA1))
        requireView().findViewById<AppCompatTextView>(R.id.filterByOrderOf).setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<AppCompatTextView>(R.id.filterByDeliveryDate).setTextColor(ContextCompat.getColor(requireContext(), R.color.blacktextA1))
        requireView().findViewById<AppCompatTextView>(R.id.filterByDeliveryDate).setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<AppCompatTextView>(R.id.filterByGarage).setTextColor(ContextCompat.getColor(requireContext(), R.color.blacktextA1))
        requireView().findViewById<AppCompatTextView>(R.id.filterByGarage).setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<AppCompatTextView>(R.id.filterByCarName).setTextColor(ContextCompat.getColor(requireContext(), R.color.blacktextA1))
        requireView().findViewById<AppCompatTextView>(R.id.filterByCarName).setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<RecyclerView>(R.id.filterCarListRV).visibility = View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.filterCommonSearchBar).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.filterGarageListRV).visibility = View.GONE
        requireView().findViewById<RadioGroup>(R.id.orderTypeRG).visibility = View.GONE
        requireView().findViewById<RadioGroup>(R.id.orderOfRG).visibility=View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.dateFilter).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.orderTypeRV).visibility = View.GONE
    }

    /**
     * Takes the cached order details for the given type from the view model; the !! needs that
     * result to be a non-null ArrayList. An empty cache shows progress and starts a request whose
     * answer the observer applies, and the adapter is built at once either way.
     */
    private fun changeListByStatusType(statusType: Int) {
        orderDetailList = homeViewModel.getOrderDetailsByStatusType(statusType) as? ArrayList<OrderDetails>
        if (orderDetailList!!.isEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.pbOrderFilter).visibility=View.VISIBLE
            homeViewModel.getOrderDetails(statusType)
        }
        setOrderListAdapter()
    }

    /**
     * Rebuilds the status adapter on every call from orderDetailList, which must already be set by
     * changeListByStatusType; restored status ids go in as id-to-true entries.
     */
    private fun setOrderListAdapter() {
        val map =HashMap<String, Boolean>()
         statusesIds?.forEach {
             map[it] = true
         }

        filterListOrderDetailAdapter = FilterListAdapter(orderDetailList!!, this, map)
        requireView().findViewById<RecyclerView>(R.id.orderTypeRV).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = filterListOrderDetailAdapter
        }
    }


    /**
     * Collects every choice into one map, adding each key only when it has a value (contract_type
     * excepted), then dismisses and posts the map on the default EventBus.
     */
    private fun applyDateFilter() {
        val dataMap = HashMap<String, String>()
        val orderOf = getValueFromOrderOf()
        if (orderOf.isNotEmpty()) {
            dataMap["order_of"] = orderOf
        }
        // contract_type is always present, as "" when no order type is checked.
        dataMap["contract_type"] = getValueFromOrderStatus()


        filterListGarageAdapter?.apply {
            // Read from the full garageList rather than the shown list, so a search does not drop
            // checked garages.
            val garageIdList = getIdFromList(garageList, 1)
            if (garageIdList.trim().isNotEmpty()) {
                dataMap["garages"] = garageIdList
            }
        }

        filterListOrderDetailAdapter?.apply {
            // Statuses come from the adapter's own dataList, which is the list for the order type
            // last loaded.
            val statusIdList = getIdFromList(this.dataList, 2)
            if (statusIdList.trim().isNotEmpty()) {
                dataMap["status"] = statusIdList
            }
        }

        filterListCarTypeAdapter?.apply {
            val carTypeIdList = getIdFromList(carTypeList, 3)
            if (carTypeIdList.trim().isNotEmpty()) {
                dataMap["car_type_id"] = carTypeIdList
            }
        }

        // The start date gets " 00:00:01" and the end date " 23:59:59", so the range runs from the
        // start of the first day to the end of the last; initializeViews drops these suffixes on
        // reopening.
        if (requireView().findViewById<AppCompatTextView>(R.id.fromDate).text.toString().trim().isNotEmpty()) {
            dataMap["start_service_date"] =
                requireView().findViewById<AppCompatTextView>(R.id.fromDate).text.toString() + " 00:00:01"
        }

        if (requireView().findViewById<AppCompatTextView>(R.id.toDate).text.toString().trim().isNotEmpty()) {
            dataMap["end_service_date"] =
                requireView().findViewById<AppCompatTextView>(R.id.toDate).text.toString() + " 23:59:59"
        }

        dismiss()
        EventBus.getDefault().post(OrderFilterEvent(getString(R.string.order_filter_event), dataMap))
    }

    /**
     * dialog!! needs the fragment to be shown as a dialog; its window then spans the parent's
     * width and wraps its content's height.
     */
    private fun initializeViews() {
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        // Keeps the text before the first space, so a stored "<date> 00:00:01" shows as the date
        // alone; a null date shows as empty.
        requireView().findViewById<AppCompatTextView>(R.id.fromDate).text=startDate?.split(" ")?.get(0)?:""
        requireView().findViewById<AppCompatTextView>(R.id.toDate).text=endDate?.split(" ")?.get(0)?:""
    }

    /**
     * Maps the checked order-type button to the toString of its AppENUM.OrderTypeENUM constant, or
     * "" when none is checked.
     */
    private fun getValueFromOrderStatus(): String {
        return when (requireView().findViewById<RadioGroup>(R.id.orderTypeRG).checkedRadioButtonId) {
            R.id.general -> {
                AppENUM.OrderTypeENUM.GENERAL.toString()
            }
            R.id.preventive -> {
                AppENUM.OrderTypeENUM.PREVENTIVE.toString()
            }
            R.id.document -> {
                AppENUM.OrderTypeENUM.DOCUMENT.toString()
            }
            R.id.insurance -> {
                AppENUM.OrderTypeENUM.INSURANCE.toString()
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Returns "cyvirel", "garage" or "" for no choice; applyDateFilter leaves out order_of when
     * the value is "".
     */
    private fun getValueFromOrderOf(): String {
        return when (requireView().findViewById<RadioGroup>(R.id.orderOfRG).checkedRadioButtonId) {
            R.id.cyviRel -> {
                "cyvirel"
            }
            R.id.garage -> {
                "garage"
            }
            else -> {
                ""
            }
        }
    }
    /**
     * Takes either a stored AppENUM.OrderTypeENUM constant or a radio button id; each branch loads
     * that type's statuses, shows the status list and checks the matching button.
     */
    private fun setValueFromOrderStatus(orderStatusType: Int) {
        when (orderStatusType) {
            AppENUM.OrderTypeENUM.PREVENTIVE,R.id.preventive -> {
                changeListByStatusType(100)
                requireView().findViewById<RecyclerView>(R.id.orderTypeRV).visibility = View.VISIBLE
                requireView().findViewById<AppCompatRadioButton>(R.id.preventive).isChecked = true
            }
            AppENUM.OrderTypeENUM.GENERAL,R.id.general -> {
                changeListByStatusType(101)
                requireView().findViewById<RecyclerView>(R.id.orderTypeRV).visibility = View.VISIBLE
                requireView().findViewById<AppCompatRadioButton>(R.id.general).isChecked = true
            }
            AppENUM.OrderTypeENUM.DOCUMENT,R.id.document -> {
                changeListByStatusType(102)
                requireView().findViewById<RecyclerView>(R.id.orderTypeRV).visibility = View.VISIBLE
                requireView().findViewById<AppCompatRadioButton>(R.id.document).isChecked = true
            }
            else -> {
                // Any unmatched value reaches this branch, so an unknown number selects insurance.
                changeListByStatusType(103)
                requireView().findViewById<RecyclerView>(R.id.orderTypeRV).visibility = View.VISIBLE
                requireView().findViewById<AppCompatRadioButton>(R.id.insurance).isChecked = true
            }
        }
    }
    /**
     * Any value other than "cyvirel" checks the garage option.
     */
    private fun setValueFromOrderOf(orderOfType: String) {
        if (orderOfType == "cyvirel") {
            requireView().findViewById<AppCompatRadioButton>(R.id.cyviRel).isChecked = true
        } else {
            requireView().findViewById<AppCompatRadioButton>(R.id.garage).isChecked = true
        }
    }

    // type: 1 = garages, 2 = order statuses, 3 = car types; returns the checked ids comma-separated
    private fun getIdFromList(model: List<OrderLeadBaseModel>, type: Int): String {
        // Adds each checked id of the class that matches the type, followed by a comma; items of
        // any other class are skipped.
        var itemIdList = ""
        model.forEach {
            when (type) {
                1 -> {
                    if (it is GarageDetails) {
                        if (it.isCheck) {
                            itemIdList += "${it.id},"
                        }
                    }
                }
                2 -> {
                    if (it is OrderDetails) {
                        if (it.isCheck) {
                            itemIdList += "${it.id},"
                        }
                    }
                }
                3 -> {
                    if (it is CarTypeResponse) {
                        if (it.isCheck) {
                            itemIdList += "${it.id},"
                        }
                    }
                }
            }
        }
        // Drops the trailing comma, so checked ids 4 and 9 give "4,9," and then "4,9"; with
        // nothing checked the result stays "".
        if (itemIdList.isNotEmpty()) {
            itemIdList = itemIdList.substring(0, itemIdList.length - 1)
        }
        return itemIdList
    }
}
