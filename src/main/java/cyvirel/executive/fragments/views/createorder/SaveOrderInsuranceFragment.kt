/*
 * Builds and submits an insurance order from a single form. It first prefills fields from the
 * fragment arguments, the selected fleet, car and lead, and lets the user pick related records
 * through picker dialogs. It then validates the input and sends it as a parameter map. Each picker
 * is opened through FragmentFactory with a FRAGMENT_TYPE key, and selections are applied when the
 * matching event reaches onMessageEvent, which stores them in the selected* fields and updates the
 * views. Network work goes through the shared SaveOrderViewModel, and the observers registered in
 * setObserver fill in addresses, choose a GST mode and re-enable the save button. initializeView
 * fixes the setup order: arguments, company-address request, pickers, observers, click listeners,
 * and finally setUpViewData.
 */
package cyvirel.executive.fragments.views.createorder

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.SaveOrderViewModel
import cyvirel.executive.models.eventbus.CarVariantEvent
import cyvirel.executive.models.eventbus.CrSelectedEvent
import cyvirel.executive.models.eventbus.FleetSelectedEvent
import cyvirel.executive.models.eventbus.GarageSelectedEvent
import cyvirel.executive.models.eventbus.InsuranceBrokerSelectedEvent
import cyvirel.executive.models.eventbus.InsuranceCompanyAddressEvent
import cyvirel.executive.models.eventbus.InsuranceCompanySelectedEvent
import cyvirel.executive.models.eventbus.InsuranceTypeSelectedEvent
import cyvirel.executive.models.eventbus.LeadItemSelectedEvent
import cyvirel.executive.models.eventbus.NewOrderCreatedEvent
import cyvirel.executive.models.eventbus.OrderOfSelectedEvent
import cyvirel.executive.models.eventbus.OrderPrioritySelectedEvent
import cyvirel.executive.models.eventbus.OrderStatusSelectedEvent
import cyvirel.executive.models.eventbus.OrderTypeSelectedEvent
import cyvirel.executive.models.eventbus.ShopAddressSelectedEvent
import cyvirel.executive.models.home.response.CarVariant
import cyvirel.executive.models.home.response.ClusterCR
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import kotlin.text.Regex

/**
 * Form state is split between the fields below and the views. createOrder and saveOrderDetails
 * read several values, such as insurance type, email, dates and names, straight from the EditTexts
 * rather than from fields.
 */
class SaveOrderInsuranceFragment : BaseFragment(), View.OnClickListener {
    private var orderStatusList: List<OrderDetails>? = null
    private var leadId: String? = null
    private var userType: String? = null
    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments in the same
     * activity receive the same instance and the same LiveData results.
     */
    private val saveOrderViewModel: SaveOrderViewModel by sharedViewModel()
    private var selectedOrderType: String? = ""
    private var selectedFleetType: String? = ""
    private var carId: String? = ""
    private var carTypeId: String? = ""
    private var selectedCar: Car? = null
    /**
     * Owner id of the car, taken from the user_id argument and 0 when absent. It is sent as
     * user_id only for retail fleets.
     */
    private var carUserId: Long = 0
    private var specsList: List<Spect>? = null
    /**
     * Three states matter. Null skips the company-address check in createOrder and omits
     * insurance_address_id. 0L means nothing is chosen and blocks a Cashless save. Any other value
     * is sent. It starts from the lead, then the address response or a picked address replaces it.
     */
    private var selectedInsuranceCompanyAddressID: Long? = 0L
    /**
     * 0 for a priority whose heading is "normal", 1 for any other heading. Sent as order_priority.
     */
    private var selectedPriority: Int? = 0
    private var selectedLead: LeadModel? = null
    /**
     * 0 means no mode is chosen, 1 means pickup and 2 means walk-in, as set by setArrivalMode.
     * Sent as arrival_mode for Cyvirel orders only.
     */
    private var arrivalMode: Int = 0
    /**
     * Assigned only when the order-status list arrives non-empty. Because it is lateinit, reading
     * it before then throws.
     */
    private lateinit var oderStatus: OrderDetails
    /**
     * Null until the company-address request succeeds with data. The company-address picker
     * refuses to open while it is null.
     */
    private var insuranceCompanyAddressesList: List<InsuranceCompanyAddress>? = null
    private var selectedFleet: FleetDetails? = null
    private var selectedInsuranceCompany: InsuranceCompany? = null
    private var selectedBroker: InsuranceBroker? = null
    private var selectedCarVariant: CarVariant? = null
    private var selectedStatusModel: OrderDetails? = null
    private var selectedGarage: GarageDetails? = null
    private var selectedCR: CrData? = null
    /**
     * Holds either "Cyvirel" or "Garage". setUpViewData overwrites this default from the lead code
     * before the user can act.
     */
    private var insuranceOrderOf: String? = "Garage"
    /**
     * The shop address that was picked or auto-selected for the garage's location. Its id goes out
     * as seller_address_id, or 0L when it is null.
     */
    private var selectedInsuranceAddress: InsuranceCompanyAddress? = null
    private var selectedInsuraceType: String? = null
    /**
     * Decides whether cr_id and arrival_mode are sent. Set from the ORDER_OF argument or by an
     * OrderOfSelectedEvent.
     */
    private var orderOf: String? = ""
    /**
     * -1 until setGst first runs, then 0 for GST or 1 for IGST. Sent unchanged as is_igst.
     */
    private var isIGST: Int = -1
    private var newOrder: OrderModel? = null
    private var loggedInUserDetails: ClusterCR? = null
    /**
     * Runs once BaseFragment has the view. All setup here calls requireView, which throws before a
     * view exists.
     */
    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragment.BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        initializeView()
    }

    /**
     * Copies arguments into fields and starts the company-address fetch. It then wires pickers,
     * observers and click listeners before setUpViewData, which depends on selectedFleet,
     * selectedLead and selectedFleetType being set here.
     */
    private fun initializeView() {
        specsList = ArrayList()
        orderStatusList = ArrayList()
        // The car and fleet parcelables may be absent. Later, selectedFleet alone decides whether
        // any prefill runs.
        selectedCar = arguments?.getParcelable("selected_car")
        selectedFleet = arguments?.getParcelable("FLEET")
        carId = arguments?.getString("car_id")
        carTypeId = arguments?.getString("car_type_id")
        // Bundle.getLong yields 0 for a missing key, and the elvis operator covers a null
        // arguments bundle.
        carUserId = arguments?.getLong("user_id") ?: 0L
        userType = saveOrderViewModel.getStringSharedPreference("user_type")
        // Later compared case-sensitively with "retail" and "business". Any other value, or null,
        // skips both prefill paths.
        selectedFleetType = arguments?.getString("type")
        // The "Cyvirel" default applies only when the key is missing. With no arguments at all
        // orderOf is null, and saveOrderDetails then falls back to "Cyvirel" for order_of.
        orderOf = arguments?.getString("ORDER_OF", "Cyvirel")
        selectedLead =
            arguments?.getParcelable("leadModel")
        // Company and address id come from the lead. With no lead both are null, so the fetch
        // below runs with a null company id.
        selectedInsuranceCompany = selectedLead?.insuranceCompany
        selectedInsuranceCompanyAddressID = selectedLead?.insuranceAddress?.id
        leadId = arguments?.getString("lead_id")
        // The company-address observer hides this loader on both success and failure, so the
        // loader and the request must stay paired.
        showLoader()
        saveOrderViewModel.getInsuranceCompanyAddress(selectedInsuranceCompany?.id, "IOBJ")
        initializeDatePickerListener()
        setObserver()
        setUpEventListeners()
        setUpViewData()
    }

    /**
     * Every picker follows one pattern. A Bundle whose FRAGMENT_TYPE names the list is passed to
     * FragmentFactory, and the result is shown on parentFragmentManager. A null from the factory
     * makes the tap do nothing.
     */
    private fun setUpEventListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.pickupSwitch).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.pickupSwitch).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.walkinSwitch).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.walkinSwitch).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.edtGarageNewOrder).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.selfSwitchNewOrder).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.gomechSwitchNewOrder).setOnClickListener(this)

        requireView().findViewById<TextInputEditText>(R.id.edtInsuranceCompany).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.edtBroker).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "FRAGMENT_TYPE",
                "FRAGMENT_SAVE_ORDER_INSURANCE_BROKER"
            )
            val f = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
            if (f != null)
                f.show(
                    parentFragmentManager,
                    f.javaClass.name
                )

        }
        requireView().findViewById<TextInputEditText>(R.id.edtInsuranceCompany).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "FRAGMENT_TYPE",
                "FRAGMENT_SAVE_ORDER_INSURANCE_COMPANY"
            )
            val f = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
            if (f != null)
                f.show(
                    parentFragmentManager,
                    f.javaClass.name
                )
        }
        // The address list is handed to the picker as JSON, so the company-address request must
        // have returned data first. Until then a toast asks the user to pick an insurance company.
        requireView().findViewById<TextInputEditText>(R.id.edtCompanyAddress).setOnClickListener {
            if (insuranceCompanyAddressesList != null) {
                val bundle = Bundle()
                bundle.putString(
                    "FRAGMENT_TYPE",
                    "FRAGMENT_SAVE_ORDER_COMPANY_ADDRESS"
                )
                bundle.putString(
                    "addresses",
                    Gson().toJson(insuranceCompanyAddressesList)
                )
                val f =
                    FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                if (f != null)
                    f.show(
                        parentFragmentManager,
                        f.javaClass.name
                    )

            } else {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.select_insurance_company)
                )
            }
        }
        requireView().findViewById<TextInputEditText>(R.id.edtOrderPriority).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "FRAGMENT_TYPE",
                "FRAGMENT_SAVE_ORDER_PRIORITY"
            )
            val f = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
            if (f != null)
                f.show(
                    parentFragmentManager,
                    f.javaClass.name
                )
        }

        requireView().findViewById<TextInputEditText>(R.id.edtCr).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "FRAGMENT_TYPE",
                "FRAGMENT_SAVE_ORDER_CR"
            )
            // type is 1 when the lead's type equals "Insurance" ignoring case, and 0 otherwise,
            // including when there is no lead.
            bundle.putInt("type",  if(selectedLead?.leadType.equals("Insurance", true))1 else 0)
            val f = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
            if (f != null)
                f.show(
                    parentFragmentManager,
                    f.javaClass.name
                )
        }

        requireView().findViewById<TextInputEditText>(R.id.edtInsuraceType).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "FRAGMENT_TYPE",
                "FRAGMENT_SAVE_ORDER_INSURANCE_TYPE"
            )
            val f = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
            if (f != null)
                f.show(
                    parentFragmentManager,
                    f.javaClass.name
                )
        }
        requireView().findViewById<TextInputEditText>(R.id.edtFleet).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "FRAGMENT_TYPE",
                "FRAGMENT_FLEET_LIST"
            )
            // The FleetSelectedEvent branch in onMessageEvent only applies events whose flowType
            // is "CREATE_ORDER", so this value must match it.
            bundle.putString(
                "FLOW_TYPE",
                "CREATE_ORDER"
            )
            val f = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
            if (f != null)
                f.show(
                    parentFragmentManager,
                    f.javaClass.name
                )
        }

        requireView().findViewById<TextInputEditText>(R.id.edtOrderStatus).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("order_type", 103)
            bundle.putString(
                "FRAGMENT_TYPE",
                "FRAGMENT_SAVE_ORDER_ORDER_STATUS"
            )
            val f = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
            if (f != null)
                f.show(
                    parentFragmentManager,
                    f.javaClass.name
                )
        }
        requireView().findViewById<TextInputEditText>(R.id.edtInsuranceAddress)
            .setOnClickListener {
                val bundle = Bundle()
                bundle.putString(
                    "FRAGMENT_TYPE",
                    "FRAGMENT_SAVE_ORDER_INSURANCE_ADDRESS"
                )
                val f =
                    FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                if (f != null)
                    f.show(
                        parentFragmentManager,
                        f.javaClass.name
                    )

            }
        // Validation and submission both happen in createOrder. The button is disabled only once
        // saveOrderDetails sends the request.
        requireView().findViewById<AppCompatButton>(R.id.saveOrderButton).setOnClickListener {
            createOrder()

        }
    }
    /**
     * Checks fields in a fixed order and toasts the first one that fails, so each tap shows at
     * most one message. saveOrderDetails runs only when every check passes. CR and garage are
     * always required, and the remaining checks depend on the text of the insurance-type field.
     */
    private fun createOrder() {
        if (selectedCR == null) {
            CommonUtils.showToast(
                activity,
                getString(R.string.Please_select_cr)
            )
        } else if (selectedGarage == null) {
            CommonUtils.showToast(
                activity,
                getString(R.string.please_select_garage)
            )
        } else if (this.arrivalMode == 0 && selectedFleetType.equals("retail")) {
            CommonUtils.showToast(
                activity,
                getString(R.string.please_select_arrival_mode)
            )
        } else {
            // The branch is chosen from the insurance-type field's text, not a stored value.
            // "Cashless" and "Non Cashless" match ignoring case, and any other text, including
            // empty, falls through to the email check.
            if (requireView().findViewById<TextInputLayout>(R.id.tilInsuranceType).editText
                    ?.text.toString()
                    .equals("Cashless", true)
            ) {
                // The shop address passes if either a selection exists or the field already holds
                // text, such as the address1 written by the location lookup.
                if (selectedInsuranceAddress == null && requireView().findViewById<TextInputEditText>(R.id.edtInsuranceAddress)
                        ?.text.toString() == ""
                ) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.please_select_address)
                    )

                } else if (selectedCarVariant == null) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.please_select_car_variant)
                    )

                } else if (selectedInsuranceCompany == null && requireView().findViewById<TextInputLayout>(
                        R.id.tilInsuranceType
                    )
                        .editText?.text.toString()
                        .equals("Cashless")
                ) {
                    // This check compares "Cashless" case-sensitively, unlike the outer test, so
                    // it applies only to that exact spelling.
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.please_select_company)
                    )

                } else if (selectedInsuranceCompanyAddressID != null && selectedInsuranceCompanyAddressID == 0L) {
                    // Only the 0L sentinel blocks here. A null id, as with no lead and no address
                    // response, lets the save go ahead.
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.please_select_company_address)
                    )
                } else {
                    saveOrderDetails()
                }
            } else if (requireView().findViewById<TextInputLayout>(R.id.tilInsuranceType)
                    .editText?.text.toString()
                    .equals("Non Cashless", true)
            ) {
                // Non Cashless orders need only a car variant. Company and address fields are not
                // checked.
                if (selectedCarVariant == null) {
                    CommonUtils.showToast(activity, getString(R.string.please_select_car_variant))

                } else {
                    saveOrderDetails()
                }
            } else {
                // For any other insurance type the email is required. It must be non-empty and,
                // after trimming, match CommonUtils.emailPattern in full, because Regex matching
                // with matches needs the whole string to fit.
                val editTextValue =
                    requireView().findViewById<TextInputEditText>(R.id.edtEmail)?.text.toString()
                val isEmailEmpty =
                    requireView().findViewById<TextInputEditText>(R.id.edtEmail)?.text.toString().isEmpty()
                if (!editTextValue.trim().matches(Regex(CommonUtils.emailPattern)) || isEmailEmpty) {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.please_enter_valid_email)
                    )

                } else {
                    saveOrderDetails()
                }
            }
        }
    }

    /**
     * Collects form values into a map keyed by the server parameter names and passes it to
     * SaveOrderViewModel.saveOrder. The saveOrder observer in setObserver handles the response.
     * Some keys are left out when their source is missing, and others get defaults such as 0L.
     */
    private fun saveOrderDetails() {
        val params = HashMap<String, Any?>()
        params["address"] =
            requireView().findViewById<TextInputLayout>(R.id.tilInsuranceAddress).editText?.text.toString()
                .trim()
        params["delivery_date"] =
            requireView().findViewById<TextInputLayout>(R.id.tilDeliveryDate).editText?.text.toString()
                .trim()
        // fleet_id is omitted entirely when no fleet is selected.
        if (selectedFleet != null) {
            params["fleet_id"] = selectedFleet!!.id
        }
        params["order_type"] = AppENUM.OrderTypeENUM.INSURANCE
        params["car_id"] = carId.toString()
        params["car_type_id"] = carTypeId.toString()
        params["time_slot"] = requireView().findViewById<TextInputLayout>(R.id.tilPickupTime).editText?.text.toString()
        params["pick_date"] = requireView().findViewById<TextInputLayout>(R.id.tilPickupDate).editText?.text.toString()
        // An explicit lead_id argument takes precedence over the lead model's id. With neither, no
        // lead_id key is sent.
        if (leadId != null) {
            params["lead_id"] = leadId.toString()
        } else if (selectedLead != null) {
            params["lead_id"] = selectedLead!!.leadId.toString()
        }
        params["delivery_time"] = requireView().findViewById<TextInputLayout>(R.id.tilDeliveryTime).editText?.text.toString()
                .trim()
        params["email"] = requireView().findViewById<TextInputLayout>(R.id.tilEmail).editText?.text.toString()
                .trim()
        params["alt_mobile"] = requireView().findViewById<TextInputEditText>(R.id.edtAltMobile)?.text.toString()
                    .trim()
        params["name"] = requireView().findViewById<TextInputLayout>(R.id.tilName).editText?.text.toString()
                .trim()
        params["phone"] = requireView().findViewById<TextInputLayout>(R.id.tilPhone).editText?.text.toString()
                .trim()
        params["is_igst"] = isIGST
        // An empty odometer field sends the string "0000". Otherwise the trimmed text is sent, so
        // " 12345 " becomes "12345".
        params["odometer_reading"] =
            if (requireView().findViewById<TextInputLayout>(R.id.tilOdometerReading).editText?.text.toString()
                    .trim().isNotEmpty()
            )requireView().findViewById<TextInputLayout>(R.id.tilOdometerReading).editText?.text.toString()
                    .trim() else "0000"
        // Without a chosen status, the id 900L is sent. garage_id falls back to 0L, although
        // createOrder has already required a garage.
        params["status_id"] = selectedStatusModel?.id ?: 900L
        params["garage_id"] = selectedGarage?.id ?: 0L
        // cr_id and arrival_mode are sent only for Cyvirel orders, matched ignoring case.
        if (orderOf.equals("Cyvirel", true)) {
            params["cr_id"] = selectedCR?.crId ?: 0
            params["arrival_mode"] = arrivalMode
        }
        params["order_of"] = orderOf ?: "Cyvirel"

        params["channel"] = "CRAPP"
        // With no fleet, fleet_type 0 is sent. Retail fleets also carry the car owner's user id.
        if (selectedFleet?.let { CommonUtils.isRetailTypeFleet(it) } == true) {
            params["user_id"] = carUserId
            params["fleet_type"] = 1
        } else {
            params["fleet_type"] = 0
        }
        if (requireView().findViewById<TextInputLayout>(R.id.tilInsuranceType).editText?.text.toString()
                .equals(
                    "Cashless", true
                )
        ) {
            // Cashless sends insurance_order_type 1, plus the company and address ids when
            // present. Every other type sends 0 and no company data, even if those fields were
            // filled earlier.
            params["insurance_order_type"] = 1
            if (selectedInsuranceCompany != null) {
                params["insurance_company_id"] = selectedInsuranceCompany!!.id
            }
            if (selectedInsuranceCompanyAddressID != null) {
                params["insurance_address_id"] = selectedInsuranceCompanyAddressID ?: 0L
            }
        } else {
            params["insurance_order_type"] = 0
        }
        if (selectedBroker != null) {
            params["broker_id"] = selectedBroker!!.id
        }
        // Sent for every insurance type, as 0L when no shop address was picked or found.
        params["seller_address_id"] = selectedInsuranceAddress?.id ?: 0L
        params["order_priority"] = selectedPriority ?: 0
        params["surveyor_name"] =
            requireView().findViewById<TextInputLayout>(R.id.tilSurveyorName).editText?.text.toString()
                .trim()
        params["surveyor_email"] =
            requireView().findViewById<TextInputLayout>(R.id.tilSurveyorEmail).editText?.text.toString()
                .trim()
        params["surveyor_phone"] =
            requireView().findViewById<TextInputLayout>(R.id.tilSurveyorPhone).editText?.text.toString()
                .trim()
        if (selectedCarVariant != null) {
            params["new_car_type_id"] = selectedCarVariant!!.id
        }
        params["version"] = 1
        // "Cyvirel" or "Garage", from the switch handled in setInsuranceOrderOf.
        params["insurance_order_of"] = insuranceOrderOf
        // requireArguments throws when the fragment has no arguments. A missing order_from key
        // gives 0.
        params["order_from"] = requireArguments().getInt("order_from", 0)
        params["registration_no"] = requireView().findViewById<TextInputEditText>(R.id.etregno).text.toString()
        // The loader and the disabled button stay until the saveOrder observer sees Success or
        // Failure, which blocks a second submit while one request is in flight.
        showLoader()
        requireView().findViewById<AppCompatButton>(R.id.saveOrderButton).isEnabled = false
        saveOrderViewModel.saveOrder(params)
    }

    /**
     * Registers the LiveData observers with this fragment as lifecycle owner. It should run once,
     * because each call adds another observer to every source.
     */
    private fun setObserver() {

        // Handles the lookup started by a GarageSelectedEvent. The first address is auto-selected
        // as the shop address, and an empty list leaves the previous choice in place.
        saveOrderViewModel.getAddressByLocationId()
            .observe(this) { addresses ->
                if (addresses.isNotEmpty()) {
                    selectedInsuranceAddress = addresses[0]
                    // Only address1 is shown, and createOrder's Cashless check accepts this text
                    // as a filled shop address.
                    requireView().findViewById<TextInputLayout>(R.id.tilInsuranceAddress).editText?.setText(addresses[0].address1)
                }
            }
        // The first status becomes the default and is shown. A null or empty list changes nothing
        // and leaves oderStatus unassigned.
        saveOrderViewModel.getOrderStatusLiveData().observe(this) {
            if (!it.isNullOrEmpty()) {
                oderStatus = it[0]
                requireView().findViewById<TextInputEditText>(R.id.edtOrderStatus).setText(
                    oderStatus.status
                )
            }
        }

        // Handles company addresses for the lead's company or a newly picked one. A null payload
        // shows a no-data toast. An empty list is stored, but nothing is preselected. Success and
        // Failure both hide the loader shown before the request.
        saveOrderViewModel.getInsuranceCompanyAddress().observe(this, EventObserver {
            if (it is ResultState.Success) {
                (it.data as List<InsuranceCompanyAddress>?)?.let { data ->
                    insuranceCompanyAddressesList = data
                    if (data.isNotEmpty()) {
                        // Prefer an address whose GSTIN starts like the garage's GSTIN
                        val matchingAddress = data.find { address ->
                            !address.gstin.isNullOrEmpty() && selectedGarage?.garageAddress != null && !selectedGarage?.garageAddress?.gstin.isNullOrEmpty() && address.gstin.toString().substring(0,2).equals(selectedGarage?.garageAddress?.gstin.toString().substring(0,2), true)
                        }

                        // A match selects GST (isIGST 0). Otherwise the first address is taken and
                        // IGST is selected (isIGST 1). Example: with garage GSTIN "AB123" and
                        // address GSTINs "XY9" and "ab77", the second address is chosen, since
                        // "ab" equals "AB" ignoring case.
                        if (matchingAddress != null) {
                            selectedInsuranceCompanyAddressID = matchingAddress?.id
                            requireView().findViewById<TextInputEditText>(R.id.edtCompanyAddress)
                                ?.setText(
                                    matchingAddress?.address1 + ", " + matchingAddress?.address2 + ", " + matchingAddress?.city + ", " + matchingAddress?.state.toString()
                                )
                            requireView().findViewById<TextInputLayout>(R.id.tilCompanyGSTIN).editText
                                ?.setText(matchingAddress?.gstin)
                            setGst(1)
                        }
                        else {
                            // Fallback display joins four parts with commas: address1 "A",
                            // address2 "B", city "C" and state "D" show as "A, B, C, D".
                            requireView().findViewById<TextInputEditText>(R.id.edtCompanyAddress)?.setText(data[0].address1 + ", " + data[0].address2 + ", " + data[0].city + ", " + data[0].state.toString())
                            requireView().findViewById<TextInputLayout>(R.id.tilCompanyGSTIN).editText?.setText(
                                data[0].gstin
                            )
                            selectedInsuranceCompanyAddressID = data[0].id
                            setGst(0)
                        }
                    }
                } ?: kotlin.run {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.no_data_found)
                    )
                }
                hideLoader()
            } else if (it is ResultState.Failure) {
                hideLoader()
                CommonUtils.showToast(activity, it.errorMessage)
            }

        })
        // On success the button is re-enabled and a NewOrderCreatedEvent is posted on the default
        // EventBus. It carries the new order and the lead, which may be null.
        saveOrderViewModel.saveOrder().observe(this, EventObserver {
            if (it is ResultState.Success) {
                requireView().findViewById<AppCompatButton>(R.id.saveOrderButton).isEnabled = true
                hideLoader()
                // The Success payload must be an OrderModel, and any other type throws
                // ClassCastException at this cast.
                newOrder = it.data  as OrderModel
                CommonUtils.showToast(activity, getString(R.string.order_saved))
                EventBus.getDefault().post(NewOrderCreatedEvent(newOrder!!, selectedLead))

            } else if (it is ResultState.Failure) {
                hideLoader()
                requireView().findViewById<AppCompatButton>(R.id.saveOrderButton).isEnabled  = true
                CommonUtils.showToast(activity, it.errorMessage)
            }
        })
        // A car returned by addFleetCar replaces selectedCar, and setBusinessOrderInfo then
        // refills the vehicle and customer fields.
        saveOrderViewModel.addFleetCar().observe(this, EventObserver {
            if (it is ResultState.Success) {
                (it.data as Car?)?.let {
                    selectedCar = it
                    setBusinessOrderInfo()
                } ?: kotlin.run {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.no_data_found)
                    )
                }
                hideLoader()
            } else if (it is ResultState.Failure) {
                hideLoader()
                CommonUtils.showToast(activity, it.errorMessage)
            }
        })
    }


    /**
     * Fills defaults and prefill data once, after the observers are registered. The arrival switch
     * and the insurance-order-of switch are both set here from the lead, before any user input.
     */
    private fun setUpViewData() {
        val args = arguments
        // Pickup time starts as DateUtil.currentTime, and the time dialog in onClick can change
        // it.
        requireView().findViewById<TextInputEditText>(R.id.edtPickupTime).setText(DateUtil.currentTime)
        requireView().findViewById<TextInputLayout>(R.id.tilOrderType).editText?.setText("Insurance")
        val userType = saveOrderViewModel.getStringSharedPreference("user_type")
        requireView().findViewById<TextInputLayout>(R.id.tilOrderStatus).setVisibility(View.GONE)


        // Only a lead whose arrivalMode is "pickup", ignoring case, selects pickup. No lead, or
        // any other value, selects walk-in.
        if (selectedLead != null && selectedLead?.arrivalMode.equals(
                "pickup",
                true
            )
        ) {
            setArrivalMode(1)
        } else {
            setArrivalMode(2)
        }
        // A lead code of "cyvirel" or a blank/missing one means a Cyvirel insurance order.
        // Any other code means Garage.
        if (selectedLead?.leadCode.equals("cyvirel", true) || selectedLead?.leadCode.isNullOrBlank()) {
            setInsuranceOrderOf(1)
        } else {
            setInsuranceOrderOf(2)
        }
        // These user types hide the delivery fields. orderTypeSelected("Insurance") then applies
        // the insurance defaults, because "Insurance" is not "general".
        if (userType == AppENUM.UserTypeENUM.GROUND_INSURANCE || userType == AppENUM.UserTypeENUM.CLUSTER_GROUND_INSURANCE || userType == AppENUM.UserTypeENUM.CENTRAL_CUSTOMER_REPRESENTIVE) {
            selectedOrderType = "Insurance"
            requireView().findViewById<TextInputLayout>(R.id.tilDeliveryDate).setVisibility(View.GONE)
            requireView().findViewById<TextInputLayout>(R.id.tilDeliveryTime).setVisibility(View.GONE)
            orderTypeSelected(selectedOrderType!!)
        }
        // Pickup date starts with DateUtil.dateFirstFormattedDate, and delivery time with the
        // first entry of AppENUM.timeSlotList.
        requireView().findViewById<TextInputLayout>(R.id.tilPickupDate).editText?.setText(DateUtil.dateFirstFormattedDate)
        requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime).setText(
            AppENUM.timeSlotList[0]
        )
        // Everything below needs a fleet. Without one only a toast appears, and the garage, CR and
        // lead fields stay empty.
        if (selectedFleet != null) {
            requireView().findViewById<TextInputLayout>(R.id.tilFleet).editText?.setText(
                selectedFleet?.name ?: ""
            )
            // Retail prefill needs both the "retail" type argument and a fleet that CommonUtils
            // treats as retail. A "business" type loads from the car and lead instead, and other
            // types skip both.
            if (selectedFleetType == "retail" && CommonUtils.isRetailTypeFleet(selectedFleet!!)) {
                setRetailOrderInfo()
            } else if (selectedFleetType == "business") {
                setBusinessOrderInfo()
            }
            // A lead in the arguments presets the garage, CR, company and lead fields, so
            // createOrder's CR and garage checks pass without using the pickers.
            if (arguments?.getParcelable<LeadModel>("leadModel") != null) {
                selectedLead = requireArguments().getParcelable("leadModel")
                requireView().findViewById<TextInputLayout>(R.id.tilGarage).editText?.setText(
                    selectedLead?.garageDetails?.name ?: ""
                )
                requireView().findViewById<TextInputLayout>(R.id.tilCr).editText?.setText(
                    selectedLead?.assignTo?.name ?: ""
                )
                // A CrData is assembled from the lead's assignee in place of a picked CR, and its
                // type is the logged-in user type.
                selectedCR = CrData()
                selectedCR?.crId = selectedLead?.assignTo?.id.toString()
                selectedCR?.name = selectedLead?.assignTo?.name
                selectedCR?.type = userType
                selectedGarage =  selectedLead?.garageDetails
                requireView().findViewById<TextInputEditText>(R.id.edtInsuranceCompany)?.setText(
                    selectedLead?.insuranceCompany?.companyName)
                requireView().findViewById<TextInputEditText>(R.id.edtCompanyGSTIN)?.setText(
                    selectedLead?.insuranceAddress?.gstin)
                if (selectedLead?.insuranceAddress != null)
                    requireView().findViewById<TextInputEditText>(R.id.edtCompanyAddress)?.setText(
                        selectedLead?.insuranceAddress?.address1 + ", " + selectedLead?.insuranceAddress?.address2 + ", " + selectedLead?.insuranceAddress?.city + ", " + selectedLead?.insuranceAddress?.state
                    )
                requireView().findViewById<TextInputLayout>(R.id.tilLeadId).editText?.setText(
                    selectedLead?.leadId.toString()
                )
                requireView().findViewById<TextInputLayout>(R.id.tilLeadSource).editText?.setText(
                    selectedLead?.source?.sourceName
                )
                requireView().findViewById<TextInputLayout>(R.id.tilLeadSource).setVisibility(View.VISIBLE)
                requireView().findViewById<TextInputLayout>(R.id.tilUtmSource).setVisibility(View.VISIBLE)
                // Leads whose source carries a fleet id hide the arrival switch, but arrivalMode
                // keeps the value set above.
                if (selectedLead?.source?.fleetId != null) {
                    requireView().findViewById<ConstraintLayout>(R.id.arrivalSwitchConstraintWrapper)
                        .setVisibility(View.GONE)
                }
            } else if (userType == AppENUM.UserTypeENUM.GROUND_INSURANCE || userType == AppENUM.UserTypeENUM.CLUSTER_GROUND_INSURANCE || userType == AppENUM.UserTypeENUM.CUSTOMER_REPRESENTIVE) {
                loggedInUserDetails?.id =
                    saveOrderViewModel.getLongSharedPrefrence("id")
                loggedInUserDetails?.name =
                    saveOrderViewModel.getStringSharedPreference("user_name")
                requireView().findViewById<TextInputLayout>(R.id.tilCr).editText?.setText(loggedInUserDetails?.name)
            }
            // This runs after the retail or business prefill, so the email argument overwrites any
            // email they wrote.
            requireView().findViewById<TextInputLayout>(R.id.tilEmail).editText?.setText(
                args?.getString(
                    "email"
                )
            )
        } else {
            CommonUtils.showToast(
                activity,
                getString(R.string.please_select_fleet)
            )
        }
    }

    /**
     * Prefers the car's data and falls back to the lead's for registration, odometer, brand and
     * model. Name, email, phone and source come from the lead only, with empty strings when it is
     * missing.
     */
    private fun setBusinessOrderInfo() {
        val car: Car?
        val lead: LeadModel?
        car = selectedCar
        lead = selectedLead
        requireView().findViewById<TextInputLayout>(R.id.tilRegNo).editText?.setText(
            car?.registrationNo ?: lead?.registrationNo
        )
        requireView().findViewById<TextInputLayout>(R.id.tilOdometerReading).editText?.setText(
            car?.odometerReading ?: lead?.odometerReading
        )
        requireView().findViewById<TextInputLayout>(R.id.tilOdometerReading).editText?.setText(
            arguments?.getString(
                "odometer_reading"
            )
        )
        requireView().findViewById<TextInputLayout>(R.id.tilCarBrand).editText?.setText(
            car?.carTbl?.brand?.name ?: lead?.carType?.brand?.name
        )
        requireView().findViewById<TextInputLayout>(R.id.tilCarModel).editText?.setText(
            car?.carTbl?.model?.name ?: lead?.carType?.model?.name
        )
        requireView().findViewById<TextInputLayout>(R.id.tilName).editText?.setText(
            lead?.name ?: ""
        )
        requireView().findViewById<TextInputLayout>(R.id.tilEmail).editText?.setText(lead?.email
            ?: "")
        requireView().findViewById<TextInputLayout>(R.id.tilPhone).editText?.setText(
            lead?.mobile ?: ""
        )
        requireView().findViewById<TextInputLayout>(R.id.tilLeadSource).editText?.setText(
            lead?.source?.sourceName?: ""
        )
    }

    /**
     * Fills the vehicle and customer fields purely from arguments and writes leadId as the lead
     * id. A missing key yields null, which TextView.setText shows as an empty field.
     */
    private fun setRetailOrderInfo() {
        requireView().findViewById<TextInputLayout>(R.id.tilRegNo).editText?.setText(
            arguments?.getString(
                "reg_number"
            )
        )
        requireView().findViewById<TextInputLayout>(R.id.tilOdometerReading).editText?.setText(
            arguments?.getString(
                "odometer_reading"
            )
        )
        requireView().findViewById<TextInputLayout>(R.id.tilCarBrand).editText?.setText(
            arguments?.getString(
                "car_brand"
            )
        )
        requireView().findViewById<TextInputLayout>(R.id.tilCarModel).editText?.setText(
            arguments?.getString(
                "car_modelname"
            )
        )
        requireView().findViewById<TextInputLayout>(R.id.tilName).editText?.setText(
            arguments?.getString(
                "name"
            )
        )
        requireView().findViewById<TextInputLayout>(R.id.tilPhone).editText?.setText(
            arguments?.getString(
                "phone"
            )
        )
        requireView().findViewById<TextInputLayout>(R.id.tilEmail).editText?.setText(
            arguments?.getString(
                "email"
            )
        )
        requireView().findViewById<TextInputLayout>(R.id.tilLeadId).editText?.setText(leadId)
    }

    /**
     * Both date fields open CommonUtils pickers that receive weak references to the field and the
     * activity. The two time fields are routed to onClick, and the car variant opens a picker.
     */
    private fun initializeDatePickerListener() {


        requireView().findViewById<TextInputEditText>(R.id.edtPickupDateSO)?.setOnClickListener {
            CommonUtils.showOnlyTodayDateData(
                WeakReference(requireView()?.findViewById<TextInputEditText>(R.id.edtPickupDateSO)),
                WeakReference(activity)
            )
        }
        requireView().findViewById<TextInputEditText>(R.id.edtDeliveryDate)?.setOnClickListener {
            CommonUtils.showDatePicker(
                WeakReference(requireView()?.findViewById(R.id.edtDeliveryDate)),
                WeakReference(activity)
            )
        }
        requireView().findViewById<TextInputEditText>(R.id.edtPickupTime)?.setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.edtDeliveryTime)
            ?.setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.edtCarVariant)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "FRAGMENT_TYPE",
                "FRAGMENT_CAR_VARIANT"
            )
            val f = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
            if (f != null)
                f.show(
                    parentFragmentManager,
                    f.javaClass.name
                )

        }
    }

    /**
     * Handles clicks for the views registered with this fragment as listener: the order-of
     * switches, delivery time, pickup time, garage and arrival switches. Other ids are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // The gomech switch means Cyvirel, and the self switch means Garage.
            R.id.gomechSwitchNewOrder -> {
                setInsuranceOrderOf(1)
            }
            R.id.selfSwitchNewOrder -> {
                setInsuranceOrderOf(2)
            }
            R.id.edtDeliveryTime -> {
                val bundle = Bundle()
                bundle.putString(
                    "FRAGMENT_TYPE",
                    "FRAGMENT_SAVE_ORDER_TIME"
                )
                bundle.putString(
                    "TIME_TYPE_SELECTION",
                    "delivery_time"
                )
                val f =
                    FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                if (f != null)
                    f.show(
                        parentFragmentManager,
                        f.javaClass.name
                    )

            }
            R.id.edtPickupTime -> {
                // The dialog opens on the current time in 12-hour mode, but the chosen time is
                // written as 24-hour "HH:mm". Picking 2:05 PM gives "14:05".
                val calendar = Calendar.getInstance()
                val timePickerDialog = TimePickerDialog(
                    context,
                    { timePicker: TimePicker?, hourOfDay: Int, minute: Int ->

                        calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                        calendar[Calendar.MINUTE] = minute
                        requireView().findViewById<TextInputEditText>(R.id.edtPickupTime).setText(
                            SimpleDateFormat(
                                "HH:mm",
                                Locale.getDefault()
                            ).format(calendar.time)
                        )

                    },
                    calendar[Calendar.HOUR_OF_DAY],
                    calendar[Calendar.MINUTE],
                    false
                )
                timePickerDialog.show()

            }
            R.id.edtGarageNewOrder -> {
                val bundle = Bundle()
                bundle.putString(
                    "FRAGMENT_TYPE",
                    "FRAGMENT_SAVE_ORDER_ORDER_GARAGE"
                )
                // The garage list is scoped to the fleet's location, when it has one, and fleet.
                selectedFleet?.locationId?.let { bundle.putInt("location_id", it) }
                if (selectedFleet != null) {
                    bundle.putLong("fleet_id", selectedFleet?.id!!)
                }
                val f =
                    FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                if (f != null)
                    f.show(
                        parentFragmentManager,
                        f.javaClass.name
                    )

            }
            R.id.pickupSwitch -> {
                setArrivalMode(1)
            }
            R.id.walkinSwitch -> {
                setArrivalMode(2)
            }

        }
    }
    /**
     * 1 selects Cyvirel and 2 selects Garage. Other values change nothing. Colours update only
     * while attached to an activity, but the value is set either way.
     */
    private fun setInsuranceOrderOf(insuranceOrderOfFlag: Int) {

        when (insuranceOrderOfFlag) {
            1 -> {
                insuranceOrderOf =  "Cyvirel"
                activity?.let { context ->
                    requireView().findViewById<AppCompatTextView>(R.id.gomechSwitchNewOrder).setBackgroundColor(ContextCompat.getColor(context, R.color.colorButton1))
                    requireView().findViewById<AppCompatTextView>(R.id.gomechSwitchNewOrder).setTextColor(ContextCompat.getColor(context, R.color.white))


                    requireView().findViewById<AppCompatTextView>(R.id.selfSwitchNewOrder).setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar_gray))
                    requireView().findViewById<AppCompatTextView>(R.id.selfSwitchNewOrder).setTextColor(ContextCompat.getColor(context, R.color.colorButton1))
                }
            }
            2 -> {
                insuranceOrderOf = "Garage"
                activity?.let { context ->
                    requireView().findViewById<AppCompatTextView>(R.id.gomechSwitchNewOrder).setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar_gray))
                    requireView().findViewById<AppCompatTextView>(R.id.gomechSwitchNewOrder).setTextColor(ContextCompat.getColor(context, R.color.colorButton1))


                    requireView().findViewById<AppCompatTextView>(R.id.selfSwitchNewOrder).setBackgroundColor(ContextCompat.getColor(context, R.color.colorButton1))
                    requireView().findViewById<AppCompatTextView>(R.id.selfSwitchNewOrder).setTextColor(ContextCompat.getColor(context, R.color.white))
                }
            }
        }
    }
    /**
     * The mapping is inverse. Flag 1 highlights the GST switch and sets isIGST 0, while flag 0
     * highlights IGST and sets isIGST 1. Callers pass 1 when the GSTIN prefixes match. isIGST is
     * set even when detached, and other flags change nothing.
     */
    private fun setGst(gstFlag: Int) {
        when (gstFlag) {
            1 -> {
                activity?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.gstSwitchNewOrder).background =   ContextCompat.getDrawable(it, R.drawable.gst_selected_bg)
                    requireView().findViewById<AppCompatTextView>(R.id.gstSwitchNewOrder).setTextColor(ContextCompat.getColor(it, R.color.white))
                    requireView().findViewById<AppCompatTextView>(R.id.igstSwitchNewOrder).background =    ContextCompat.getDrawable(it, R.drawable.gst_unselected_bg)
                    requireView().findViewById<AppCompatTextView>(R.id.igstSwitchNewOrder).setTextColor(ContextCompat.getColor(it, R.color.black10))
                }
                isIGST = 0
            }
            0 -> {
                activity?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.igstSwitchNewOrder).background =   ContextCompat.getDrawable(it, R.drawable.igst_selected_bg)
                    requireView().findViewById<AppCompatTextView>(R.id.igstSwitchNewOrder).setTextColor(ContextCompat.getColor(it, R.color.white))
                    requireView().findViewById<AppCompatTextView>(R.id.gstSwitchNewOrder).background =    ContextCompat.getDrawable(it, R.drawable.gst_unselected_bg)
                    requireView().findViewById<AppCompatTextView>( R.id.gstSwitchNewOrder).setTextColor(ContextCompat.getColor(it, R.color.black10))
                }

                isIGST = 1
            }
        }

    }
    /**
     * 1 selects pickup and 2 selects walk-in, each with matching wording on the date and time
     * hints. Any other value greys both switches and leaves arrivalMode unchanged. It calls
     * requireActivity, so it must run only while attached.
     */
    private fun setArrivalMode(arrivalModeFlag: Int) {
        when (arrivalModeFlag) {
            1 -> {
                arrivalMode = 1
                requireView().findViewById<AppCompatTextView>(R.id.pickupSwitch).background =   ContextCompat.getDrawable(requireActivity(), R.drawable.igst_selected_bg)
                requireView().findViewById<AppCompatTextView>(R.id.walkinSwitch).background =    ContextCompat.getDrawable(requireActivity(), R.drawable.gst_unselected_bg)
                requireView().findViewById<AppCompatTextView>(R.id.pickupSwitch).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                requireView().findViewById<AppCompatTextView>(R.id.walkinSwitch).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorButton1))
                requireView().findViewById<TextInputLayout>(R.id.tilPickupDate).hint = getString(R.string.pickup_date)
                requireView().findViewById<TextInputLayout>(R.id.tilPickupTime).hint = getString(R.string.pickup_time)
                requireView().findViewById<ConstraintLayout>(R.id.arrivalSwitchConstraintWrapper).tag = R.id.arrivalMode

            }
            2 -> {
                arrivalMode = 2
                requireView().findViewById<AppCompatTextView>(R.id.pickupSwitch).background =   ContextCompat.getDrawable(requireActivity(), R.drawable.igst_unselected_bg)
                requireView().findViewById<AppCompatTextView>(R.id.walkinSwitch).background =    ContextCompat.getDrawable(requireActivity(), R.drawable.gst_selected_bg)
                requireView().findViewById<AppCompatTextView>(R.id.pickupSwitch).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorButton1))
                requireView().findViewById<AppCompatTextView>( R.id.walkinSwitch).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                requireView().findViewById<ConstraintLayout>(R.id.arrivalSwitchConstraintWrapper).tag = R.id.arrivalMode
                requireView().findViewById<TextInputLayout>(R.id.tilPickupDate).hint = getString(R.string.arrival_date)
                requireView().findViewById<TextInputLayout>(R.id.tilPickupTime).hint = getString(R.string.arrival_time)
            }
            else -> {
                requireView().findViewById<ConstraintLayout>(R.id.arrivalSwitchConstraintWrapper).tag = R.id.arrivalMode
                requireView().findViewById<AppCompatTextView>(R.id.pickupSwitch).setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.gray100))
                requireView().findViewById<AppCompatTextView>(R.id.walkinSwitch).setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.gray100))
                requireView().findViewById<AppCompatTextView>(R.id.pickupSwitch).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorButton1))
                requireView().findViewById<AppCompatTextView>(R.id.walkinSwitch).setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorButton1))
            }
        }
    }

    /**
     * Applies selections by event type. Each branch stores the chosen model in its field and
     * updates the matching view, and events of other types only reach the base handler.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        // The variant shows as name, variant, fuel type and the yoms-yome range. Parts "a", "b",
        // "c", "d" and "e" appear as "a b c d-e".
        if (event is CarVariantEvent) {
            requireView().findViewById<TextInputLayout>(R.id.tilCarVariant)?.editText?.setText(
                event.carVariant?.name + " " + event.carVariant?.variant +
                        " " + event.carVariant?.fuelType + " " + event.carVariant?.yoms + "-" + event.carVariant?.yome
            )
            selectedCarVariant = event.carVariant

        } else if (event is InsuranceCompanyAddressEvent) {
            selectedInsuranceCompanyAddressID = event.insuranceCompanyAddress.id
            requireView().findViewById<TextInputLayout>(R.id.tilCompanyAddress)?.editText?.setText(
                event.insuranceCompanyAddress.address1 + ", " + event.insuranceCompanyAddress.address2 + ", " + event.insuranceCompanyAddress.city + ", " + event.insuranceCompanyAddress.state
            )
            requireView().findViewById<TextInputLayout>(R.id.tilCompanyGSTIN).editText
                ?.setText(event.insuranceCompanyAddress.gstin)
            // GST mode is recomputed only when the garage has a GSTIN, and otherwise the previous
            // isIGST stays. Equal first two characters, ignoring case, mean GST via setGst(1), and
            // different ones mean IGST.
            if (selectedGarage?.garageAddress != null && !selectedGarage?.garageAddress?.gstin.isNullOrEmpty()) {
                if (event.insuranceCompanyAddress.gstin.toString().substring(0,2).equals(selectedGarage?.garageAddress?.gstin.toString().substring(0,2), true)) {
                    setGst(1)
                }else{
                    setGst(0)
                }
            }

        } else if (event is InsuranceBrokerSelectedEvent) {
            // Picking a broker reveals the priority field and labels it with the normal-priority
            // text.
            requireView().findViewById<TextInputLayout>(R.id.tilBroker).editText?.setText(
                event.insuranceBroker.name
            )
            selectedBroker = event.insuranceBroker

            requireView().findViewById<TextInputLayout>(R.id.tilOrderPriority).setVisibility(View.VISIBLE)

            requireView().findViewById<TextInputLayout>(R.id.tilOrderPriority).editText?.setText(getString(R.string.normal_priority))

        } else if (event is ShopAddressSelectedEvent) {
            selectedInsuranceAddress = event.insuranceCompanyAddress
            requireView().findViewById<TextInputLayout>(R.id.tilInsuranceAddress).editText?.setText(
                event.insuranceCompanyAddress.address1
            )


        } else if (event is InsuranceCompanySelectedEvent) {
            // A new company starts a fresh address fetch. Its observer stores the list and
            // auto-selects an address, replacing the earlier company address id.
            requireView().findViewById<TextInputLayout>(R.id.tilInsuranceCompany).editText?.setText(
                event.selectedInsuranceCompany.companyName
            )
            selectedInsuranceCompany = event.selectedInsuranceCompany
            showLoader()
            saveOrderViewModel.getInsuranceCompanyAddress(
                selectedInsuranceCompany?.id, "IOBJ"
            )
        } else if (event is OrderPrioritySelectedEvent) {
            requireView().findViewById<TextInputLayout>(R.id.tilOrderPriority).editText?.setText(
                event.selectedPriority.heading
            )
            // A heading of "Normal" or "NORMAL" gives 0, and any other heading, or a null one,
            // gives 1.
            selectedPriority = if (event.selectedPriority.heading?.equals(
                    "normal",
                    true
                ) == true
            ) 0 else 1

        }
        else if (event is OrderOfSelectedEvent) {
            requireView().findViewById<TextInputLayout>(R.id.tilOrderOf).editText?.setText(
                event.orderOf.heading
            )
            // orderOf decides whether saveOrderDetails sends cr_id and arrival_mode.
            orderOf = event.orderOf.heading
        } else if (event is FleetSelectedEvent) {
            // Only fleet picks from the create-order flow apply. The garage is cleared because the
            // garage picker is scoped to the fleet's location and id.
            if (event.flowType == "CREATE_ORDER") {
                selectedFleet = event.selectedFleet
                requireView().findViewById<TextInputLayout>(R.id.tilFleet).editText?.setText(
                    selectedFleet?.name
                )
                selectedGarage = null
                requireView().findViewById<TextInputLayout>(R.id.tilGarage).editText?.setText("")
            }

        } else if (event is InsuranceTypeSelectedEvent) {
            requireView().findViewById<TextInputLayout>(R.id.tilInsuranceType).editText?.setText(
                event.selectedInsuranceType.heading
            )
            selectedInsuraceType = event.selectedInsuranceType.heading
            // Cashless shows the company, GSTIN and company-address fields and empties them. Other
            // types hide them. The stored company and address id are not changed here.
            if (selectedInsuraceType.equals("Cashless", true)) {
                requireView().findViewById<TextInputLayout>(R.id.tilInsuranceCompany)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<TextInputLayout>(R.id.tilCompanyGSTIN)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<TextInputLayout>(R.id.tilCompanyAddress)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<TextInputLayout>(R.id.tilInsuranceCompany).editText?.setText(
                    ""
                )
                requireView().findViewById<TextInputLayout>(R.id.tilCompanyGSTIN).editText?.setText(
                    ""
                )
                requireView().findViewById<TextInputLayout>(R.id.tilCompanyAddress).editText?.setText(
                    ""
                )
            } else {
                requireView().findViewById<TextInputLayout>(R.id.tilInsuranceCompany)
                    .setVisibility(View.GONE)
                requireView().findViewById<TextInputLayout>(R.id.tilCompanyGSTIN)
                    .setVisibility(View.GONE)
                requireView().findViewById<TextInputLayout>(R.id.tilCompanyAddress)
                    .setVisibility(View.GONE)
            }
        } else if (event is OrderTypeSelectedEvent) {
            orderTypeSelected(event.selectedOrderType.heading)

        } else if (event is LeadItemSelectedEvent) {
            // Only the displayed lead id changes here. The lead_id parameter still comes from
            // leadId or selectedLead.
            requireView().findViewById<TextInputLayout>(R.id.tilLeadId).editText?.setText(
                event.selectedLead.id.toString()
            )
            requireView().findViewById<TextInputLayout>(R.id.tilLeadSource).setVisibility(View.VISIBLE)
            requireView().findViewById<TextInputLayout>(R.id.tilUtmSource).setVisibility(View.VISIBLE)

        } else if (event is OrderStatusSelectedEvent) {
            selectedStatusModel = event.selectedOrderDetails
            requireView().findViewById<TextInputLayout>(R.id.tilOrderStatus).editText
                ?.setText(selectedStatusModel?.status ?: "")
        } else if (event is CrSelectedEvent) {
            selectedCR = event.selectedCR
            requireView().findViewById<TextInputLayout>(R.id.tilCr).editText
                ?.setText(
                    selectedCR?.name?: ""
                )
        } else if (event is GarageSelectedEvent) {
            // A new garage starts a shop-address lookup by its location id, or 0 when it has none.
            // The result arrives in the getAddressByLocationId observer.
            selectedGarage = event.selectedGarage
            requireView().findViewById<TextInputLayout>(R.id.tilGarage).editText?.setText(
                selectedGarage!!.name
            )
            saveOrderViewModel.getAddressByLocationId(selectedGarage!!.locationId?:0)
        }

    }

    /**
     * "general", ignoring case, swaps in the general save-order fragment with the same arguments.
     * Any other type keeps this screen and resets the insurance defaults. These are the Cashless
     * type, visible company and address fields with the GSTIN and shop address emptied, the CR
     * label, and order-of "Cyvirel".
     */
    private fun orderTypeSelected(selectedOrderType: String?) {
        this.selectedOrderType = selectedOrderType
        requireView().findViewById<TextInputLayout>(R.id.tilOrderType).editText?.setText("Insurance")
        if (selectedOrderType.equals("general", ignoreCase = true)) {
            val generalOrderFragment = FragmentFactory.fragment("SAVE_ORDER_FRAGMENT",arguments)
            FragmentTransactionUtil.replaceFragmentUtil(
                activity,
                generalOrderFragment,
                true,
                R.id.createOrderFrame
            )
        } else {
            requireView().findViewById<TextInputLayout>(R.id.tilOrderStatus).editText
                ?.setText(getString(R.string.pickup_completed))
            val isBrokerEmpty = requireView().findViewById<TextInputLayout>(R.id.tilBroker).editText?.text
            // Priority is shown and reset to normal only when the broker field already has text,
            // or when the layout has no EditText.
            if (!(requireView().findViewById<TextInputLayout>(R.id.tilBroker).editText != null && isBrokerEmpty != null && isBrokerEmpty.isEmpty())) {
                requireView().findViewById<TextInputLayout>(R.id.tilOrderPriority).setVisibility(View.VISIBLE)
                requireView().findViewById<TextInputLayout>(R.id.tilOrderPriority).editText
                    ?.setText(getString(R.string.normal_priority))
                selectedPriority = 0
            }
            requireView().findViewById<TextInputLayout>(R.id.tilInsuranceType).editText
                ?.setText(getString(R.string.cashless))
            requireView().findViewById<TextInputLayout>(R.id.tilInsuranceCompany).setVisibility(View.VISIBLE)
            requireView().findViewById<TextInputLayout>(R.id.tilCompanyGSTIN).setVisibility(View.VISIBLE)
            requireView().findViewById<TextInputLayout>(R.id.tilCompanyAddress).setVisibility(View.VISIBLE)
            requireView().findViewById<TextInputLayout>(R.id.tilInsuranceAddress).setVisibility(View.VISIBLE)
            requireView().findViewById<TextInputLayout>(R.id.tilCompanyGSTIN).editText?.setText("")
            requireView().findViewById<TextInputLayout>(R.id.tilInsuranceAddress).editText?.setText("")
            requireView().findViewById<TextInputLayout>(R.id.tilCr).editText?.setText(
                getString(R.string.user_type_gi)
            )
            requireView().findViewById<TextInputLayout>(R.id.tilCr).editText?.setText(
                getString(R.string.user_type_gi)
            )


            // Only the order-of label changes here. The orderOf field itself is not updated.
            requireView().findViewById<TextInputLayout>(R.id.tilOrderOf).editText?.setText(
                "Cyvirel"
            )

        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_new_order_insurance
    }
}
