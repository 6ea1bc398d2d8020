/*
 * Shows an insurance order for editing and sends the edits back through OrderViewModel.
 * setDataInViews copies the order and lead from the arguments into the form. observeInsuranceCode
 * then asks InsuranceViewModel for a code that fixes whether the order is the garage's or
 * Cyvirel's. Taps open picker dialogs built by FragmentFactory, and the picks return as event-bus
 * events to onMessageEvent, which updates the fields and shared state such as insuranceOrderOf,
 * isIGST and the selected company, broker and variant. An InsuranceOrderStatusEvent triggers
 * saveOrderDetails, and the observer set up in onFragmentViewHolderCreated passes the result to
 * OrderWrapperActivity.
 */
package cyvirel.executive.fragments.views.orders

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.core.content.ContextCompat

import com.google.gson.Gson

import cyvirel.executive.R
import cyvirel.executive.api.response.SellerAddressModel
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.InsuranceViewModel
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.models.eventbus.CarTypeSelectionEvent
import cyvirel.executive.models.eventbus.CarVariantEvent
import cyvirel.executive.models.eventbus.CrSelectedEvent
import cyvirel.executive.models.eventbus.FleetEvent
import cyvirel.executive.models.eventbus.FleetSelectedEvent
import cyvirel.executive.models.eventbus.GarageEvent
import cyvirel.executive.models.eventbus.GarageSelectedEvent
import cyvirel.executive.models.eventbus.CyvirelAddressEvent
import cyvirel.executive.models.eventbus.InsuranceBrokerSelectedEvent
import cyvirel.executive.models.eventbus.InsuranceCompanyAddressEvent
import cyvirel.executive.models.eventbus.InsuranceCompanySelectedEvent
import cyvirel.executive.models.eventbus.InsuranceOrderStatusEvent
import cyvirel.executive.models.eventbus.InsuranceTypeSelectedEvent
import cyvirel.executive.models.eventbus.OrderPrioritySelectedEvent
import cyvirel.executive.models.eventbus.ShopAddressSelectedEvent
import cyvirel.executive.models.eventbus.TimeEvent
import cyvirel.executive.models.home.response.CarVariant
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.orderstatus.OrderStatusType
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_order_details_insurance.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Status ids. setDataInViews checks statusId against the same three values, 1200, 1350 and 1400,
 * written there as literals, and disables the garage field for any of them.
 */
const val STATUS_READY_FOR_DELIVERY = 1200

const val STATUS_DELIVERED = 1350

const val STATUS_COMPLETE = 1400

const val STATUS_DELIVERED_RETAIL =60

/**
 * The fragment is its own View.OnClickListener, so every field registered in onViewCreated is
 * dispatched through the single when in onClick.
 */
class OrderDetailsInsuranceFragment : BaseFragment(), View.OnClickListener {
    /**
     * Both view models come from Koin's sharedViewModel, so they are scoped to the host activity
     * and shared with any other fragment there that asks for the same type.
     */
    private val insuranceViewModel: InsuranceViewModel by sharedViewModel()
    private val orderViewModel: OrderViewModel by sharedViewModel()
    /**
     * Order from the "order_model" argument. Several handlers write into it before anything is
     * saved: isIgst in setDataInViews, garageId on a GarageEvent, the insurance company id on a
     * company pick, and the delivery and pick dates after a successful update.
     */
    private var jobCardOrderModel: OrderModel? = null
    private var leadModel : LeadModel? = null
    /**
     * fleetId and fleetType start from the order's fleet and are replaced by a FleetEvent or
     * FleetSelectedEvent. saveOrderDetails sends them as fleet_id and fleet_type.
     */
    private var fleetId: String? = ""
    private var fleetType: String? = ""
    private var fleetLocation: String? = ""
    /**
     * Sent as car_type_id. It starts as the id of the car's carTbl and is replaced by a
     * CarTypeSelectionEvent.
     */
    private var selectedCarTypeId: String? = ""
    private var selectedCarId: String? = ""
    /**
     * Company, variant and broker picks are sent by id on save only when set, and the company only
     * for Cashless orders. A null variant also stops validation for Cyvirel orders.
     */
    private var selectedInsuranceCompany: InsuranceCompany? = null
    private var selectedCarVariant: CarVariant? = null
    private var selectedBroker: InsuranceBroker? = null
    /**
     * Set by InsuranceOrderStatusEvent just before saveOrderDetails runs. While it is null,
     * status_id is left out of the map.
     */
    private var selectedInsuranceOrderStatus: OrderStatusType? = null
    /**
     * 0 means normal and 1 means express; the value is sent as order_priority. It stays 0 unless
     * the order's priority is "1" or a priority other than "normal" is picked.
     */
    private var selectedPriority: Int? = 0
    /**
     * Picked through ShopAddressSelectedEvent. Its id is sent as seller_address_id, or 0 when
     * nothing was picked.
     */
    private var selectedInsuranceAddress: InsuranceCompanyAddress? = null
    /**
     * Spinner entries, filled by initPolicyTypeAdapter and initDamageTypeAdapter with a
     * placeholder at index 0. setDataInViews scans them to select the saved value, and a position
     * of 0 means nothing was chosen.
     */
    private var policyTypeList = ArrayList<String>()
    private var damageTypeList = ArrayList<String>()
    /**
     * Holds "Garage", "Cyvirel" or, briefly, the code string received from getInsuranceOrderCode.
     * It is pushed to the activity on each change through setInsuranceOrderOf and sent as
     * insurance_order_of.
     */
    var insuranceOrderOf = "Garage"
    /**
     * 0 for no choice, 1 for pickup and 2 for walk-in. Only setArrivalMode changes it, and it is
     * sent as arrival_mode.
     */
    private var arrivalModeSet = 0
    /**
     * Sent as is_igst: 1 when IGST is selected and 0 for GST. It stays -1 while the order has no
     * isIgst and setGst has not run.
     */
    private var isIGST: Int = -1
    /**
     * Garage GSTIN from the last GarageEvent. When an InsuranceCompanyAddressEvent compares state
     * codes, it prefers this value over the order's garage GSTIN.
     */
    private var updatedGarageGSTIN: String = ""
    /**
     * Read from the "user_type" shared preference. "Operation/Garage" disables both order-of
     * switches and is one input to whether the lead and UTM source fields are shown.
     */
    private var userType: String? = null
    /**
     * Becomes true once a manufacture year is known, either matched from the order in initAdapter
     * or picked at a non-zero spinner position. year_of_mfg is sent only when it is true.
     */
    private var selected: Boolean = false
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_order_details_insurance
    }
    /**
     * Reads the order and lead from the arguments, fills the form, starts the insurance-code
     * request and observes the result of saving. setDataInViews must run before
     * observeInsuranceCode, because the request reads the company and garage ids from the same
     * model.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        arguments?.let { args ->
            jobCardOrderModel = args.getParcelable("order_model")
            leadModel = args.getParcelable("lead_model")
        } ?: run {
            // Without arguments the back stack is popped. The rest of the method still runs, with
            // jobCardOrderModel left null.
            activity?.supportFragmentManager?.popBackStack()
        }
        // Read before setDataInViews, because that method uses userType to lock the order-of
        // switches.
        userType = orderViewModel.getStringSharedPreference("user_type")
        setDataInViews()
        observeInsuranceCode()

        // Receives the result of the updateDeliveredOrder call made by saveOrderDetails. The
        // loader shown there is hidden for success and failure alike.
        orderViewModel.updateDeliveredOrderStatus().observe(this, EventObserver{
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        val orderModel = data as? OrderModel
                        CommonUtils.showToast(activity,getString(R.string.text_order_updated))
                        // Only the delivery and pick dates are copied from the response into the
                        // held order before it is handed to the activity; other server-side
                        // changes are not merged here.
                        jobCardOrderModel?.deliveryDate = orderModel?.deliveryDate
                        jobCardOrderModel?.pickDate = orderModel?.pickDate
                        (activity as OrderWrapperActivity).updateOrderData(jobCardOrderModel)
                        // The activity's insurance status is updated only when the response
                        // carries a statusId.
                        orderModel?.statusId?.let { statusId ->
                            (activity as OrderWrapperActivity).setInsuranceStatus(statusId)
                        }
                    }
                }
                is ResultState.Failure -> CommonUtils.showToast(requireActivity(), it.errorMessage)
            }
        })

    }

    /**
     * Hides the loader when the view goes away, so it does not stay on screen for a request still
     * in flight.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideLoader()
    }

    /**
     * Registers this fragment as the click listener for every tappable field; the handling is in
     * onClick.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        edtGarage.setOnClickListener(this)
        edtCr.setOnClickListener(this)
        edtCarVariant.setOnClickListener(this)
        edtCarBrand.setOnClickListener(this)
        edtPickupDate.setOnClickListener(this)
        edtPickupTime.setOnClickListener(this)
        pickupSwitch.setOnClickListener(this)
        walkinSwitch.setOnClickListener(this)
        edtInsuranceCompany.setOnClickListener(this)
        edtCompanyGSTIN.setOnClickListener(this)
        edtBroker.setOnClickListener(this)
        edtInsuraceType.setOnClickListener(this)
        edtPartsOrderedETD.setOnClickListener(this)
        edtOrderPriority.setOnClickListener(this)
        garageSwitch.setOnClickListener(this)
        goMechSwitch.setOnClickListener(this)
        edtFleet.setOnClickListener(this)
        edtInsuranceAddress.setOnClickListener(this)
        edtCompanyAddress.setOnClickListener(this)
    }
    /**
     * Copies the held order into the form. The three spinners are set up first because the policy
     * and damage matching further down needs their lists filled. Most fields are filled only when
     * the matching part of the order is non-null and otherwise keep their layout defaults.
     */
    private fun setDataInViews(){
        tilFleet.visibility = View.VISIBLE
        initAdapter()
        initPolicyTypeAdapter()
        initDamageTypeAdapter()
        edtInsuranceCompany.setText(jobCardOrderModel?.insuranceCompany?.companyName)
        edtInsuranceCompany.setTag(R.id.insuranceCompanyId, jobCardOrderModel?.insuranceCompany?.id)
        // When isIgst equals the TAX_GST string, the IGST switch is highlighted and both isIgst
        // and isIGST become 1. Any other non-null value highlights GST and sets them to 0. A null
        // isIgst leaves isIGST at -1.
        jobCardOrderModel?.isIgst?.let { isIgst ->
            if (isIgst == getString(R.string.TAX_GST)) {
                val selectedSwitch = requireView().findViewById<AppCompatTextView>(R.id.igstSwitch)
                val unSelectedSwitch = requireView().findViewById<AppCompatTextView>(R.id.gstSwitch)
                bgChange(selectedSwitch, unSelectedSwitch)
                jobCardOrderModel?.isIgst = "1"
                isIGST = 1
            } else {
                val selectedSwitch = requireView().findViewById<AppCompatTextView>(R.id.gstSwitch)
                val unSelectedSwitch = requireView().findViewById<AppCompatTextView>(R.id.igstSwitch)
                bgChange(selectedSwitch, unSelectedSwitch)
                jobCardOrderModel?.isIgst = "0"
                isIGST = 0
            }
        }
        // Fleet name, id and type come from fleetlList here. The insurance branch below may
        // overwrite fleetType from getFleetName.
        edtFleet.setText(jobCardOrderModel?.fleetlList?.name ?: "")

        fleetId = jobCardOrderModel?.fleetlList?.id
        fleetType = jobCardOrderModel?.fleetlList?.fleetType
        edtGarage.setText(jobCardOrderModel?.garage?.name ?: "")
        edtGarage.setTag(R.id.garageId, jobCardOrderModel?.garage?.id)
        edtCr.setText(jobCardOrderModel?.cr?.name ?: "")
        edtCr.setTag(R.id.customerRepresentative, jobCardOrderModel?.cr?.id )
        // LinkMovementMethod makes links in the CR text tappable. The CrSelectedEvent handler sets
        // it again after replacing the text.
        edtCr.movementMethod = LinkMovementMethod.getInstance()
        edtOrderType.setText(getString(R.string.insurance_order_type_placeholder))
        // The garage cannot be changed once the status is 1200, 1350 or 1400. Any other status
        // enables the field, and a null status leaves it untouched.
        if (jobCardOrderModel != null){
            jobCardOrderModel?.statusId?.let {
                edtGarage.setEnabled((it != 1200) && (it != 1400) && (it != 1350))
            }
        }

        // The toggle is checked only when isGarageVisible is exactly 1. Its state is sent back as
        // is_garage_visible.
        requireView().findViewById<AppCompatToggleButton>(R.id.showGarageAddressToggle).setChecked(jobCardOrderModel?.isGarageVisible == 1)

        // The comparison ignores case: "garage" in any case shows Garage, and every other value
        // shows Cyvirel.
        jobCardOrderModel?.orderOf?.let {
            if (it.equals("Garage",true)){
                edtOrderOf.setText("Garage")
            }else{
                edtOrderOf.setText("Cyvirel")
            }
        }

        jobCardOrderModel?.leadId?.let { edtLeadId.setText(it) }
        jobCardOrderModel?.altMobile?.let { edtAltMobile.setText(it) }
        edtLeadSource.setText(jobCardOrderModel?.lead?.source?.sourceName)
        // The rest of this block runs only for insurance orders. The car section after it runs for
        // any order that has a car.
        jobCardOrderModel?.orderType?.let { orderType ->
            if (orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                selectedInsuranceCompany = jobCardOrderModel?.insuranceCompany
                // A getFleetName type of "1" shows the GST lead wrapper. This branch also replaces
                // the fleetType that will be sent on save.
                jobCardOrderModel?.getFleetName?.fleetType?.let{fleetType ->
                    this.fleetType = fleetType
                    if(fleetType.toInt()==1)
                        gstLeadWrapper.visibility = View.VISIBLE
                    }
                // Maps the saved value onto the switches: "Garage" in any case gives flag 2 and
                // anything else gives flag 1. setInsuranceOrderOf also pushes the value to the
                // activity.
                jobCardOrderModel?.insuranceOrderOf?.let { insuranceOrderOf ->
                    if (insuranceOrderOf.equals("Garage",true)) {
                        setInsuranceOrderOf(2)
                    } else {
                        setInsuranceOrderOf(1)
                    }
                }
                jobCardOrderModel?.timeSlot?.let {timeSlot->
                    edtPickupTime.setText(timeSlot)
                }

                // Only recolours the switches from the lead code. Unlike setInsuranceOrderOf, it
                // does not change insuranceOrderOf.
                leadModel?.leadCode?.let {leadCode->
                    if (leadCode.equals(getString(R.string.cyvirel),true)){
                        bgChange(goMechSwitch, garageSwitch)
                    }
                    else{
                        bgChange(garageSwitch, goMechSwitch)
                    }
                }

                // These users cannot switch the order between garage and Cyvirel.
                if(userType.equals("Operation/Garage",true)) {
                    goMechSwitch.setEnabled(false)
                    garageSwitch.setEnabled(false)
                }

                // 0 is non-cashless and hides the company fields. 1 is cashless and shows them,
                // filled from the order. Any other number leaves them as laid out, and toInt
                // throws if the type is not numeric.
                jobCardOrderModel?.surveyorDetail?.insuranceOrderType?.let { type ->
                    when (type.toInt()) {
                        0 -> {
                            edtInsuraceType.setText(getString(R.string.non_cashless))
                            tilInsuranceCompany.visibility = View.GONE
                            tilCompanyGSTIN.visibility = View.GONE
                            tilCompanyAddress.visibility = View.GONE
                        }
                        1 -> {
                            edtInsuraceType.setText(getString(R.string.cashless))
                            tilInsuranceCompany.visibility = View.VISIBLE
                            tilCompanyGSTIN.visibility = View.VISIBLE
                            tilCompanyAddress.visibility = View.VISIBLE
                            edtInsuranceCompany.setText(jobCardOrderModel?.insuranceCompany?.companyName ?: "")
                            selectedInsuranceCompany = jobCardOrderModel?.insuranceCompany
                            jobCardOrderModel?.insuranceCompanyAddress?.let {
                                edtCompanyAddress.setText("${it.address1}, ${it.address2}, ${it.city}, ${it.state}")
                                edtCompanyAddress.setTag(R.id.insuranceCompanyId, it.id)
                                edtCompanyGSTIN.setText(it.gstin ?: "")
                            }
                            // The address id tag falls back to an empty string when the order has
                            // no company address.
                            var tagValue = jobCardOrderModel?.insuranceCompanyAddress?.id
                            tagValue = if (!tagValue.isNullOrEmpty()) tagValue else ""
                            edtInsuranceAddress.setTag(R.id.insuranceCompanyAddressId, tagValue)
                        }
                    }
                }
                // Only the string "1" counts as express. Any other value, null included, shows
                // normal and leaves selectedPriority at 0.
                val priority = jobCardOrderModel?.surveyorDetail?.orderPriority
                if (priority == "1") {
                    edtOrderPriority.setText(getString(R.string.express_priority))
                    selectedPriority = 1
                } else {
                    edtOrderPriority.setText(getString(R.string.normal_priority))
                }
                edtCarVariant.setText("${jobCardOrderModel?.car?.carVariant?.name} ${jobCardOrderModel?.car?.carVariant?.variant} ${jobCardOrderModel?.car?.carVariant?.fuelType} ${jobCardOrderModel?.car?.carVariant?.yoms}-${jobCardOrderModel?.car?.carVariant?.yome}")
                selectedCarVariant = jobCardOrderModel?.car?.carVariant
                // A claim number of "none", in any case, is treated as empty and not shown. The
                // same rule is applied again inside the surveyor block below.
                if (!jobCardOrderModel?.surveyorDetail?.claimNo.equals("none", true))
                    edtClaimNo.setText(jobCardOrderModel?.surveyorDetail?.claimNo ?: "")
                edtPartsOrderedETD.setText(jobCardOrderModel?.surveyorDetail?.partsOrderedEtd ?: "")

                // Selects the spinner row whose text matches the saved policy type, ignoring case.
                // With no match the placeholder at 0 stays selected. Damage type below works the
                // same way.
                policyTypeList.forEachIndexed { index, value ->
                    if (value.equals(jobCardOrderModel?.surveyorDetail?.policyType, true)) {
                        spinnerPolicyType.setSelection(index)
                    }
                }
                damageTypeList.forEachIndexed { index, value ->
                    if (value.equals(jobCardOrderModel?.surveyorDetail?.damageType, true)) {
                        spinnerDamageType.setSelection(index)
                    }
                }
                // A broker on the surveyor record also reveals the priority field and becomes
                // selectedBroker.
                jobCardOrderModel?.surveyorDetail?.let { surveyorDetail ->
                    surveyorDetail.brokerDetail?.let {
                        edtBroker.setText(it.name ?: "")
                        tilOrderPriority.visibility = View.VISIBLE
                        selectedBroker = it
                    }
                    // The insurance address field shows the order's plain address text, and
                    // Cyvirel validation requires it to be non-empty.
                    edtInsuranceAddress.setText(jobCardOrderModel?.address ?: "")
                    edtPolicyNo.setText(surveyorDetail.policyNo ?: "")
                    edtSurveyorName.setText(surveyorDetail.surveyorName ?: "")
                    edtSurveyorEmail.setText(surveyorDetail.surveyorEmail ?: "")
                    edtSurveyorPhone.setText(surveyorDetail.surveyorPhone ?: "")
                    if (!surveyorDetail.claimNo.equals("none", true))
                        edtClaimNo.setText(surveyorDetail.claimNo ?: "")

                    // Sets the order-of text again, this time from string resources.
                    if (jobCardOrderModel?.orderOf.equals("Garage", true))
                        edtOrderOf.setText(getString(R.string.garage))
                    else
                        edtOrderOf.setText(getString(R.string.cyvirel))
                }
            }
        }
        // Runs for any order type that has a car. The car and car-type ids are turned into text by
        // string templates.
        jobCardOrderModel?.car?.let { car ->
            edtRegNo.setText(car.registrationNo ?: "")
            // A null arrival mode counts as 0, which selects neither pickup nor walk-in.
            setArrivalMode(jobCardOrderModel?.arrivalMode ?: 0)
            edtOdometerReading.setText(jobCardOrderModel?.odometerReading ?: "")
            this.selectedCarId = "${car.id}"
            this.selectedCarTypeId = "${car.carTbl?.id}"

            tilCarBrand.editText?.setText("${car.carTbl?.brand?.name} ${car.carTbl?.model?.name} ${car.carTbl?.carType?.name}")
            jobCardOrderModel?.pickDate?.let { pickupDate ->
                edtPickupDate.setText(CommonUtils.getFormattedDate("yyyy-MM-dd", "yyyy-MM-dd", pickupDate))
            }
            edtName.setText(jobCardOrderModel?.name ?: "")
            edtPhone.setText(jobCardOrderModel?.phone ?: "")
            edtEmail.setText(jobCardOrderModel?.email ?: "")
            // Lead and UTM source are shown for fleet type "1". For Operation/Garage users with
            // type "1", the first branch is skipped, but the fields are still shown whenever
            // fleetlList is set. They are hidden when fleetlList is null or the type differs.
            jobCardOrderModel?.getFleetName?.fleetType?.let {
                if (it == "1" && !userType.equals("Operation/Garage", true)) {
                    tilLeadSource.visibility = View.VISIBLE
                    tilUtmSource.visibility = View.VISIBLE
                    gstLeadWrapper.visibility = View.VISIBLE
                } else if (jobCardOrderModel?.fleetlList == null) {
                    tilLeadSource.visibility = View.GONE
                    tilUtmSource.visibility = View.GONE
                } else {
                    var showTransporterDetails = false
                    if (jobCardOrderModel?.getFleetName != null && jobCardOrderModel?.getFleetName?.fleetType != null) {
                        showTransporterDetails = jobCardOrderModel?.getFleetName?.fleetType == "1"
                    }
                    if (showTransporterDetails) {
                        tilLeadSource.visibility = View.VISIBLE
                        tilUtmSource.visibility = View.VISIBLE
                        gstLeadWrapper.visibility = View.VISIBLE
                    } else {
                        tilLeadSource.visibility = View.GONE
                        tilUtmSource.visibility = View.GONE
                    }
                }
            }
        }
    }
    /**
     * Fills the manufacture-year spinner with a placeholder followed by every year from 1999 up to
     * the current calendar year. It selects the order's year when that year is in range; a year
     * outside the range, or no year, leaves the placeholder selected.
     */
    private fun initAdapter() {
        val years = ArrayList<String>()
        val thisYear = Calendar.getInstance()[Calendar.YEAR]
        years.add("Year of MFG")
        for (i in 1999..thisYear) {
            years.add(i.toString())
            // equals on a nullable String compares text, so a null year never matches.
            if(jobCardOrderModel?.car?.yearofMfg.equals(i.toString())){
                selected = true
            }
        }
        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, years)
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spinner.adapter = adapter
        if(selected) spinner.setSelection(years.indexOf(jobCardOrderModel?.car?.yearofMfg))
        // Any non-zero position marks a year as chosen. The selected row is then drawn in the dark
        // text colour, and failures such as no selected view yet are ignored.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            @SuppressLint("ResourceAsColor")
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if(p2 != 0) selected = true
                try {
                    (requireView().findViewById<AppCompatSpinner>(R.id.spinner).selectedView as TextView).setTextColor(ContextCompat.getColor(activity!!,R.color.blacktextA2))
                }catch (ex: Exception){
                    // Ignored
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
                // Not in use
            }
        }
    }
    /**
     * The policy types are fixed in code, with index 0 as the placeholder. saveOrderDetails sends
     * the text of any other position as policy_type, and Cyvirel validation rejects position 0.
     */
    private fun initPolicyTypeAdapter() {
        policyTypeList.add("Select Policy Type")
        policyTypeList.add("Comprehensive")
        policyTypeList.add("0 Dep")
        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, policyTypeList)
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spinnerPolicyType.adapter = adapter
        spinnerPolicyType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            @SuppressLint("ResourceAsColor")
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                try {
                    (requireView().findViewById<AppCompatSpinner>(R.id.spinnerPolicyType).selectedView as TextView).setTextColor(ContextCompat.getColor(activity!!,R.color.blacktextA2))
                }catch (ex: Exception){
                    // Ignored
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
                // Not in use
            }
        }
    }
    /**
     * Set up the same way as the policy spinner. damage_type is sent only for a non-zero position
     * and is not validated.
     */
    private fun initDamageTypeAdapter() {
        damageTypeList.add("Select Damage Type")
        damageTypeList.add("BodyShop")
        damageTypeList.add("Total Loss")
        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, damageTypeList)
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spinnerDamageType.adapter = adapter
        spinnerDamageType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            @SuppressLint("ResourceAsColor")
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                try {
                    (requireView().findViewById<AppCompatSpinner>(R.id.spinnerDamageType).selectedView as TextView).setTextColor(ContextCompat.getColor(activity!!,R.color.blacktextA2))
                }catch (ex: Exception){
                    // Ignored
                }
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {
                //not in use
            }
        }
    }
    /**
     * Most branches open a picker dialog from FragmentFactory, keyed by FRAGMENT_TYPE. Nothing is
     * read back here; the choices arrive later through onMessageEvent. Pickup date, pickup time
     * and parts ETD use date and time pickers that write into the field directly.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.edtCarBrand -> {
                val bundle = Bundle().apply {
                    putString(
                        "FRAGMENT_TYPE",
                        "FRAGMENT_CAR_DETAILS"
                    )
                }
                FragmentFactory.fragment(
                    "COMMON_FILTER_FRAGMENT",
                    bundle
                )?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            R.id.edtCarVariant -> {
                val bundle = Bundle().apply {
                    putString(
                        "FRAGMENT_TYPE",
                        "FRAGMENT_CAR_VARIANT"
                    )
                }
                FragmentFactory.fragment(
                    "COMMON_FILTER_FRAGMENT",
                    bundle
                )?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            // The date helper receives the field and the activity through weak references.
            R.id.edtPickupDate -> CommonUtils.showOnlyTodayDateData(
                WeakReference(edtPickupDate),
                WeakReference(activity)
            )
            // The arrival switches call setArrivalMode directly, with 1 for pickup and 2 for
            // walk-in.
            R.id.pickupSwitch -> setArrivalMode(1)
            R.id.walkinSwitch -> setArrivalMode(2)
            // FLOW_TYPE "ORDER_DETAILS" is the value the FleetSelectedEvent handler checks before
            // it accepts a fleet.
            R.id.edtFleet ->{
                activity?.supportFragmentManager
                val bundle = Bundle().apply {
                    putBoolean("fleet_update", true)
                    putBoolean("FLEET_LIST", false)
                    putString("FLOW_TYPE", "ORDER_DETAILS")
                    putString("FRAGMENT_TYPE", "FRAGMENT_FLEET_LIST")
                }
                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                    ?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            R.id.edtInsuranceCompany -> {
                val bundle = Bundle().apply {
                    putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_INSURANCE_COMPANY")
                }
                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                    ?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            R.id.edtBroker -> {
                val bundle = Bundle().apply {
                    putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_INSURANCE_BROKER")
                }
                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                    ?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            R.id.edtInsuraceType -> {
                val bundle = Bundle().apply {
                    putString("FRAGMENT_TYPE","FRAGMENT_SAVE_ORDER_INSURANCE_TYPE")
                }
                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT",bundle)
                    ?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            // The "add_garage" direction is the value the GarageEvent handler checks before it
            // accepts a garage.
            R.id.edtGarage -> {
                val bundle = Bundle().apply {
                    putString("direction", "add_garage")
                    putBoolean("GARAGE_LIST    ", false)
                }
                FragmentFactory.fragment("GARAGE_LIST", bundle)
                    ?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            // type is 1 for insurance orders and 0 otherwise; a null orderType counts as 0.
            R.id.edtCr -> {
                val bundle = Bundle().apply {
                    putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_CR")
                    putInt("type", if (jobCardOrderModel?.orderType ?: 0 == AppENUM.OrderTypeENUM.INSURANCE) 1 else 0)
                }
                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                    ?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            R.id.edtDeliveryTime -> {
                val bundle = Bundle().apply {
                    putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_TIME")
                    putString("TIME_TYPE_SELECTION", "delivery_time")
                }
                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                    ?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            // The dialog opens at the current time in 12-hour display. The chosen time is
            // formatted as HH:mm in the default locale, shown, and stored in the pickTime tag,
            // which is the only source of time_slot on save. A time loaded from the order is shown
            // but not resent.
            R.id.edtPickupTime -> {
                val calenderTime = Calendar.getInstance()
                val timePickerDialogListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minutes ->
                    calenderTime[Calendar.HOUR_OF_DAY] = hourOfDay
                    calenderTime[Calendar.MINUTE] = minutes
                    val pickTime = SimpleDateFormat(
                        "HH:mm",
                        Locale.getDefault()
                    ).format(calenderTime.time)
                    edtPickupTime.setText(pickTime)
                    edtPickupTime.setTag(R.id.pickTime, pickTime)
                }
                val currentHour = calenderTime[Calendar.HOUR_OF_DAY]
                val currentMinute = calenderTime[Calendar.MINUTE]
                TimePickerDialog(
                    context, timePickerDialogListener, currentHour,
                    currentMinute, false
                ).show()
            }
            // Once an address list has arrived through setAddressObserver, the picker gets it as
            // JSON. Before that, it gets only the selected company's id, if there is one.
            R.id.edtCompanyAddress -> {
                val bundle = Bundle()
                if (insuranceCompanyAddressesList != null) {
                    bundle.putString(
                        "FRAGMENT_TYPE",
                        "FRAGMENT_SAVE_ORDER_COMPANY_ADDRESS"
                    )
                    bundle.putString("addresses", Gson().toJson(insuranceCompanyAddressesList))
                } else {
                    if (selectedInsuranceCompany != null) {
                        bundle.putLong(
                            "insuranceCompanyId",
                            selectedInsuranceCompany!!.id
                        )
                    }
                    bundle.putString(
                        "FRAGMENT_TYPE",
                        "FRAGMENT_SAVE_ORDER_COMPANY_ADDRESS"
                    )
                }
                FragmentFactory.fragment(
                    "COMMON_FILTER_FRAGMENT",
                    bundle
                )?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            // Manual choice of order-of: flag 2 for Garage and flag 1 for Cyvirel. Both are pushed
            // to the activity.
            R.id.garageSwitch-> setInsuranceOrderOf(2)
            R.id.goMechSwitch-> setInsuranceOrderOf(1)
            R.id.edtInsuranceAddress-> {
                val bundleAddress = Bundle().apply {
                    putString(
                        "FRAGMENT_TYPE",
                        "FRAGMENT_SAVE_ORDER_INSURANCE_ADDRESS"
                    )
                }
                FragmentFactory.fragment(
                    "COMMON_FILTER_FRAGMENT",
                    bundleAddress
                )?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            R.id.edtOrderPriority -> {
                val bundleType = Bundle().apply {
                    putString(
                        "FRAGMENT_TYPE",
                        "FRAGMENT_SAVE_ORDER_PRIORITY"
                    )
                }
                FragmentFactory.fragment(
                    "COMMON_FILTER_FRAGMENT",
                    bundleType
                )?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            // Parts ETD uses a date picker tagged PARTS_ORDERD_DATE_PICKER that writes straight
            // into the field.
            R.id.edtPartsOrderedETD->{
                CommonUtils.showDatePickerWithButton("PARTS_ORDERD_DATE_PICKER",WeakReference(edtPartsOrderedETD),WeakReference(activity))
            }
        }
    }
    /**
     * Registers the observer for the insurance-order code, then asks for the code of the order's
     * company and garage. Later requests from a garage or company pick reuse this same observer.
     * String templates turn a missing id into the text null.
     */
    private fun observeInsuranceCode() {
        insuranceViewModel.insuranceOrderCodeLiveData.observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // Nothing is done when the order is null or the response has no data.
                    jobCardOrderModel?.let { jobCardOrderModel->
                        it.data?.let { data ->
                            val insuranceOrderOf = (data as? LeadModel)?.code
                            if (!insuranceOrderOf.isNullOrEmpty()) {
                                this@OrderDetailsInsuranceFragment.insuranceOrderOf = insuranceOrderOf
                                // The code is pushed to the activity before setInsuranceOrderOf
                                // runs. setInsuranceOrderOf then overwrites insuranceOrderOf with
                                // "Garage" or "Cyvirel" and pushes that value again, so the
                                // activity ends up holding the normalised value.
                                sendInsuranceCodeToActivity()
                                if (activity is OrderWrapperActivity)
                                    (activity as OrderWrapperActivity).insertInsCode()
                                // A code of "Garage" in any case selects Garage and locks the
                                // Cyvirel switch. Any other non-empty code selects Cyvirel and
                                // locks the Garage switch. The other switch is not re-enabled
                                // here.
                                if (insuranceOrderOf.equals("Garage", true)) {
                                    setInsuranceOrderOf(2)
                                    goMechSwitch.isEnabled = false
                                    goMechSwitch.isClickable = false
                                } else {
                                    setInsuranceOrderOf(1)
                                    garageSwitch.isEnabled = false
                                    garageSwitch.isClickable = false
                                }
                            } else {
                                // Without a code, the switches follow isCodeFreezed: frozen orders
                                // stay locked and other orders become editable.
                                if (jobCardOrderModel.isCodeFreezed) enableDisable(false) else enableDisable(true)
                            }
                        }
                    }
                }
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage, true)
            }
        })
        insuranceViewModel.getInsuranceOrderCode("${jobCardOrderModel?.insuranceCompany?.id}", "${jobCardOrderModel?.garageId}")
    }
    /**
     * Sets both enabled and clickable on both switches, so true unlocks the choice and false locks
     * it.
     */
    private fun enableDisable(flag : Boolean){
        goMechSwitch.isEnabled = flag
        goMechSwitch.isClickable = flag
        garageSwitch.isEnabled = flag
        garageSwitch.isClickable = flag
    }
    /**
     * Does nothing unless the host is an OrderWrapperActivity.
     */
    private fun sendInsuranceCodeToActivity(){
        if (activity is OrderWrapperActivity)
            (activity as OrderWrapperActivity).insertInsCode(insuranceOrderOf)
    }
    /**
     * Addresses of the selected company from the last successful request. It is null until then,
     * and once set, onClick passes it to the address picker.
     */
    private var insuranceCompanyAddressesList: List<SellerAddressModel>? = null
    /**
     * Picks a default company address from the response. The first address whose GSTIN starts with
     * the same two characters as the garage's GSTIN wins and selects GST; with no match, the first
     * address is used and IGST is selected. For example, with a garage GSTIN starting 27 and
     * addresses starting 29 and 27, the second address is chosen. An empty list changes nothing.
     */
    private fun setAddressObserver() {
        insuranceViewModel.addressListStatus.observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        insuranceCompanyAddressesList = data as? List<SellerAddressModel>
                        if (insuranceCompanyAddressesList != null && !insuranceCompanyAddressesList?.isEmpty()!!) {
                            var gstAvailable = false
                            // Prefer an address registered in the same state as the garage
                            for (sellerAddressModel in insuranceCompanyAddressesList!!) {
                                // Skips addresses without a GSTIN, and skips every address when
                                // the order's garage has no seller address or GSTIN.
                                // updatedGarageGSTIN from a later garage pick is not consulted
                                // here.
                                if (sellerAddressModel.gstin.isNullOrEmpty()
                                    || jobCardOrderModel?.garage?.sellerAddress == null
                                    || jobCardOrderModel?.garage?.sellerAddress!!.gstin.isNullOrEmpty()
                                    || !"${sellerAddressModel.gstin}".substring(0, 2).equals(jobCardOrderModel?.garage?.sellerAddress?.gstin?.substring(0, 2), true)
                                ) continue
                                edtCompanyAddress.setText("${sellerAddressModel.address1}, ${sellerAddressModel.address2}, ${sellerAddressModel.city}, ${sellerAddressModel.state}")
                                edtCompanyAddress.setTag(R.id.insuranceCompanyId, sellerAddressModel.id)
                                edtCompanyGSTIN.setText(sellerAddressModel.gstin ?: "")
                                gstAvailable = true
                                edtInsuranceAddress.setTag(R.id.insuranceCompanyAddressId, sellerAddressModel.id)
                                break
                            }
                            // setGst(1) highlights GST and sets isIGST to 0; setGst(0) highlights
                            // IGST and sets isIGST to 1.
                            if (gstAvailable) setGst(1)
                            else {
                                edtCompanyAddress?.setText("${insuranceCompanyAddressesList!![0].address1}, ${insuranceCompanyAddressesList!![0].address2}, ${insuranceCompanyAddressesList!![0].city}, ${insuranceCompanyAddressesList!![0].state}")
                                edtCompanyAddress.setTag(R.id.insuranceCompanyId, insuranceCompanyAddressesList!![0].id)
                                edtCompanyGSTIN?.setText(insuranceCompanyAddressesList!![0].gstin)
                                edtInsuranceAddress.setTag(R.id.insuranceCompanyAddressId, insuranceCompanyAddressesList!![0].id)
                                setGst(0)
                            }
                        }
                    }
                }
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage, true)
            }
        })
    }
    /**
     * Colours the GST and IGST switches and sets isIGST: flag 1 means GST with isIGST 0, and flag
     * 0 means IGST with isIGST 1. Other flags change nothing. The colours need an attached
     * activity, but isIGST is set either way.
     */
    private fun setGst(gstFlag: Int) {
        when (gstFlag) {
            1 -> {
                activity?.let {
                    gstSwitch?.background = ContextCompat.getDrawable(it, R.drawable.gst_selected_bg)
                    gstSwitch?.setTextColor(ContextCompat.getColor(it, R.color.white))
                    igstSwitch?.background = ContextCompat.getDrawable(it, R.drawable.gst_unselected_bg)
                    igstSwitch?.setTextColor(ContextCompat.getColor(it, R.color.black10))

                }
                isIGST = 0
            }
            0 -> {
                activity?.let {
                    igstSwitch?.background = ContextCompat.getDrawable(it, R.drawable.igst_selected_bg)
                    igstSwitch?.setTextColor(ContextCompat.getColor(it, R.color.white))
                    gstSwitch?.background = ContextCompat.getDrawable(it, R.drawable.gst_unselected_bg)
                    gstSwitch?.setTextColor(ContextCompat.getColor(it, R.color.black10))
                }
                isIGST = 1
            }
        }
    }
    /**
     * Receives the picks made in the dialogs opened from onClick, plus the status pick that starts
     * a save. Events of other types go only to the base class.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        when (event) {
            is CrSelectedEvent -> {
                if (activity is OrderWrapperActivity)
                    (activity as OrderWrapperActivity).insertCrData(event.selectedCR?.crId)
                edtCr?.setTag(R.id.customerRepresentative, event.selectedCR?.crId)
                edtCr?.setText(event.selectedCR?.name)
                edtCr?.movementMethod = LinkMovementMethod.getInstance()
            }
            is OrderPrioritySelectedEvent -> {
                tilOrderPriority.editText?.setText(event.selectedPriority.heading)
                if (event.selectedPriority.heading.equals("normal",true)) selectedPriority = 0
                else selectedPriority = 1
            }
            is InsuranceTypeSelectedEvent -> {
                tilInsuranceType.editText?.setText(event.selectedInsuranceType.heading)
                if (event.selectedInsuranceType.heading.equals("Cashless",true)) {
                    tilInsuranceCompany.visibility = View.VISIBLE
                    tilCompanyGSTIN.visibility = View.VISIBLE
                    tilCompanyAddress.visibility = View.VISIBLE
                    tilInsuranceCompany.editText?.setText("")
                    tilCompanyGSTIN.editText?.setText("")
                    tilCompanyAddress.editText?.setText("")
                } else {
                    tilInsuranceCompany.visibility = View.GONE
                    tilCompanyGSTIN.visibility = View.GONE
                    tilCompanyAddress.visibility = View.GONE
                }
            }
            is GarageEvent -> {
                // Only garage picks made with the "add_garage" direction are handled. The new id
                // goes to the activity and the held order, and the insurance code is requested
                // again for the current company and the new garage.
                if (event.str == "add_garage") {
                    if (activity is OrderWrapperActivity)
                        (activity as OrderWrapperActivity).insertGarageId(event.id)
                    jobCardOrderModel?.garageId = "${event.id}"
                    val companyId = jobCardOrderModel?.insuranceCompany?.id.toString()
                    insuranceViewModel.getInsuranceOrderCode(companyId, "${event.id}")
                    edtGarage.setTag(R.id.garageId, event.id)
                    edtGarage.setText(event.value)
                    // The tax type is recomputed only when the order's original garage has a GSTIN
                    // and the event carries one. If the first two characters match the company
                    // address GSTIN the result is GST, otherwise IGST. In every other case IGST is
                    // set.
                    if (jobCardOrderModel?.garage?.sellerAddress != null && !jobCardOrderModel?.garage?.sellerAddress!!.gstin.isNullOrEmpty()
                        && !event.gstin.isNullOrEmpty()) {
                        updatedGarageGSTIN = event.gstin!!
                        if ((jobCardOrderModel?.insuranceCompanyAddress?.gstin?.substring(0, 2).equals(event.gstin!!.substring(0, 2), true))) setGst(1)
                        else setGst(0)
                    }else setGst(0)
                }
            }
            is GarageSelectedEvent -> {}
            is CarVariantEvent -> {
                tilCarVariant.editText?.setText("${event.carVariant.name} ${event.carVariant.variant} ${event.carVariant.fuelType} ${event.carVariant.yoms}-${event.carVariant.yome}")
                selectedCarVariant = event.carVariant
            }
            is FleetEvent -> {
                // Only events tagged with the fleet_list string are applied. fleetLocation is kept
                // but not sent on save.
                if (event.str == getString(R.string.fleet_list)) {
                    this.fleetType = "${event.fleetType}"
                    this.fleetId = "${event.id}"
                    this.fleetLocation = "${event.fleetLocation}"
                    edtFleet.setText(event.value)
                }
            }
            is FleetSelectedEvent -> {
                // Only picks from the ORDER_DETAILS flow, the one opened from edtFleet, are
                // applied.
                if (event.flowType == "ORDER_DETAILS") {
                    this.fleetType = "${event.selectedFleet.fleetType}"
                    this.fleetId = "${event.selectedFleet.id}"
                    fleetLocation = event.selectedFleet.location
                    edtFleet.setText(event.selectedFleet.name)
                    // Choosing a fleet clears the garage, so a garage must be picked again. Saving
                    // an order of "Cyvirel" then fails until one is chosen.
                    edtGarage.setTag(R.id.garageId, "")
                    edtGarage.setText("")
                }
            }
            is InsuranceCompanySelectedEvent -> {
                // Updates the field tag and the held order's company id, then requests a new code
                // for this company and the current garage. It also loads the company's addresses,
                // whose observer may then choose an address and the tax type.
                edtInsuranceCompany.setTag(R.id.insuranceCompanyId, event.selectedInsuranceCompany.id)
                jobCardOrderModel?.insuranceCompany?.id = event.selectedInsuranceCompany.id
                insuranceViewModel.getInsuranceOrderCode("${event.selectedInsuranceCompany.id}", jobCardOrderModel?.garageId)
                edtInsuranceCompany.setText(event.selectedInsuranceCompany.companyName)
                getInsuranceAddress("${event.selectedInsuranceCompany.id}")
                selectedInsuranceCompany = event.selectedInsuranceCompany
            }
            is CyvirelAddressEvent -> {
                // Applied only when tagged with the cyvirel_address_list string. The id goes into
                // the cyvirelAddressId tag.
                if (event.str == getString(R.string.cyvirel_address_list)) {
                    edtInsuranceAddress.setTag(R.id.cyvirelAddressId, event.id)
                    edtInsuranceAddress.setText(event.name)
                }
            }
            is InsuranceBrokerSelectedEvent -> {
                selectedBroker = event.insuranceBroker
                edtBroker.setText(event.insuranceBroker.name)
            }
            is TimeEvent -> if (event.str == getString(R.string.insurance_order_type)) edtInsuraceType.setText(event.value)
            is InsuranceCompanyAddressEvent -> {
                // Applies a picked company address. The garage GSTIN is taken from the last garage
                // pick if there was one, else from the order's garage. When both GSTINs are
                // present, their first two characters decide GST or IGST; otherwise isIGST keeps
                // its previous value.
                if (event.str == getString(R.string.insurance_company_address_list)) {
                    edtCompanyAddress.setTag(R.id.insuranceCompanyId, event.insuranceCompanyAddress.id)
                    edtCompanyAddress.setText("${event.insuranceCompanyAddress.address1}, ${event.insuranceCompanyAddress.address2}, ${event.insuranceCompanyAddress.city}, ${event.insuranceCompanyAddress.state}")
                    edtCompanyGSTIN.setText(event.insuranceCompanyAddress.gstin)
                    val garageGstIn = if (updatedGarageGSTIN.isNotEmpty()) updatedGarageGSTIN
                    else if (jobCardOrderModel?.garage?.sellerAddress != null && !jobCardOrderModel?.garage?.sellerAddress!!.gstin.isNullOrEmpty())
                        jobCardOrderModel?.garage?.sellerAddress!!.gstin!!
                    else ""
                    if (garageGstIn.isNotEmpty() && event.insuranceCompanyAddress != null && !event.insuranceCompanyAddress.gstin.isNullOrEmpty()) {
                        // Same state code as the garage means GST, otherwise IGST
                        if (garageGstIn.take(2).equals(event.insuranceCompanyAddress.gstin?.substring(0, 2), true))
                            setGst(1)
                        else setGst(0)
                    }
                }
            }
            is CarTypeSelectionEvent -> {
                // Sets the id sent as car_type_id and shows brand, model and type through the
                // car_name_db format.
                selectedCarTypeId = "${event.carTypeResponse.id}"
                edtCarBrand.setText(getString(R.string.car_name_db,event.carTypeResponse.brand?.name,event.carTypeResponse.model?.name,event.carTypeResponse.carType?.name))
            }
            is ShopAddressSelectedEvent -> {
                // The picked address fills the insurance address field, and its id becomes
                // seller_address_id on save.
                tilInsuranceAddress.setTag(R.id.cyvirelAddressId, event.insuranceCompanyAddress.id)
                selectedInsuranceAddress = event.insuranceCompanyAddress
                tilInsuranceAddress.editText?.setText(event.insuranceCompanyAddress.address1)
            }
            is InsuranceOrderStatusEvent -> {
                // A status pick is what starts a save: the status is stored for status_id and
                // saveOrderDetails runs at once.
                selectedInsuranceOrderStatus = event.insuranceOrderStatus
                saveOrderDetails()
            }
        }
    }

    /**
     * Validation runs only for orders whose orderOf is "Cyvirel". Garage orders are saved
     * without checks. The first failing field shows a toast and stops. Nothing happens when the
     * order model is null.
     */
    fun saveOrderDetails() {
        jobCardOrderModel?.let { orderDetails ->
            if (orderDetails.orderOf.equals("Cyvirel", true)) {
                // The checks run in this fixed order, so the toast always names the first missing
                // field.
                if (edtFleet.text!!.isEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.please_select_fleet))
                    return
                }
                if (edtCr.text!!.isEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.please_enter_cr))
                    return
                }
                // The email must be non-empty and, after trimming, match CommonUtils.emailPattern.
                if ("${edtEmail?.text}".isEmpty() || !"${edtEmail?.text}".trim().matches(CommonUtils.emailPattern.toRegex())) {
                    CommonUtils.showToast(requireContext(), getString(R.string.please_enter_valid_email))
                    return
                }

                if (edtGarage.text!!.isEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.please_enter_garage))
                    return
                }
                if (edtRegNo.text!!.isEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.please_enter_registeration_number))
                    return
                }
                if ("${edtOdometerReading?.text}".isEmpty()) {
                    CommonUtils.showToast(requireContext(), getString(R.string.text_please_enter_odometer_reading))
                    return
                }
                if ("${edtName?.text}".isEmpty()) {
                    CommonUtils.showToast(requireContext(), getString(R.string.text_pleas_enter_name))
                    return
                }
                if ("${edtInsuranceAddress?.text}".isEmpty()) {
                    CommonUtils.showToast(requireContext(), getString(R.string.text_pleas_select_address))
                    return
                }
                // Claim number, policy type and policy number are required, and a car variant must
                // have been chosen.
                if ("${edtClaimNo?.text}".isEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.please_enter_claim_number))
                    return
                }
                if (spinnerPolicyType.selectedItemPosition == 0) {
                    CommonUtils.showToast(activity, getString(R.string.please_select_policy_type))
                    return
                }
                if ("${edtPolicyNo?.text}".isEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.please_enter_policy_number))
                    return
                }

                if (selectedCarVariant==null){
                    CommonUtils.showToast(activity,getString(R.string.text_select_car_first))
                    return
                }


            }
            // Every entry in this map is sent to updateDeliveredOrder. Most form text is sent
            // untrimmed, while alt mobile, address and the surveyor fields are trimmed.
            val map = HashMap<String, Any?>()
            map["pick_date"] = "${edtPickupDate.text}"
            map["alt_mobile"] = "${edtAltMobile?.text}".trim()
            map["registration_no"] = "${edtRegNo.text}"
            // time_slot is left out unless a time was picked on this screen.
            val time = edtPickupTime.getTag(R.id.pickTime)
            if (time != null) map["time_slot"] = time.toString()
            map["email"] = "${edtEmail.text}"
            map["name"] = "${edtName.text}"
            // isIGST may still be -1 here if no tax type was ever set.
            map["is_igst"] = isIGST
            map["phone"] = "${edtPhone.text}"
            map["lead_id"] = "${edtLeadId.text}"
            map["order_id"] = orderDetails.orderId
            // year_of_mfg is sent only once a year is known; otherwise the key is absent.
            if(selected){
                map["year_of_mfg"]= spinner.selectedItem.toString()
            }
            map["fleet_id"] = fleetId
            map["fleet_type"] = fleetType
            map["odometer_reading"] = "${edtOdometerReading.text}"
            // Tags are sent through toString, so an untagged field is sent as the text null.
            map["cr_id"] = edtCr.getTag(R.id.customerRepresentative).toString()
            map["arrival_mode"] = arrivalModeSet
            map["garage_id"] = edtGarage.getTag(R.id.garageId).toString()
            map["car_type_id"] = selectedCarTypeId
            selectedInsuranceOrderStatus?.let { map["status_id"] =  it.id }
            map["address"] = "${tilInsuranceAddress?.editText?.text}".trim()
            map["order_type"] = AppENUM.OrderTypeENUM.INSURANCE
            // Cashless is decided from the insurance type text, ignoring case. It sends type 1
            // plus the company and address ids when they are known; any other text sends type 0
            // without them.
            if ("${tilInsuranceType?.editText?.text}".equals("Cashless",true)) {
                map["insurance_order_type"] = 1
                selectedInsuranceCompany?.let { map["insurance_company_id"] = it.id }
                val value = "${edtCompanyAddress?.getTag(R.id.insuranceCompanyId)}"
                val insuranceAddId = if (value.length > 0) "${edtCompanyAddress?.getTag(R.id.insuranceCompanyId)}" else ""
                if (!insuranceAddId.isNullOrBlank()) map["insurance_address_id"] = insuranceAddId
            } else map["insurance_order_type"] = 0
            selectedBroker?.let { map["broker_id"] = it.id }
            // Defaults to 0 when no shop address was picked.
            map["seller_address_id"] = selectedInsuranceAddress?.id ?: 0L
            map["surveyor_name"] = "${tilSurveyorName?.editText?.text}".trim()
            map["claim_no"] = "${tilClaimNo?.editText?.text}".trim()
            map["surveyor_email"] = "${tilSurveyorEmail?.editText?.text}".trim()
            map["surveyor_phone"] = "${tilSurveyorPhone?.editText?.text}".trim()
            map["policy_no"] = "${tilPolicyNo?.editText?.text}".trim()
            if(spinnerPolicyType.selectedItemPosition !=0)
                map["policy_type"] = spinnerPolicyType.selectedItem.toString().trim()
            if(spinnerDamageType.selectedItemPosition !=0)
                map["damage_type"] = spinnerDamageType.selectedItem.toString().trim()
            map["parts_ordered_etd"] = "${tilPartsOrderedETD?.editText?.text}".trim()
            map["order_priority"] = selectedPriority
            // Holds "Garage", "Cyvirel", or the code string last received.
            map["insurance_order_of"] = insuranceOrderOf
            selectedCarVariant?.let {
                map["new_car_type_id"] = it.id
            }

            // 1 when the garage-address toggle is checked, 0 otherwise.
            map["is_garage_visible"] = if(requireView().findViewById<AppCompatToggleButton>(R.id.showGarageAddressToggle).isChecked) 1 else 0
            // The loader stays up until the update observer in onFragmentViewHolderCreated hides
            // it.
            showLoader()
            orderViewModel.updateDeliveredOrder(map)
        }
    }
    /**
     * Applies an arrival mode. 1 highlights pickup and labels the fields as pickup date and time,
     * and 2 highlights walk-in and relabels them as arrival. Any other value turns both switches
     * grey and stores 0. Without an attached activity nothing changes, arrivalModeSet included.
     */
    private fun setArrivalMode(arrivalMode: Int) {
        val context:Context = activity ?: return
          when(arrivalMode) {
            1 -> {
                arrivalModeSet = 1
                pickupSwitch.background = ContextCompat.getDrawable(context, R.drawable.igst_selected_bg)
                walkinSwitch.background = ContextCompat.getDrawable(context, R.drawable.gst_unselected_bg)
                pickupSwitch.setTextColor(ContextCompat.getColor(context, R.color.white))
                walkinSwitch.setTextColor(ContextCompat.getColor(context, R.color.colorButton1))

                tilPickupDate.hint = getString(R.string.pickup_date)
                tilPickupTime.hint = getString(R.string.pickup_time)
            }
            2 -> {
                arrivalModeSet = 2
                pickupSwitch.background = ContextCompat.getDrawable(context, R.drawable.igst_unselected_bg)
                walkinSwitch.background = ContextCompat.getDrawable(context, R.drawable.gst_selected_bg)
                pickupSwitch.setTextColor(ContextCompat.getColor(context, R.color.colorButton1))
                walkinSwitch.setTextColor(ContextCompat.getColor(context, R.color.white))
                tilPickupDate.hint = getString(R.string.arrival_date)
                tilPickupTime.hint = getString(R.string.arrival_time)
            }
            else -> {
                arrivalModeSet = 0
                arrivalSwitchWrapper.tag = R.id.arrivalMode
                pickupSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.gray100))
                walkinSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.gray100))
                pickupSwitch.setTextColor(ContextCompat.getColor(context, R.color.colorButton1))
                walkinSwitch.setTextColor(ContextCompat.getColor(context, R.color.colorButton1))
            }
        }
    }

    /**
     * Highlights GST for flag 0 or IGST for flag 1 through bgChange, without touching isIGST.
     */
    private fun setTax(gstFlag: Int) {
        when (gstFlag) {
            0 -> {
                bgChange(requireView().findViewById<AppCompatTextView>(R.id.gstSwitch),requireView().findViewById<AppCompatTextView>(R.id.igstSwitch))
            }
            1 -> {
                bgChange(requireView().findViewById<AppCompatTextView>(R.id.igstSwitch),requireView().findViewById<AppCompatTextView>(R.id.gstSwitch))

            }
        }
    }
    /**
     * A null id does nothing. Otherwise the address observer is registered, the loader is shown
     * and the addresses are requested; the observer hides the loader when the result arrives.
     */
    private fun getInsuranceAddress(insuranceId:String?){
        if(insuranceId!=null){
            setAddressObserver()
            showLoader()
            insuranceViewModel.getInsuranceAddress(insuranceId)
        }
    }
    /**
     * Highlights one switch of a pair. IGST, pickup and garage switches get the igst selected
     * background, with the gst unselected one on the partner. Any other selected switch gets the
     * gst selected background, with the igst unselected one on the partner. The selected switch's
     * text turns white.
     */
    private fun bgChange(selectedSwitch: AppCompatTextView, unselectedSwitch: AppCompatTextView){
        val context:Context = activity ?: return
        if (selectedSwitch.id==R.id.igstSwitch || selectedSwitch.id==R.id.pickupSwitch || selectedSwitch.id==R.id.garageSwitch) {
            selectedSwitch.background = ContextCompat.getDrawable(context, R.drawable.igst_selected_bg)
            unselectedSwitch.background = ContextCompat.getDrawable(context, R.drawable.gst_unselected_bg)
        } else {
            selectedSwitch.background = ContextCompat.getDrawable(context, R.drawable.gst_selected_bg)
            unselectedSwitch.background = ContextCompat.getDrawable(context, R.drawable.igst_unselected_bg)
        }
        unselectedSwitch.setTextColor(ContextCompat.getColor(context, R.color.tax_selected_color))
        selectedSwitch.setTextColor(ContextCompat.getColor(context, R.color.white))
    }
    /**
     * Flag 1 selects "Cyvirel" and flag 2 selects "Garage". Each change is pushed to the
     * activity. Without an attached activity it returns before insuranceOrderOf changes.
     */
    private fun setInsuranceOrderOf(insuranceOrderOfFlag:Int) {
        val context:Context = activity ?: return
        // Flags other than 1 and 2 leave everything unchanged.
        when (insuranceOrderOfFlag) {
            1 -> {
                insuranceOrderOf = "Cyvirel"
                sendInsuranceCodeToActivity()
                goMechSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.colorButton1))
                goMechSwitch.setTextColor(ContextCompat.getColor(context, R.color.white))
                garageSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar_gray))
                garageSwitch.setTextColor(ContextCompat.getColor(context, R.color.colorButton1))
            }
            2 -> {
                insuranceOrderOf = "Garage"
                sendInsuranceCodeToActivity()
                goMechSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar_gray))
                goMechSwitch.setTextColor(ContextCompat.getColor(context, R.color.colorButton1))
                garageSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.colorButton1))
                garageSwitch.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        }
    }

    /**
     * Opens the order-status picker, but only while the fragment is attached. The chosen status
     * comes back as an InsuranceOrderStatusEvent, which runs saveOrderDetails.
     */
    fun getOrderStatus(){
        val bundle = Bundle().apply {
            putString("FRAGMENT_TYPE", "ORDER_STATUS_TYPE")
        }
        if (isAdded) FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)?.let { it.show(parentFragmentManager, it.javaClass.name) }
    }

    /**
     * A code equal to "Garage" selects Garage and anything else selects Cyvirel; the comparison is
     * case-sensitive here, unlike in observeInsuranceCode. Both switches are then locked,
     * whichever was chosen.
     */
    fun insertGarageId(code:Any) {
        if (code == "Garage") setInsuranceOrderOf(2)
        else setInsuranceOrderOf(1)
        enableDisable(false)
    }
}
