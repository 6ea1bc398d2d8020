/*
 * Drives the create-order screen. It reads the fleet and an optional leadModel from the launch
 * intent, picks the first step, and then swaps fragments in createOrderFrame as each step reports
 * back through EventBus. One path runs from lead entry through source selection, car details and
 * user details to save order. The business path runs through a car search or a lookup by
 * registration number, optional business order details, and save order. Fields such as mobile,
 * leadId and the car values hold what earlier events carried, so later bundles can include it.
 * Events arrive only between onResume and onPause, and NewOrderCreatedEvent ends the flow by
 * opening the order screen and finishing this activity.
 */
package cyvirel.executive.fragments.views.createorder

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.fragments.viewmodel.CreateOrderViewModel
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.models.createorder.CarUser
import cyvirel.executive.models.createorder.Lead
import cyvirel.executive.models.eventbus.BusinessCarAddEvent
import cyvirel.executive.models.eventbus.BusinessCarSelectedEvent
import cyvirel.executive.models.eventbus.BusinessOrderDetailsAddedEvent
import cyvirel.executive.models.eventbus.CarDetailsEnteredEvent
import cyvirel.executive.models.eventbus.CarUserSelectedEvent
import cyvirel.executive.models.eventbus.FleetSelectedEvent
import cyvirel.executive.models.eventbus.NewLeadAddEvent
import cyvirel.executive.models.eventbus.NewLeadCreatedEvent
import cyvirel.executive.models.eventbus.NewOrderCreatedEvent
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.response.Car
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil

import kotlinx.android.synthetic.main.activity_create_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class CreateOrderActivity : BaseActivity<BaseViewModel>() {

    /**
     * Car, lead and contact values collected from earlier events. CarDetailsEnteredEvent and
     * CarUserSelectedEvent fill them and later bundles read them, so each keeps its last value
     * until another event overwrites it. mobile, carId, carTypeId and userType start as empty
     * strings and the rest as null.
     */
    private var regNo: String? = null
    private var mobile: String? = ""
    private var carBrand: String? = null
    private var carModelName: String? = null
    private var completeCarName: String? = null
    private var odometerReading: String? = null
    private var carId: String? = ""
    private var carTypeId: String? = ""
    private var selectedCar: Car? = null
    private var leadId: String? = null
    private var userType: String? = ""

    /**
     * Resolved lazily through Koin's viewModel delegate. It supplies the shared preferences and
     * the car lookup used in initializeViews.
     */
    override val viewModel: CreateOrderViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onlyOneBackPressToExit(true)
        initializeViews()
    }

    /**
     * selectedLead is set only by NewLeadCreatedEvent. selectedFleet comes from the FLEET extra
     * and is never reassigned afterwards. carUser is stored from CarUserSelectedEvent.
     */
    private var selectedLead: Lead? = null
    private var selectedFleet: FleetDetails? = null
    private var carUser: CarUser? = null

    override fun getLayout() = R.layout.activity_create_order

    /**
     * Registering here and unregistering in onPause means events posted while the activity is not
     * in the foreground are not delivered to onMessageEvent.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Sets the header and adds the first fragment. The header shows retail or business, with the
     * matching colour, based on CommonUtils.isRetailTypeFleet for the launch fleet.
     */
    private fun initializeViews() {
        userType = viewModel.getStringSharedPreference("user_type")
        selectedFleet = intent.getParcelableExtra("FLEET")
        itemSubHeading.text = if (CommonUtils.isRetailTypeFleet(selectedFleet)) getString(R.string.retail) else getString(
            R.string.business
        )
        itemSubHeading.setTextColor(if (CommonUtils.isRetailTypeFleet(selectedFleet)) ContextCompat.getColor(
            this,
            R.color.colorprim500
        ) else
            ContextCompat.getColor(
                this,
                R.color.colortert500
            )
        )

        fleetName.text = selectedFleet?.name

        // Business fleets without an insurance or cash lead start from the business search flow
        if (!CommonUtils.isRetailTypeFleet(selectedFleet) && !selectedLead?.leadType.equals(
                "Insurance"
            ) && !selectedLead?.leadType.equals("Cash")
        ) {
            // Unless an event has already set selectedLead, its leadType is null, so both equals
            // checks return false and this branch depends only on the fleet being non-retail. An
            // insurance cr_type goes straight to the business search fragment.
            if (viewModel.getStringSharedPreference("cr_type") == AppENUM.LoginType.INSURANCE) {
                val bundle = getParamsData()
                bundle.putParcelable("FLEET", selectedFleet)
                FragmentTransactionUtil.addFragmentUtil(
                    this,
                    FragmentFactory.fragment("BUSINESS_ORDER_SEARCH_FRAGMENT", bundle),
                    true, R.id.createOrderFrame
                )
            } else {
                // Otherwise the car is looked up by the registration number in the leadModel
                // extra; if that extra is missing, null is passed. The loader stays visible until
                // the observer receives a state.
                val model = intent.getParcelableExtra<LeadModel>("leadModel")
                materialLoader.visibility = View.VISIBLE
                viewModel.hitCarDataWithRegNo(model?.registrationNo)

                // The loader is hidden for whatever state arrives. On success the car is unwrapped
                // from ServerResponse.data. If data is null or not a ServerResponse, nothing is
                // added. If its data is not a Car, openPlaceOrderFragment receives a null car. On
                // failure the flow falls back to the business search fragment.
                viewModel.getCarData().observe(this,
                    EventObserver
                    {
                        materialLoader.visibility = View.GONE
                        when (it) {
                            is ResultState.Success -> {
                                it.data?.let { serverResponse ->
                                    (serverResponse as? ServerResponse<*>)?.let { baseModel ->
                                        openPlaceOrderFragment(
                                            baseModel.data as? Car, model
                                        )
                                    }
                                }
                            }

                            is ResultState.Failure -> {
                                val bundle = getParamsData()
                                bundle.putParcelable("FLEET", selectedFleet)
                                FragmentTransactionUtil.addFragmentUtil(
                                    this,
                                    FragmentFactory.fragment(
                                        "BUSINESS_ORDER_SEARCH_FRAGMENT",
                                        bundle
                                    ), true, R.id.createOrderFrame
                                )
                            }
                        }
                    })
            }
        } else {
            // Reached for retail fleets, or when selectedLead is an Insurance or Cash lead. Only
            // an addLead extra of 1 from a CR or Cluster CR user, compared ignoring case, starts
            // at the lead search. Everyone else starts at car details.
            if (intent.getIntExtra("addLead", 0) == 1 && (userType.equals(
                    "CR",
                    true
                ) || userType.equals("Cluster CR", true))
            ) {
                FragmentTransactionUtil.addFragmentUtil(
                    this,
                    FragmentFactory.fragment(
                        "LEAD_ORDER_SEARCH_FRAGMENT",
                        getParamsData()
                    ), true, R.id.createOrderFrame
                )
            } else {
                val bundle = getParamsData()
                FragmentTransactionUtil.addFragmentUtil(
                    this,
                    FragmentFactory.fragment("CAR_DETAILS_FRAGMENT", bundle), true,
                    R.id.createOrderFrame
                )
            }
        }
    }

    /**
     * Builds the save-order arguments for a car found by registration number. car?.carTypeId and
     * car?.id are turned into text with toString on a nullable, so a null car stores the text
     * "null" under car_type_id and car_id instead of leaving them out. An Insurance leadType,
     * ignoring case, picks the insurance save fragment; Cash and every other value pick the plain
     * one.
     */
    private fun openPlaceOrderFragment(car: Car?, leadDetails: LeadModel?) {
        val bundle = Bundle()
        bundle.putString("ORDER_OF", intent.getStringExtra("ORDER_OF"))
        bundle.putInt("ORDER_FROM", intent.getIntExtra("ORDER_FROM", 0))
        bundle.putString("type", "business")
        if (intent.hasExtra("leadModel"))
            bundle.putParcelable("leadModel", intent.getParcelableExtra("leadModel"))
        bundle.putParcelable("FLEET", selectedFleet)
        bundle.putParcelable("selected_car", car)
        bundle.putString(
            "car_type_id",
            (car?.carTypeId).toString()
        )
        bundle.putString("car_id", (car?.id).toString())
        if (leadDetails?.leadType.equals("Insurance", true)) {
            FragmentTransactionUtil.addFragmentUtil(
                this,
                FragmentFactory.fragment("SAVE_ORDER_INSURANCE_FRAGMENT", bundle),
                true, R.id.createOrderFrame
            )
        } else {
            FragmentTransactionUtil.addFragmentUtil(
                this,
                FragmentFactory.fragment("SAVE_ORDER_FRAGMENT", bundle), true,
                R.id.createOrderFrame
            )
        }
    }

    /**
     * ORDER_OF is fixed to "cyvirel" here, whereas the other bundles copy it from the launch
     * intent's ORDER_OF extra.
     */
    private fun getParamsData(): Bundle {
        val bundle = Bundle()
        bundle.putString("ORDER_OF", "cyvirel")
        // leadModel is copied only when the launch intent carries it, so receiving fragments must
        // allow it to be absent.
        if (intent.hasExtra("leadModel"))
            bundle.putParcelable("leadModel", intent.getParcelableExtra("leadModel"))
        return bundle
    }

    /**
     * Single subscriber for every BaseEventBusModel; the is checks route each step's event to the
     * next fragment. MAIN thread mode lets the branches touch views and add fragments directly.
     * Each branch adds its fragment to createOrderFrame through FragmentTransactionUtil.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEventBusModel) {
        // The new lead's mobile number is kept for later bundles before source selection is shown.
        if (event is NewLeadAddEvent) {
            mobile = event.mobile
            val bundle = Bundle()
            bundle.putString("mobile", event.mobile)
            FragmentTransactionUtil.addFragmentUtil(
                this,
                FragmentFactory.fragment("SOURCE_SELECT_FRAGMENT", bundle), true,
                R.id.createOrderFrame
            )
        } else if (event is NewLeadCreatedEvent) {
            // leadId, mobile and the lead itself are kept because the car-details and user-details
            // bundles that follow include them.
            leadId = event.lead.leadId
            mobile = event.mobile
            val bundle = Bundle()
            selectedLead = event.lead
            bundle.putParcelable("newLead", event.lead)
            bundle.putString("mobile", event.mobile)
            bundle.putParcelable("FLEET", selectedFleet)
            bundle.putString("ORDER_OF", intent.getStringExtra("ORDER_OF"))
            FragmentTransactionUtil.addFragmentUtil(
                this,
                FragmentFactory.fragment("CAR_DETAILS_FRAGMENT", bundle), true,
                R.id.createOrderFrame
            )
        } else if (event is CarDetailsEnteredEvent) {
            // Every car value is stored here, since CarUserSelectedEvent keeps these values when
            // it carries no car of its own.
            selectedCar = event.selectedCarByRegNo
            odometerReading = event.odometerReading
            completeCarName = event.completeCarName
            regNo = event.regNo
            carBrand = event.brand
            carModelName = event.model
            carId = event.carId
            carTypeId = event.carTypeId

            val bundle = Bundle()
            bundle.putString("car", event.completeCarName)
            bundle.putString("odometer_reading", odometerReading)
            selectedFleet?.let {
                bundle.putLong("fleet_id", it.id)
            }
            bundle.putString("mobile", mobile)
            bundle.putString("lead_id", leadId)
            bundle.putParcelable("SELECTED_CAR", selectedCar)
            bundle.putParcelable("FLEET", selectedFleet)
            bundle.putString("mobile", mobile)
            bundle.putString("reg_no", regNo)

            // With a leadModel, car_type_id comes from its carType id converted to Long and then
            // to text. It is omitted when that id is null, and car_id is not put at all in this
            // case. Without a leadModel, the ids entered with the car are used.
            if (intent.hasExtra("leadModel")) {
                bundle.putParcelable("leadModel", intent.getParcelableExtra("leadModel"))
                if (intent.getParcelableExtra<LeadModel>("leadModel")?.carType?.id != null)
                    bundle.putString(
                        "car_type_id",
                        intent.getParcelableExtra<LeadModel>("leadModel")?.carType?.id?.toLong()
                            .toString()
                    )
            } else {
                bundle.putString("car_type_id", carTypeId)
                bundle.putString("car_id", carId)
            }
            FragmentTransactionUtil.addFragmentUtil(
                this,
                FragmentFactory.fragment("USER_DETAILS_FRAGMENT", bundle), true,
                R.id.createOrderFrame
            )
        } else if (event is CarUserSelectedEvent) {
            // carId starts from the user's car. It and all other car fields are replaced when the
            // event carries a selectedCar; otherwise the values from CarDetailsEnteredEvent stay
            // in place. odometerReading is never set by this event.
            carUser = event.carUser
            carId = event.carUser?.carId
            if (event.selectedCar != null) {
                carBrand = event.selectedCar?.carTbl?.brand?.name
                // Built with a string template, so a missing brand, model or type name appears as
                // the word null, for example "Brand null Sedan".
                completeCarName =
                    "${event.selectedCar?.carTbl?.brand?.name} ${event.selectedCar?.carTbl?.model?.name} ${event.selectedCar?.carTbl?.carType?.name}"
                carModelName = event.selectedCar?.carTbl?.model?.name
                selectedCar = event.selectedCar
                regNo = event.selectedCar?.registrationNo
                carTypeId = event.selectedCar?.carTypeId
                carId = event.selectedCar?.id
            }
            val bundle = Bundle()
            bundle.putString("car_name", completeCarName)
            bundle.putString("odometer_reading", odometerReading)
            bundle.putString("reg_number", regNo)
            selectedFleet?.let {
                bundle.putLong("fleet_id", it.id)
            }
            bundle.putString("car_type_id", carTypeId)
            bundle.putString("name", event.carUser?.name)
            bundle.putString("phone", event.carUser?.mobile)
            bundle.putString("email", event.carUser?.email)
            // The !! throws a NullPointerException if the event has no carUser or its userId is
            // null, so this step requires a user with an id.
            bundle.putLong("user_id", event.carUser?.userId!!)
            bundle.putString("car_brand", carBrand)
            bundle.putString("car_modelname", carModelName)
            bundle.putString("type", "retail")
            bundle.putParcelable("selected_car", selectedCar)
            bundle.putParcelable("FLEET", selectedFleet)
            // This bundle uses lowercase order_from and order_of keys, unlike the ORDER_OF and
            // ORDER_FROM keys in the business bundles.
            bundle.putInt("order_from", intent.getIntExtra("ORDER_FROM", 0))
            bundle.putString("order_of", intent.getStringExtra("ORDER_OF"))
            bundle.putString("lead_id", leadId)
            bundle.putString("car_id", carId)
            if (intent.hasExtra("leadModel")) {
                bundle.putParcelable("leadModel", intent.getParcelableExtra("leadModel"))
                bundle.putString("car_type_id", carTypeId)
            } else {
                bundle.putString("car_type_id", carTypeId)
            }
            val model = intent.getParcelableExtra<LeadModel>("leadModel")
            // Only an Insurance leadType, ignoring case, goes to the insurance save fragment. A
            // Cash lead, or no leadModel at all, uses SAVE_ORDER_FRAGMENT.
            if (model?.leadType.equals("Insurance", true)) {
                FragmentTransactionUtil.addFragmentUtil(
                    this,
                    FragmentFactory.fragment("SAVE_ORDER_INSURANCE_FRAGMENT", bundle),
                    true, R.id.createOrderFrame
                )
            } else {
                FragmentTransactionUtil.addFragmentUtil(
                    this,
                    FragmentFactory.fragment("SAVE_ORDER_FRAGMENT", bundle), true,
                    R.id.createOrderFrame
                )
            }
        } else if (event is FleetSelectedEvent) {
            // Only events from the CREATE_ORDER flow update the header. selectedFleet is not
            // reassigned, so later bundles still carry the fleet from the launch intent.
            if (event.flowType == "CREATE_ORDER") {
                val subheading: String = if (CommonUtils.isRetailTypeFleet(event.selectedFleet)) {
                    getString(R.string.retail)
                } else {
                    getString(R.string.business)
                }
                itemSubHeading.text = subheading
                itemSubHeading.setTextColor(
                    if (CommonUtils.isRetailTypeFleet(event.selectedFleet)) ContextCompat.getColor(
                        this,
                        R.color.colorprim500
                    ) else
                        ContextCompat.getColor(
                            this,
                            R.color.colortert500
                        )
                )
                fleetName.text = event.selectedFleet?.name
            }
        } else if (event is BusinessCarSelectedEvent) {
            val bundle = Bundle()
            // The chosen business car's ids replace any earlier stored values before they are put
            // in the bundle.
            this.selectedCar = event.selectedCar
            this.carTypeId = event.selectedCar?.carTypeId
            this.carId = event.selectedCar?.id
            bundle.putString("ORDER_OF", intent.getStringExtra("ORDER_OF"))
            bundle.putInt("ORDER_FROM", intent.getIntExtra("ORDER_FROM", 0))
            bundle.putString("type", "business")
            if (intent.hasExtra("leadModel"))
                bundle.putParcelable("leadModel", intent.getParcelableExtra("leadModel"))
            bundle.putParcelable("FLEET", selectedFleet)
            bundle.putParcelable("selected_car", selectedCar)
            bundle.putString("car_type_id", carTypeId)
            bundle.putString("car_id", carId)
            if (intent.hasExtra("leadModel"))
                bundle.putParcelable("leadModel", intent.getParcelableExtra("leadModel"))
            val model = intent.getParcelableExtra<LeadModel>("leadModel")
            // Here both Cash and Insurance leads, ignoring case, go to the insurance save
            // fragment. With no leadModel the leadType is null, both checks fail, and
            // SAVE_ORDER_FRAGMENT is used.
            if (!model?.leadType.equals("Cash", true) && !model?.leadType.equals(
                    "Insurance",
                    true
                )
            ) {
                FragmentTransactionUtil.addFragmentUtil(
                    this,
                    FragmentFactory.fragment("SAVE_ORDER_FRAGMENT", bundle), true,
                    R.id.createOrderFrame
                )
            } else {
                FragmentTransactionUtil.addFragmentUtil(
                    this,
                    FragmentFactory.fragment("SAVE_ORDER_INSURANCE_FRAGMENT", bundle),
                    true, R.id.createOrderFrame
                )
            }

        } else if (event is BusinessCarAddEvent) {
            val bundle = Bundle()
            bundle.putParcelable("FLEET", selectedFleet)
            // The registration number from the event is handed to the business order details form.
            bundle.putString("regNo", event.regNo)
            if (intent.hasExtra("leadModel"))
                bundle.putParcelable("leadModel", intent.getParcelableExtra("leadModel"))
            FragmentTransactionUtil.addFragmentUtil(
                this,
                FragmentFactory.fragment(
                    "BUSINESS_ORDER_DETAILS_FRAGMENT",
                    bundle
                ), true, R.id.createOrderFrame
            )

        } else if (event is BusinessOrderDetailsAddedEvent) {
            // Car ids, registration, odometer and driver details all come from the event itself,
            // not from the stored fields.
            val bundle = Bundle()
            bundle.putString("car_type_id", event.carTypeId)
            bundle.putString("car_id", event.carId)
            bundle.putString("type", "business")
            bundle.putString("reg_number", event.regNumber)
            bundle.putString("odometer_reading", event.odometerReading)
            bundle.putString("driver_name", event.driverName)
            if (intent.hasExtra("leadModel"))
                bundle.putParcelable("leadModel", intent.getParcelableExtra("leadModel"))
            bundle.putString("driver_phone", event.driverPhoneNumer)
            bundle.putString("order_of", intent.getStringExtra("ORDER_OF"))
            if (intent.hasExtra("leadModel"))
                bundle.putParcelable("leadModel", intent.getParcelableExtra("leadModel"))
            bundle.putInt("order_from", intent.getIntExtra("ORDER_FROM", 0))
            bundle.putParcelable("FLEET", selectedFleet)
            val model = intent.getParcelableExtra<LeadModel>("leadModel")
            // As in the CarUserSelectedEvent branch, only Insurance picks the insurance fragment;
            // Cash goes to SAVE_ORDER_FRAGMENT.
            if (model?.leadType.equals("Insurance", true)) {
                FragmentTransactionUtil.addFragmentUtil(
                    this,
                    FragmentFactory.fragment("SAVE_ORDER_INSURANCE_FRAGMENT", bundle),
                    true, R.id.createOrderFrame
                )
            } else {
                FragmentTransactionUtil.addFragmentUtil(
                    this,
                    FragmentFactory.fragment(
                        "SAVE_ORDER_FRAGMENT",
                        bundle
                    ), true, R.id.createOrderFrame
                )
            }
        } else if (event is NewOrderCreatedEvent) {
            // This local intent shadows the activity's launch intent inside the branch. finish()
            // removes the create-order screen, so going back from the order screen does not return
            // to it.
            val intent = Intent(this, OrderWrapperActivity::class.java)
            intent.putExtra("order_id", event.newOrder?.orderId)
            intent.putExtra("order_model", event.newOrder)
            intent.putExtra("lead_model", event.leadModel)
            startActivity(intent)
            finish()
        }
    }
}
