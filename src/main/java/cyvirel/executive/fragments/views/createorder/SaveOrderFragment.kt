/*
 * Builds and submits a new service order from a form, prefilling it from fragment arguments, an
 * optional lead and shared preferences, with each picker's answer coming back through EventBus
 * into onMessageEvent. initializeView runs setObserver before setUpViewData, so the car-specs,
 * garage and fleet-car requests that setUpViewData starts already have LiveData observers on the
 * activity-shared SaveOrderViewModel. On submit, createOrder validates cyvirel orders and
 * saveOrderDetails flattens the form and the selected objects into one map for saveOrder. The save
 * observer re-enables the button and on success posts NewOrderCreatedEvent, while orderOf and
 * selectedFleetType decide which fields show, which checks run and which keys are sent.
 */
package cyvirel.executive.fragments.views.createorder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.gson.Gson
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.SaveOrderViewModel
import cyvirel.executive.models.createorder.CarSpecsList
import cyvirel.executive.models.createorder.DiscountCouponObj
import cyvirel.executive.models.eventbus.CouponCodeSelectedEvent
import cyvirel.executive.models.eventbus.CrSelectedEvent
import cyvirel.executive.models.eventbus.FleetSelectedEvent
import cyvirel.executive.models.eventbus.GSTINSelectedEvent
import cyvirel.executive.models.eventbus.GarageSelectedEvent
import cyvirel.executive.models.eventbus.LeadItemSelectedEvent
import cyvirel.executive.models.eventbus.NewOrderCreatedEvent
import cyvirel.executive.models.eventbus.OrderOfSelectedEvent
import cyvirel.executive.models.eventbus.OrderStatusSelectedEvent
import cyvirel.executive.models.eventbus.OrderTypeSelectedEvent
import cyvirel.executive.models.home.response.ClusterCR
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.models.orders.response.Car
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.Spect
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.DateUtil
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_new_order.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Form for one new order. Selections made in picker dialogs arrive as EventBus events and stay in
 * the selected* fields until createOrder and saveOrderDetails read them.
 */
class SaveOrderFragment : BaseFragment(), View.OnClickListener {
    private var selectedLead: LeadModel? = null
    private var selectedCR: CrData? = null
    private var selectedGarage: GarageDetails? = null
    /**
     * 0 before any choice, 1 for pickup and 2 for walk-in, set only by setArrivalMode. Sent as
     * arrival_mode for cyvirel orders.
     */
    private var arrivalMode: Int = 0
    private var selectedCar: Car? = null
    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments of that activity
     * see the same instance and its LiveData.
     */
    private val saveOrderViewModel: SaveOrderViewModel by sharedViewModel()
    /**
     * Recomputed on every save: 109 when the order type field reads accessories, otherwise 101.
     */
    private var orderType: Int = 0
    private var specsList: List<Spect>? = null
    /**
     * Holds the heading from the order-type picker, or Insurance for insurance user types;
     * orderTypeSelected branches on it.
     */
    private var selectedOrderType: String = ""
    /**
     * The lead_id argument; when set it is sent as lead_id ahead of selectedLead's own id.
     */
    private var leadId: String? = null
    private var carTypeId: String? = ""
    private var carId: String? = ""
    private var userType: String? = null
    /**
     * Filled from the first entry of the order-status LiveData.
     */
    private lateinit var oderStatus: OrderDetails
    private var newOrder: OrderModel? = null
    private var selectedCouponCode: DiscountCouponObj? = null
    private lateinit var orderStatusList: List<OrderDetails>
    private var leadsList: List<LeadModel>? = null
    /**
     * Sent as status_id; with no pick the request carries 5.
     */
    private var selectedStatusModel: OrderDetails? = null
    /**
     * Sent as user_id only when the selected fleet is a retail-type fleet.
     */
    private var carUserId: Long = 0
    private var selectedFleet: FleetDetails? = null
    /**
     * The type argument, retail or business. setUpViewData compares it with case, so Retail
     * matches neither of its branches there.
     */
    private var selectedFleetType: String? = ""
    private var loggedInUserDetails: ClusterCR? = null
    /**
     * cyvirel, garage or whatever an OrderOfSelectedEvent carries. Decides whether createOrder
     * validates, whether cr_id and arrival_mode are sent, and which fields setUpViewData hides.
     */
    private var orderOf: String? = ""
    /**
     * Ties the Places autocomplete launch in onClick to its result in onActivityResult.
     */
    private val REQUEST_CODE = 1

    /**
     * Called by the base class once the view holder exists; the base work runs first, then the
     * whole form is set up.
     */
    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragment.BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        initializeView()
    }

    /**
     * Reads the arguments into fields before the setup steps that read them. setObserver must run
     * before setUpViewData, which starts network requests whose results only reach the form
     * through those observers.
     */
    private fun initializeView() {
        specsList = ArrayList()
        orderStatusList = ArrayList()
        leadsList = ArrayList()
        selectedCar = arguments?.getParcelable("selected_car")
        selectedFleet = arguments?.getParcelable("FLEET")
        carId = arguments?.getString("car_id")
        carTypeId = arguments?.getString("car_type_id")
        // Bundle.getLong gives 0L for a missing key; the !! throws only when the fragment has no
        // arguments at all.
        carUserId = arguments?.getLong("user_id")!!
        userType = saveOrderViewModel.getStringSharedPreference("user_type")
        selectedFleetType = arguments?.getString("type")
        // With the two-argument getString, a missing or null "ORDER_OF" becomes "cyvirel". The
        // cyvirel-only checks and fields below then apply by default.
        orderOf = arguments?.getString("ORDER_OF", "cyvirel")
        selectedLead = arguments?.getParcelable("leadModel")
        leadId = arguments?.getString("lead_id")
        initializeDatePickerListener()
        setObserver()
        setOrderType()
        setUpEventListeners()
        setUpViewData()

        // The same checkOtherCountry result goes to the order-type picker as its language flag.
        if (checkOtherCountry()) {
            tilGstDisplay.visibility = View.GONE
        }
    }

    private fun setOrderType() {
        // With no lead the field stays empty, and the cyvirel checks in createOrder then ask for
        // an order type.
        edtOrderType.setText(selectedLead?.leadType)
    }

    /**
     * Fields that open a popup or another screen go to onClick; the rest open
     * COMMON_FILTER_FRAGMENT variants from FragmentFactory, chosen by the FRAGMENT_TYPE extra.
     * Each choice made there comes back as an EventBus event handled in onMessageEvent, not as a
     * return value.
     */
    private fun setUpEventListeners() {
        edtAddressPlaceOrder.setOnClickListener(this)
        pickupSwitch.setOnClickListener(this)
        walkinSwitch.setOnClickListener(this)
        walkinSwitch.setOnClickListener(this)
        edtGarageNewOrder.setOnClickListener(this)
        edtGender.setOnClickListener(this)
        edtLeadId.setOnClickListener {
        }
        edtGSTIN.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_GSTIN")
            val fragment = FragmentFactory.fragment(
                "COMMON_FILTER_FRAGMENT",
                bundle
            )
            // When FragmentFactory returns null, the safe call skips show, including evaluation of
            // the class-name argument.
            fragment?.show(parentFragmentManager, fragment::class.java.name)
        }
        edtCoupon.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_COUPON_CODE")
            // Model and type ids come from the car argument; without a car both extras are null.
            bundle.putString("model_id", selectedCar?.carTbl?.modelId)
            bundle.putString("type_id", selectedCar?.carTbl?.typeId)
            val fragment = FragmentFactory.fragment(
                "COMMON_FILTER_FRAGMENT",
                bundle
            )
            fragment?.show(parentFragmentManager, fragment::class.java.name)
        }
        edtCr.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_CR")
            // 1 for an Insurance lead, compared ignoring case, and 0 otherwise, including when
            // there is no lead.
            bundle.putInt("type", if (selectedLead?.leadType.equals("Insurance", true)) 1 else 0)
            val fragment = FragmentFactory.fragment(
                "COMMON_FILTER_FRAGMENT",
                bundle
            )
            fragment?.show(parentFragmentManager, fragment::class.java.name)
        }
        edtOrderType.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_ORDER_TYPE")
            bundle.putBoolean("language", checkOtherCountry())
            val fragment = FragmentFactory.fragment(
                "COMMON_FILTER_FRAGMENT",
                bundle
            )
            fragment?.show(parentFragmentManager, fragment::class.java.name)
        }
        edtFleet.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("FRAGMENT_TYPE", "FRAGMENT_FLEET_LIST")
            // onMessageEvent applies a FleetSelectedEvent only when its flowType is CREATE_ORDER,
            // so this extra ties the answer to this form.
            bundle.putString("FLOW_TYPE", "CREATE_ORDER")
            val fragment = FragmentFactory.fragment(
                "COMMON_FILTER_FRAGMENT",
                bundle
            )
            fragment?.show(parentFragmentManager, fragment::class.java.name)
        }
        seeAllText.setOnClickListener {
            val bundle = Bundle()
            // The specs list only fills after the car-specs request succeeds with data; before
            // that the tap does nothing. The list travels as a Gson JSON string in the bundle.
            if (!specsList.isNullOrEmpty()) {
                bundle.putString("specs_List", Gson().toJson(specsList))
                bundle.putString(
                    "car_name",
                    "${selectedCar?.carTbl?.brand?.name} ${selectedCar?.carTbl?.model?.name} ${selectedCar?.carTbl?.carType?.name}"
                )
                val fragment = FragmentFactory.fragment(
                    "CAR_SPECS_LIST_FRAGMENT",
                    bundle
                )
                fragment?.show(parentFragmentManager, fragment::class.java.name)
            }
        }

        edtOrderStatus.setOnClickListener {
            val bundle = Bundle()
            // 101 is the same order-type code saveOrderDetails sends for non-accessories orders.
            bundle.putInt("order_type", 101)
            bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_ORDER_STATUS")
            val fragment = FragmentFactory.fragment(
                "COMMON_FILTER_FRAGMENT",
                bundle
            )
            fragment?.show(parentFragmentManager, fragment::class.java.name)
        }
        // Validation runs first; the request result comes back through the saveOrder observer, not
        // from this call.
        saveOrderButton.setOnClickListener { createOrder() }
    }

    private fun createOrder() {
        // The required-field checks run only for cyvirel orders, matched case-insensitively.
        // Any other order_of value is saved with no validation. The checks stop at the first
        // failing field and show one toast.
        if (orderOf.equals("Cyvirel", true)) {
            // selectedCR and selectedGarage may already be set by setUpViewData from a lead, or
            // for garage-operation users by the garage request, so the first two checks can pass
            // without any pick.
            when {
                selectedCR == null -> CommonUtils.showToast(
                    activity,
                    getString(R.string.Please_select_cr)
                )
                selectedGarage == null -> {
                    CommonUtils.showToast(activity, getString(R.string.please_select_garage))
                }
                edtAddressPlaceOrder?.text.toString().isEmpty() -> {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.please_select_address)
                    )
                }
                edtName.text.toString().isEmpty() -> {
                    CommonUtils.showToast(requireContext(), getString(R.string.enter_customer_name))
                }
                edtOrderType?.text.toString().isEmpty() -> {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.please_select_orderType)
                    )
                }
                (!selectedFleetType.equals(
                    "business",
                    true
                )) && (edtGender.text.toString().isEmpty()) -> {
                    // Gender is required unless selectedFleetType is business, ignoring case. For
                    // a null selectedFleetType, Kotlin's nullable equals returns false, so the
                    // check still applies.
                    CommonUtils.showToast(activity, getString(R.string.please_select_gender))
                }
                (arrivalMode == 0) && (selectedFleetType.equals("retail")) -> {
                    // Matches retail exactly, with case; a value of Retail skips this check.
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.please_select_arrival_mode)
                    )
                }
                else -> {
                    saveOrderDetails()
                }
            }
        } else saveOrderDetails()
    }

    /**
     * Reads the form and the selected objects into one flat map. No validation happens here, so
     * for non-cyvirel orders empty fields are sent as empty strings.
     */
    private fun saveOrderDetails() {
        val map = HashMap<String, Any?>()
        map["address"] = tilAddress.editText?.text.toString().trim()
        // Example: a field reading Accessories or ACCESSORIES gives 109; General, Insurance or an
        // empty field gives 101.
        orderType = when {
            edtOrderType.text.toString().equals("accessories", true) -> {
                109
            }
            else -> {
                101
            }
        }
        // fleet_id is present only when a fleet is selected.
        selectedFleet?.let { map["fleet_id"] = it.id }
        map["order_type"] = orderType
        map["car_id"] = carId.toString()
        map["car_type_id"] = carTypeId.toString()
        map["time_slot"] = tilPickupTime.editText?.text.toString()
        map["pick_date"] = tilPickupDateSaveOrder.editText?.text.toString()
        // Any text other than No, ignoring case, gives 1, so an empty GST field is sent as 1.
        map["garage_gst_status"] =
            if (!tilGstDisplay.editText?.text.toString().equals("No", true)) 1
            else 0
        // With neither a lead_id argument nor a selected lead, the map has no lead_id key.
        if (leadId != null) {
            map["lead_id"] = leadId.toString()
        } else {
            selectedLead?.let { map["lead_id"] = it.leadId.toString() }
        }
        map["email"] = tilEmail.editText?.text.toString().trim()
        map["alt_mobile"] = edtAltMobile?.text.toString().trim()
        map["name"] = tilName.editText?.text.toString().trim()
        map["phone"] = tilPhone.editText?.text.toString().trim()
        val gender = edtGender.text.toString()
        // Compares the popup text with the localized male and female strings: 1 for male, 0 for
        // female, and no gender key for anything else, such as an empty field.
        when {
            gender.equals(context?.getString(R.string.text_male), true) -> {
                map["gender"] = 1
            }
            gender.equals(context?.getString(R.string.text_female), true) -> {
                map["gender"] = 0
            }
        }
        // An empty odometer field is sent as 0000.
        map["odometer_reading"] =
            tilOdometerReading.editText?.text.toString().trim().ifEmpty { "0000" }
        map["status_id"] = selectedStatusModel?.id ?: 5L
        // 0 is sent when no garage is selected.
        map["garage_id"] = selectedGarage?.id ?: 0L
        // cr_id and arrival_mode are sent only for cyvirel orders. A missing CR is sent as 0.
        if (orderOf.equals("cyvirel", true)) {
            map["cr_id"] = selectedCR?.crId ?: 0
            map["arrival_mode"] = arrivalMode
        }
        // Only a null orderOf falls back to garage here; the argument default already made it
        // cyvirel when the key was absent.
        map["order_of"] = orderOf ?: "garage"
        map["channel"] = "CR App"


        // With no fleet, fleet_type 0 is sent. For a retail-type fleet the order carries the car
        // owner's user id and the typed GSTIN as fleet_type 1. Any other fleet sends fleet_type 0
        // with no user_id or gstin.
        if (selectedFleet?.let { CommonUtils.isRetailTypeFleet(it) } == true) {
            map["user_id"] = carUserId
            map["fleet_type"] = 1
            map["gstin"] = edtGSTIN.text.toString()
        } else {
            map["fleet_type"] = 0
        }
        map["version"] = 1
        // requireArguments throws if the fragment has no arguments; a missing order_from is sent
        // as 0.
        map["order_from"] = requireArguments().getInt("order_from", 0)
        map["registration_no"] = etregno.text.toString()
        // The button stays disabled until the saveOrder observer sees success or failure, so
        // repeated taps cannot start a second request meanwhile.
        showLoader()
        saveOrderButton.isEnabled = false
        saveOrderViewModel.saveOrder(map)
    }

    /**
     * The car-specs, save and fleet-car observers unwrap ResultState and hide the loader their
     * request showed; the order-status and garage observers take plain values.
     */
    private fun setObserver() {
        saveOrderViewModel.getCarSpecs().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    // A success with no data only shows a toast and leaves specsList as the empty
                    // list from initializeView.
                    if (it.data == null) {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    } else {
                        specsList = (it.data as CarSpecsList).spects
                    }
                    hideLoader()
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        // Fires after orderTypeSelected asks for order status 101 New Order; only the first entry
        // is shown and an empty list changes nothing.
        saveOrderViewModel.getOrderStatusLiveData().observe(this) {
            if (it.isNotEmpty()) {
                oderStatus = it[0]
                edtOrderStatus.setText(oderStatus.status)
            }
        }

        // Fills the garage for garage-operation users, which satisfies the garage check in
        // createOrder.
        saveOrderViewModel.getGarageById().observe(this) {
            it?.let {
                tilGarage.editText?.setText(it.name)
                selectedGarage = it
            }
        }
        saveOrderViewModel.saveOrder().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    saveOrderButton.isEnabled = true
                    hideLoader()
                    newOrder = it.data as OrderModel
                    CommonUtils.showToast(activity, getString(R.string.order_saved))
                    // selectedLead may be null here; the event still carries the saved order.
                    EventBus.getDefault().post(NewOrderCreatedEvent(newOrder!!, selectedLead))
                }
                is ResultState.Failure -> {
                    hideLoader()
                    saveOrderButton.isEnabled = true
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        // The car comes from the add-car request made by getCarDetailsAndSetView for a business
        // order on a retail-type fleet.
        saveOrderViewModel.addFleetCar().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    if (it.data == null) {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    } else {
                        // The new car replaces selectedCar before setBusinessOrderInfo fills the
                        // form from it.
                        selectedCar = it.data as Car
                        setBusinessOrderInfo()
                    }
                    hideLoader()
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    /**
     * Fills spinnersaveGSTN with Yes and No and recolors the selected row's text on each
     * selection.
     */
    private fun initGSTNAdapter() {
        val list: MutableList<String> = ArrayList()
        list.add("Yes")
        list.add("No")

        val adopter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item, list
        )
        adopter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spinnersaveGSTN.adapter = adopter
        spinnersaveGSTN.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                (spinnersaveGSTN.selectedView as TextView).setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.blacktextA2
                    )
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * Sets up the form by arguments and user type. The garage-order block runs after the
     * fleet-type block and the lead block after both, so for the lead source and UTM source fields
     * the later blocks' visibility wins.
     */
    private fun setUpViewData() {
        val userType = saveOrderViewModel.getStringSharedPreference("user_type")
        tilOrderStatus.visibility = View.GONE
        // Only a missing car_type_id skips the specs request.
        carTypeId?.let {
            showLoader()
            saveOrderViewModel.getCarSpecs(it, 1)
        }
        // Pickup (1) only when the lead's arrival mode reads pickup, ignoring case; otherwise,
        // including with no lead, walk-in (2).
        if (selectedLead?.arrivalMode.equals("pickup", true)) {
            setArrivalMode(1)
        } else {
            setArrivalMode(2)
        }
        if (userType == AppENUM.UserTypeENUM.GROUND_INSURANCE || userType == AppENUM.UserTypeENUM.CLUSTER_GROUND_INSURANCE) {
            selectedOrderType = "Insurance"
        } else if (userType == AppENUM.UserTypeENUM.GARAGE_OPERATION) {
            tilCoupon.visibility = View.GONE
            // Garage-operation users get their own garage loaded here; onClick also keeps them
            // from opening the garage picker.
            if (saveOrderViewModel.getBooleanSharedPreference("HAS_GARAGE")) {
                showLoader()
                saveOrderViewModel.getGarageById("GARAGE_ID")
            } else {
                CommonUtils.showToast(activity, getString(R.string.garage_not_found))
            }
        }
        if (selectedFleet != null) {
            tilFleet.editText?.setText(selectedFleet?.name)
        }

        selectedLead?.let {
            it.address?.let {
                edtAddressPlaceOrder.setText(it)
            }
        }

        tilPickupDateSaveOrder.editText?.setText(DateUtil.dateFirstFormattedDate)
        // Preselects a time slot from the current hour. Examples: hour 9 gives text_ten; hour 10
        // misses every equality branch and lands in 10..11, also text_ten; hour 14 gives
        // text_fourteen; hour 20 gives text_seventeen. A null hour leaves the field empty.
        val calenderHour = DateUtil.currentHour?.toInt()
        calenderHour?.let { currentHour ->
            when {
                currentHour < 10 -> {
                    requireContext().getString(R.string.text_ten)
                }
                currentHour == 11 -> {
                    requireContext().getString(R.string.text_eleven)
                }
                currentHour == 12 -> {
                    requireContext().getString(R.string.text_twelve)
                }
                currentHour == 13 -> {
                    requireContext().getString(R.string.text_thirteen)
                }
                currentHour == 14 -> {
                    requireContext().getString(R.string.text_fourteen)
                }
                currentHour == 15 -> {
                    requireContext().getString(R.string.text_fifteen)
                }
                currentHour == 16 -> {
                    requireContext().getString(R.string.text_sixteen)
                }
                currentHour >= 17 -> {
                    requireContext().getString(R.string.text_seventeen)
                }
                currentHour in 10..11 -> {
                    requireContext().getString(R.string.text_ten)
                }
                currentHour in 11..12 -> {
                    requireContext().getString(R.string.text_eleven)
                }
                currentHour in 12..13 -> {
                    requireContext().getString(R.string.text_twelve)
                }
                currentHour in 13..14 -> {
                    requireContext().getString(R.string.text_thirteen)
                }
                currentHour in 14..15 -> {
                    requireContext().getString(R.string.text_fourteen)
                }
                currentHour in 15..16 -> {
                    requireContext().getString(R.string.text_fifteen)
                }
                currentHour in 16..17 -> {
                    requireContext().getString(R.string.text_sixteen)
                }
                currentHour in 17..18 -> {
                    requireContext().getString(R.string.text_seventeen)
                }

                else -> null
            }
        }?.let {
            edtPickupTime.setText(it)
        }

        // Both fleet types need the FLEET argument, since selectedFleet!! throws without it. A
        // retail order on a retail-type fleet is filled from the arguments; a business order on a
        // retail-type fleet first registers the car through getCarDetailsAndSetView and fills the
        // form when that answer arrives; any other business order fills straight from selectedCar
        // and the lead.
        if (selectedFleetType == "retail") {
            if (CommonUtils.isRetailTypeFleet(selectedFleet!!)) setRetailOrderInfo()
        } else if (selectedFleetType == "business") {
            setViewVisibility()
            if (CommonUtils.isRetailTypeFleet(selectedFleet!!)) getCarDetailsAndSetView()
            else setBusinessOrderInfo()
        }

        // Garage orders hide the CR, garage, lead id and arrival fields. Those fields are only
        // read when orderOf is cyvirel.
        if ((orderOf.equals("garage", true))) {
            arrivalSwitchConstraintWrapper.visibility = View.GONE
            tilCr.visibility = View.GONE
            tilGarage.visibility = View.GONE
            tilLeadId.visibility = View.GONE
            tilCoupon.visibility = View.VISIBLE
            tilFleet.visibility = View.VISIBLE
            tilLeadSource.visibility = View.VISIBLE
            tilUtmSource.visibility = View.VISIBLE
        }

        val leadModel = arguments?.getParcelable<LeadModel>("leadModel")

        // A lead passed in presets the CR from the lead's assignee and the garage from the lead's
        // garage. Without these, the cyvirel validation would ask for both.
        if (leadModel != null) {
            selectedLead = leadModel
            if (leadModel.assignTo != null) {
                selectedCR = CrData()
                selectedCR?.crId = selectedLead?.assignTo?.id.toString()
                selectedCR?.name = selectedLead?.assignTo?.name
                tilCr.editText?.setText(selectedCR?.name.orEmpty())
            }

            if (leadModel.garageDetails != null) {
                selectedGarage = selectedLead?.garageDetails
                tilGarage.editText?.setText(selectedGarage?.name)
            }

            tilLeadId.editText?.setText(selectedLead?.leadId.toString())
            tilLeadSource.editText?.setText(selectedLead?.source?.sourceName)
            tilLeadSource.visibility = View.VISIBLE
            tilUtmSource.visibility = View.VISIBLE


            // A lead whose source has a fleet id hides the arrival switch; arrivalMode keeps what
            // setArrivalMode set earlier.
            if (selectedLead?.source?.fleetId != null) {
                arrivalSwitchConstraintWrapper.visibility = View.GONE
            }
        } else if ((userType == AppENUM.UserTypeENUM.CUSTOMER_REPRESENTIVE)
            || (userType == AppENUM.UserTypeENUM.CLUSTER_GROUND_INSURANCE)
            || (userType == AppENUM.UserTypeENUM.CLUSTER_CUSTOMER_REPRESENTIVE)) {

            // This branch leaves selectedCR unset, so for cyvirel orders the CR still has to be
            // picked before saving.
            loggedInUserDetails?.id = saveOrderViewModel.getLongSharedPrefrence("id")
            loggedInUserDetails?.name =
                saveOrderViewModel.getStringSharedPreference("user_name")

            tilCr.editText?.setText(loggedInUserDetails?.name)
        }

        // An empty or missing lead email leaves the field as the earlier blocks left it.
        if (!selectedLead?.email.isNullOrEmpty()) {
            tilEmail.editText?.setText((selectedLead?.email))
        }

    }

    /**
     * Business-order layout: hides the GST and coupon group and both source fields, and shows the
     * address.
     */
    private fun setViewVisibility() {
        gstCouponWrapper.visibility = View.GONE
        tilAddress.visibility = View.VISIBLE
        tilLeadSource.visibility = View.GONE
        tilUtmSource.visibility = View.GONE

    }

    /**
     * Builds the add-car request from the arguments. Missing strings become empty strings, and
     * car_type_id is parsed to a number, so 12 gives 12 and a missing or non-numeric value gives
     * 0. The response goes to the addFleetCar observer.
     */
    private fun getCarDetailsAndSetView() {
        val map = HashMap<String, Any?>()
        map["registration_no"] = arguments?.getString("reg_number") ?: ""
        map["odometer_reading"] = arguments?.getString("odometer_reading") ?: ""
        map["fleet_id"] = if (selectedFleet != null) selectedFleet?.id else 0L
        map["driver_name"] = arguments?.getString("driver_name") ?: ""
        map["driver_contact"] = arguments?.getString("driver_phone") ?: ""
        map["contract_type"] = 100
        map["user_id"] = 0
        map["car_type_id"] = arguments?.getString("car_type_id")?.toIntOrNull() ?: 0
        showLoader()
        saveOrderViewModel.addFleetCar(map) // Hit add car api
    }

    /**
     * Each car field prefers selectedCar and falls back to the lead; the customer fields come from
     * the lead alone and become empty strings without one.
     */
    private fun setBusinessOrderInfo() {
        tilRegNo.editText?.setText(selectedCar?.registrationNo ?: selectedLead?.registrationNo)
        tilOdometerReading.editText?.setText(
            selectedCar?.odometerReading ?: selectedLead?.odometerReading
        )
        tilOdometerReading.editText?.setText(arguments?.getString("odometer_reading"))
        tilCarBrand.editText?.setText(
            (selectedCar?.carTbl?.brand?.name ?: selectedLead?.carType?.brand?.name)
        )
        tilCarModel.editText?.setText(
            selectedCar?.carTbl?.model?.name ?: selectedLead?.carType?.model?.name
        )
        tilName.editText?.setText(selectedLead?.name ?: "")
        tilEmail.editText?.setText(selectedLead?.email ?: "")
        tilPhone.editText?.setText(selectedLead?.mobile ?: "")
        tilLeadSource.editText?.setText(selectedLead?.source?.sourceName ?: "")
    }

    /**
     * Retail-order layout: every value comes from the arguments, so missing keys leave fields
     * empty. Shows the GST, coupon and address groups and hides both source fields.
     */
    private fun setRetailOrderInfo() {
        tilRegNo.editText?.setText(arguments?.getString("reg_number"))
        tilOdometerReading.editText?.setText(arguments?.getString("odometer_reading"))
        tilCarBrand.editText?.setText(arguments?.getString("car_brand"))
        tilCarModel.editText?.setText(arguments?.getString("car_modelname"))
        tilName.editText?.setText(arguments?.getString("name"))
        tilPhone.editText?.setText(arguments?.getString("phone"))
        tilEmail.editText?.setText(arguments?.getString("email"))
        tilLeadId.editText?.setText(leadId)
        gstLeadWrapper.visibility = View.VISIBLE
        gstCouponWrapper.visibility = View.VISIBLE
        tilAddress.visibility = View.VISIBLE
        tilUtmSource.visibility = View.GONE
        tilLeadSource.visibility = View.GONE
    }

    private fun initializeDatePickerListener() {
        edtPickupDateSO.setOnClickListener(this)
        edtPickupTime.setOnClickListener(this)
    }

    /**
     * Routes the views registered with this listener; any other id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.edtPickupDateSO -> {
                // The date field and activity are passed as weak references, so the picker does
                // not keep them reachable.
                CommonUtils.showOnlyTodayDateData(
                    WeakReference(edtPickupDateSO),
                    WeakReference(activity)
                )
            }
            R.id.edtPickupTime -> {
                val menu: PopupMenu? = activity?.let { PopupMenu(it, v) }
                menu?.menuInflater?.inflate(R.menu.time_select_menu, menu.menu)
                // Past slots are removed before the popup shows.
                removeMenu(menu?.menu)
                menu?.setOnMenuItemClickListener { item ->
                    onClickTime(menu, item)
                }
                menu?.show()
            }
            R.id.edtGender -> {
                val menu: PopupMenu? = activity?.let {
                    PopupMenu(it, v)
                }
                menu?.menuInflater?.inflate(R.menu.select_gender, menu.menu)
                menu?.setOnMenuItemClickListener { item ->
                    onClickGender(item)
                }
                menu?.show()
            }
            R.id.edtAddressPlaceOrder -> {
                // Asks Places autocomplete for id, name and address; only the address is used in
                // onActivityResult.
                val fields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS)
                val intent =
                    Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(
                        requireContext()
                    )
                startActivityForResult(intent, REQUEST_CODE)
            }

            R.id.edtGarageNewOrder -> {
                // Garage-operation users keep the garage loaded in setUpViewData and cannot open
                // the picker.
                if (saveOrderViewModel.getStringSharedPreference("user_type")
                        .equals(AppENUM.UserTypeENUM.GARAGE_OPERATION, true)
                )
                    return
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_ORDER_GARAGE")
                // With a fleet, the picker receives its location id when present and the fleet id.
                if (selectedFleet != null) {
                    selectedFleet?.locationId?.let { bundle.putInt("location_id", it) }
                    bundle.putLong("fleet_id", selectedFleet!!.id)
                }
                val fragment = FragmentFactory.fragment(
                    "COMMON_FILTER_FRAGMENT",
                    bundle
                )
                fragment?.show(parentFragmentManager, fragment::class.java.name)
            }
            R.id.pickupSwitch -> setArrivalMode(1)
            R.id.walkinSwitch -> setArrivalMode(2)
        }
    }

    /**
     * Returns true so the popup treats every click as handled.
     */
    private fun onClickGender(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.item_male, R.id.item_female -> {
                // The item's title becomes the field text; saveOrderDetails maps it to 1 or 0 by
                // comparing with text_male and text_female.
                edtGender?.setText(item.toString())
            }
        }
        return true
    }

    /**
     * Maps each slot id to its text and returns true for any item. The popup offers later slots,
     * eighteen to twentyOne, than the default chosen in setUpViewData, which stops at seventeen.
     */
    private fun onClickTime(menu: PopupMenu, item: MenuItem?): Boolean {
        val editText = edtPickupTime
        when (item?.itemId) {
            R.id.ten -> {
                editText.setText(getString(R.string.text_ten))
            }
            R.id.eleven -> {
                editText.setText(getString(R.string.text_eleven))
            }
            R.id.twelve -> {
                editText.setText(getString(R.string.text_twelve))
            }
            R.id.thirteen -> {
                editText.setText(getString(R.string.text_thirteen))
            }
            R.id.fourteen -> {
                editText.setText(getString(R.string.text_fourteen))
            }
            R.id.fifteen -> {
                editText.setText(getString(R.string.text_fifteen))
            }
            R.id.sixteen -> {
                editText.setText(getString(R.string.text_sixteen))
            }
            R.id.seventeen -> {
                editText.setText(getString(R.string.text_seventeen))
            }
            R.id.eighteen -> {
                editText.setText(getString(R.string.text_eighteen))
            }
            R.id.nineteen -> {
                editText.setText(getString(R.string.text_nineteen))
            }
            R.id.twenty -> {
                editText.setText(getString(R.string.text_twenty))
            }
            R.id.twentyOne -> {
                editText.setText(getString(R.string.text_twenty_one))
            }
        }
        return true
    }

    // Hides the time slots that have already passed today, as PickupWalkInCustomDialog does: at
    // hour H the slots ten through H-1 go, and from 21 on only twentyOne is left.
    private fun removeMenu(menu: Menu?) {
        val slots = listOf(
            R.id.ten, R.id.eleven, R.id.twelve, R.id.thirteen, R.id.fourteen, R.id.fifteen,
            R.id.sixteen, R.id.seventeen, R.id.eighteen, R.id.nineteen, R.id.twenty
        )
        val hour = DateUtil.currentHour.toInt()
        // Example: at hour 13 the count is 3, removing ten, eleven and twelve; at hour 9 the count
        // clamps to 0 and nothing is removed.
        slots.take((hour - 10).coerceIn(0, slots.size)).forEach { menu?.removeItem(it) }
    }

    /**
     * 1 and 2 set arrivalMode, swap the highlighted button and switch the date and time hints
     * between pickup and arrival wording. Any other value only grays both buttons and leaves
     * arrivalMode unchanged.
     */
    private fun setArrivalMode(mode: Int) {
        if (mode == 1) {
            arrivalMode = 1
            pickupSwitch.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_selected_rectangle_black
            )
            walkinSwitch.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_rectangle_softblue)
            pickupSwitch.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            walkinSwitch.setTextColor(ContextCompat.getColor(requireContext(), R.color.water_blue))
            tilPickupDateSaveOrder.hint = getString(R.string.pickup_date)
            tilPickupTime.hint = getString(R.string.pickup_time)
            arrivalSwitchConstraintWrapper.setTag(R.id.arrivalMode)
        } else if (mode == 2) {
            arrivalMode = 2
            pickupSwitch.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_rectangle_softblue)
            walkinSwitch.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_selected_rectangle_black
            )
            pickupSwitch.setTextColor(ContextCompat.getColor(requireContext(), R.color.water_blue))
            walkinSwitch.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            arrivalSwitchConstraintWrapper.setTag(R.id.arrivalMode)
            tilPickupDateSaveOrder.hint = getString(R.string.arrival_date)
            tilPickupTime.hint = getString(R.string.arrival_time)
        } else {
            arrivalSwitchConstraintWrapper.setTag(R.id.arrivalMode)
            pickupSwitch.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.gray100
                )
            )
            walkinSwitch.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.gray100
                )
            )
            pickupSwitch.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color
                        .colorButton1
                )
            )
            walkinSwitch.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorButton1))
        }
    }

    /**
     * Receives the choices of every picker this form opened. Each branch stores the chosen object
     * where createOrder or saveOrderDetails reads it and mirrors its text into the matching field.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        if (event is FleetSelectedEvent) {
            if (event.flowType == "CREATE_ORDER") {
                selectedFleet = event.selectedFleet
                tilFleet.editText?.setText(selectedFleet?.name)
            }
        } else if (event is CouponCodeSelectedEvent) {
            tilCoupon.editText?.setText(event.selectedCoupon?.code)
            selectedCouponCode = event.selectedCoupon
        } else if (event is OrderTypeSelectedEvent) {
            // A heading of null becomes an empty string, which orderTypeSelected shows as the
            // picked type.
            orderTypeSelected(event.selectedOrderType.heading ?: "")
        } else if (event is LeadItemSelectedEvent) {
            // Only the field text changes; lead_id in saveOrderDetails still comes from leadId or
            // selectedLead.
            tilLeadId.editText?.setText(event.selectedLead.id.toString())
            tilLeadSource.visibility = View.VISIBLE
            tilUtmSource.visibility = View.VISIBLE
        } else if (event is OrderStatusSelectedEvent) {
            selectedStatusModel = event.selectedOrderDetails
            tilOrderStatus.editText?.setText(selectedStatusModel?.status ?: "")
        } else if (event is CrSelectedEvent) {
            selectedCR = event.selectedCR
            tilCr.editText?.setText(selectedCR?.name ?: "")
        } else if (event is GarageSelectedEvent) {
            selectedGarage = event.selectedGarage
            tilGarage.editText?.setText(selectedGarage!!.name)
        } else if (event is OrderOfSelectedEvent) {
            // Changes later validation and the keys sent; the field visibility set in
            // setUpViewData is not recomputed.
            orderOf = event.orderOf.heading
        } else if (event is GSTINSelectedEvent) {
            // saveOrderDetails reads this field: a heading of No gives garage_gst_status 0,
            // anything else 1.
            tilGstDisplay.editText?.setText(event.selectedGSTIN.heading)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search or another request code leaves the address as it was.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val place = Autocomplete.getPlaceFromIntent(data)
            edtAddressPlaceOrder.setText(place.address)
        }
    }

    /**
     * Insurance swaps this form for the insurance order fragment, passing the same arguments, into
     * createOrderFrame. General asks for the New Order status and sets the GST, lead and coupon
     * groups by fleet type, user type and orderOf. Any other type is shown as picked, which is how
     * an accessories pick reaches order type 109 in saveOrderDetails.
     */
    private fun orderTypeSelected(selectedOrderType: String) {
        this.selectedOrderType = selectedOrderType
        // The field first shows the general label; only the last branch replaces it with the
        // picked heading.
        edtOrderType?.setText(R.string.general)
        if (selectedOrderType.equals("Insurance", true)) {
            FragmentTransactionUtil.replaceFragmentUtil(
                activity,
                FragmentFactory.fragment("SAVE_ORDER_INSURANCE_FRAGMENT", arguments),
                true,
                R.id.createOrderFrame
            )
        } else if (this.selectedOrderType.equals("general", true)) {
            saveOrderViewModel.getOrderStatus(101, "New Order")
            // business is matched with case, Retail ignoring case.
            if (selectedFleetType.equals("business")) {
                gstLeadWrapper.visibility = View.GONE
                gstCouponWrapper.visibility = View.GONE
            } else if ((selectedFleetType.equals("Retail", true))) {
                if (userType.equals(AppENUM.UserTypeENUM.GARAGE_OPERATION)) {
                    gstLeadWrapper.visibility = View.VISIBLE
                    gstCouponWrapper.visibility = View.VISIBLE
                    // Garage-operation retail orders start with the GST field set to the yes
                    // string, which saveOrderDetails sends as garage_gst_status 1 unless that text
                    // is No; the lead id field is cleared.
                    tilGstDisplay.editText?.setText(getString(R.string.yes))
                    tilLeadId.editText?.setText("")
                } else {
                    if (orderOf.equals("cyvirel", true)) {
                        gstLeadWrapper.visibility = View.VISIBLE
                        gstCouponWrapper.visibility = View.VISIBLE
                    } else {
                        gstLeadWrapper.visibility = View.GONE
                        gstCouponWrapper.visibility = View.GONE
                    }
                }
            }
            tilCr.hint = getString(R.string.customer_representative)
        } else {
            edtOrderType?.setText(selectedOrderType)
        }
    }

    /**
     * The layout whose views the synthetic imports bind by id.
     */
    override fun getFragmentLayout(): Int = R.layout.fragment_new_order
}
