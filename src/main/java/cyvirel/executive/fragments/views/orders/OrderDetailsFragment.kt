/*
 * Fills the form from the parcelled OrderModel once the view exists. Ids chosen in pickers (fleet,
 * garage, CR, car type) are kept in fields beside the visible text, and saveOrderDetails builds
 * the request map from both when the host calls it. Pickers open as dialogs through
 * FragmentFactory and answer through onMessageEvent; the fleet and garage pickers receive a tag
 * that onMessageEvent checks. The update result arrives on an observer, which hides the loader,
 * copies the new dates and status into the held order and hands it back to OrderWrapperActivity.
 * The car-type id also drives a spec fetch, whose result fills the specs strip.
 */
package cyvirel.executive.fragments.views.orders

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.CarSpectViewModel
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.models.createorder.CarSpecsList
import cyvirel.executive.models.eventbus.CarTypeSelectionEvent
import cyvirel.executive.models.eventbus.CrSelectedEvent
import cyvirel.executive.models.eventbus.FleetSelectedEvent
import cyvirel.executive.models.eventbus.GarageEvent
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.Spect
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import kotlinx.android.synthetic.main.fragment_order_details.*
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shows and edits a retail order passed in the "order_model" argument (the details tab of
 * OrderWrapperActivity) and saves it through OrderViewModel; it is the insurance details screen
 * without the insurance fields. Picker results arrive as event-bus events.
 */
class OrderDetailsFragment : BaseFragment(), View.OnClickListener {

    /** Both view models are the host activity's, shared with the other tabs. */
    private val orderViewModel: OrderViewModel by lazy(OrderDetailsFragmentOrderViewModel(this, null, OrderDetailsFragmentOrderViewModelOwner(this), null))
    private val carSpectViewModel: CarSpectViewModel by lazy(OrderDetailsFragmentCarSpectViewModel(this, null, OrderDetailsFragmentCarSpectViewModelOwner(this), null))
    /**
     * The order being edited. When it is null, every form field stays empty.
     */
    private var jobCardOrderModel: OrderModel? = null
    /**
     * The picker-held ids are kept as strings and sent as they are. The fleet ones stay empty
     * until the order or the fleet picker sets them.
     */
    private var fleetId: String? = ""
    private var fleetType: String? = ""
    private var crId: String? = ""
    /**
     * Set from the order, or from a garage pick tagged add_garage. It is cleared to empty when a
     * new fleet is picked.
     */
    private var garageId: String? = ""
    /**
     * Set from the order's car or from the car picker. When it is null or empty, the spec fetch is
     * skipped.
     */
    private var selectedCarTypeId: String? = ""
    /**
     * Sent only once set. It comes either from the order or from the time picker, which formats it
     * as HH:mm.
     */
    private var timeSlot: String? = null
    /**
     * Spec rows from the last spec response. They decide whether See all shows, and they are
     * passed to the spec dialog as JSON.
     */
    private var specsList: List<Spect>? = null

    /** 0 means none, 1 pickup and 2 walk-in; sent as arrival_mode. */
    private var arrivalModeSet = 0

    /** -1 until the order or a switch sets it; then 0 means GST and 1 IGST. Sent as is_igst. */
    private var isIGST: Int = -1

    /** True once the order's year of manufacture matched or one was picked; only then it is sent. */
    private var selected: Boolean = false

    override fun getFragmentLayout(): Int = R.layout.fragment_order_details

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // Null when the argument is missing, which leaves the form empty.
        jobCardOrderModel = arguments?.getParcelable("order_model")
        // The form is filled before anything else because it sets selectedCarTypeId, which the
        // spec fetch below reads.
        setDataInViews()
        setObservers()
        edtGarage.setOnClickListener(this)
        edtCr.setOnClickListener(this)
        edtFleet.setOnClickListener(this)
        edtCarBrand.setOnClickListener(this)
        edtPickupDate.setOnClickListener(this)
        edtPickupTime.setOnClickListener(this)
        pickupSwitch.setOnClickListener(this)
        walkinSwitch.setOnClickListener(this)
        gstSwitch.setOnClickListener(this)
        igstSwitch.setOnClickListener(this)
        tvSeeAllSpecs.setOnClickListener(this)
        // The car's specs are shown under the car as soon as they arrive.
        if (!selectedCarTypeId.isNullOrEmpty()) carSpectViewModel.getCarSpecs(selectedCarTypeId, 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A save still in flight would otherwise leave its loader showing after the view is gone.
        hideLoader()
    }

    private fun setDataInViews() {
        // The year spinner is built even without an order, so the placeholder is always present.
        initYearAdapter()
        val order = jobCardOrderModel ?: return
        edtOrderType.setText(order.orderTypeName ?: "")
        edtLeadId.setText(order.leadId ?: "")
        // The lead-source field is made visible only when the order's lead has a source name.
        order.lead?.source?.sourceName?.let {
            tilLeadSource.visibility = View.VISIBLE
            edtLeadSource.setText(it)
        }
        edtName.setText(order.name ?: "")
        edtPhone.setText(order.phone ?: "")
        edtAltMobile.setText(order.altMobile ?: "")
        edtEmail.setText(order.email ?: "")
        edtAddress.setText(order.address ?: "")
        edtOdometerReading.setText(order.odometerReading ?: "")
        order.car?.let { car ->
            edtRegNo.setText(car.registrationNo ?: "")
            // This id is used both for the spec fetch and as car_type_id in the save map.
            selectedCarTypeId = car.carTbl?.id?.toString()
            edtCarBrand.setText("${car.carTbl?.brand?.name} ${car.carTbl?.model?.name} ${car.carTbl?.carType?.name}")
        }
        order.fleetlList?.let { fleet ->
            edtFleet.setText(fleet.name)
            fleetId = "${fleet.id}"
            fleetType = "${fleet.fleetType}"
        }
        edtGarage.setText(order.garage?.name ?: "")
        // The nested garage's id comes first, with the flat garageId as the fallback. The CR line
        // below works the same way.
        garageId = order.garage?.id?.toString() ?: order.garageId
        edtCr.setText(order.cr?.name ?: "")
        crId = order.cr?.id?.toString() ?: order.crId
        // A null mode counts as 0, which clears both switch highlights.
        setArrivalMode(order.arrivalMode ?: 0)
        order.pickDate?.takeIf { it.isNotEmpty() }?.let {
            // Both the input and the output pattern are yyyy-MM-dd.
            edtPickupDate.setText(CommonUtils.getFormattedDate("yyyy-MM-dd", "yyyy-MM-dd", it))
        }
        order.timeSlot?.takeIf { it.isNotEmpty() }?.let {
            edtPickupTime.setText(it)
            timeSlot = it
        }
        // An order value of "1" passes flag 0, so isIGST becomes 1. Any other value passes flag 1,
        // so isIGST becomes 0. A null value leaves isIGST at -1.
        order.isIgst?.let { setGst(if (it == "1") 0 else 1) }
        // The garage can only be changed until the order is delivered.
        order.statusId?.let { edtGarage.isEnabled = it < STATUS_DELIVERED_RETAIL }
    }

    /**
     * Index 0 is a placeholder, then every year from 1999 to this year; the order's year is
     * selected when it is one of them.
     */
    private fun initYearAdapter() {
        val years = ArrayList<String>()
        years.add("Year of MFG")
        // The upper bound is the current calendar year at run time. Counting the placeholder, the
        // list holds the current year minus 1997 entries.
        for (i in 1999..Calendar.getInstance()[Calendar.YEAR]) {
            years.add(i.toString())
            // equals on a nullable string: a missing yearofMfg never matches, so selected stays
            // false.
            if (jobCardOrderModel?.car?.yearofMfg.equals(i.toString())) selected = true
        }
        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, years)
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spinner.adapter = adapter
        // The placeholder shifts every year down by one position; for example, 1999 is at index 1.
        if (selected) spinner.setSelection(years.indexOf(jobCardOrderModel?.car?.yearofMfg))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            @SuppressLint("ResourceAsColor")
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // Picking a real year sets selected. Going back to the placeholder does not clear
                // it, so the save check also requires a non-zero position.
                if (p2 != 0) selected = true
                (p1 as? TextView)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blacktextA2))
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }
    }

    private fun setObservers() {
        // A saved order goes back to the host, whose header and other tabs read it.
        orderViewModel.updateDeliveredOrderStatus().observe(viewLifecycleOwner, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.text_order_updated))
                    (it.data as? OrderModel)?.let { orderModel ->
                        jobCardOrderModel?.deliveryDate = orderModel.deliveryDate
                        // Only the dates and the status come from the response. The rest of the
                        // held order keeps its earlier values and is not refreshed from the form.
                        jobCardOrderModel?.pickDate = orderModel.pickDate
                        // The status goes to the host on its own, before the order is handed back
                        // on the next line.
                        orderModel.statusId?.let { statusId -> (activity as? OrderWrapperActivity)?.setStatus(statusId) }
                    }
                    (activity as? OrderWrapperActivity)?.updateOrderData(jobCardOrderModel)
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    // A failure with code 105 also opens the session dialog.
                    if (it.errorCode == 105) showSessionDialog()
                }
                is ResultState.LOGOUT -> showSessionDialog()
            }
        })
        carSpectViewModel.getCarSpecs().observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    val carSpecs = it.data as? CarSpecsList
                    // Reset on every success. It becomes null when the payload is not a
                    // CarSpecsList.
                    specsList = carSpecs?.spects
                    if (carSpecs != null) {
                        carSpecsWrapper.visibility = View.VISIBLE
                        // A missing sump capacity or tyre size is shown as empty text.
                        tvCarSpecs.text = "Sump capacity: ${carSpecs.sumpCapacity ?: ""}  Tyre size: ${carSpecs.tyreSize ?: ""}"
                        // See all is shown only when there are spec rows to open.
                        tvSeeAllSpecs.visibility = if (specsList.isNullOrEmpty()) View.GONE else View.VISIBLE
                    } else carSpecsWrapper.visibility = View.GONE
                }
                is ResultState.Failure -> carSpecsWrapper.visibility = View.GONE
                is ResultState.LOGOUT -> showSessionDialog()
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            // FRAGMENT_TYPE chooses which screen the common filter dialog shows. The car picker
            // answers with a CarTypeSelectionEvent.
            R.id.edtCarBrand -> openCommonFilter(Bundle().apply { putString("FRAGMENT_TYPE", "FRAGMENT_CAR_DETAILS") })
            R.id.edtFleet -> openCommonFilter(Bundle().apply {
                putBoolean("fleet_update", true)
                putBoolean("FLEET_LIST", false)
                // Must match the flowType checked in the FleetSelectedEvent handler.
                putString("FLOW_TYPE", "ORDER_DETAILS")
                putString("FRAGMENT_TYPE", "FRAGMENT_FLEET_LIST")
            })
            // Opens the CR picker with type 0. Its answer arrives as a CrSelectedEvent.
            R.id.edtCr -> openCommonFilter(Bundle().apply {
                putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_CR")
                putInt("type", 0)
            })
            R.id.edtGarage -> {
                val bundle = Bundle().apply {
                    // Must match the str checked in the GarageEvent handler.
                    putString("direction", "add_garage")
                    putBoolean("GARAGE_LIST    ", false)
                }
                // Shown as a dialog on the parent fragment manager. Its answer arrives as a
                // GarageEvent.
                FragmentFactory.fragment("GARAGE_LIST", bundle)?.let { it.show(parentFragmentManager, it.javaClass.name) }
            }
            // The chosen date is read back from edtPickupDate's text when the order is saved.
            R.id.edtPickupDate -> CommonUtils.showOnlyTodayDateData(WeakReference(edtPickupDate), WeakReference(activity))
            R.id.edtPickupTime -> {
                val calendar = Calendar.getInstance()
                // The dialog opens at the current time in 12-hour mode, but the slot is stored in
                // 24-hour form; for example, 2:30 PM becomes 14:30.
                TimePickerDialog(context, { _, hourOfDay, minutes ->
                    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    calendar[Calendar.MINUTE] = minutes
                    timeSlot = SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.time)
                    edtPickupTime.setText(timeSlot)
                }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], false).show()
            }
            // Each switch only sets its own mode. Tapping the selected one again just reapplies
            // it, and nothing here sets the mode back to 0.
            R.id.pickupSwitch -> setArrivalMode(1)
            R.id.walkinSwitch -> setArrivalMode(2)
            R.id.gstSwitch -> setGst(1)
            R.id.igstSwitch -> setGst(0)
            R.id.tvSeeAllSpecs -> {
                if (!specsList.isNullOrEmpty()) {
                    val bundle = Bundle().apply {
                        // The specs are passed as Gson JSON under specs_List, so the receiving
                        // dialog must parse the same shape.
                        putString("specs_List", Gson().toJson(specsList))
                        putString("car_name", "${edtCarBrand.text}")
                    }
                    FragmentFactory.fragment("CAR_SPECT_FRAGMENT", bundle)?.let { it.show(parentFragmentManager, it.javaClass.name) }
                }
            }
        }
    }

    /**
     * Every picker that goes through here shares the one common filter dialog, shown on the parent
     * fragment manager.
     */
    private fun openCommonFilter(bundle: Bundle) {
        FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)?.let { it.show(parentFragmentManager, it.javaClass.name) }
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        // super runs first. Each branch then touches only its own ids and views.
        super.onMessageEvent(event)
        when (event) {
            is CrSelectedEvent -> {
                // The id kept is the selected CR's crId. It is pushed to the host as well as
                // stored here.
                crId = event.selectedCR?.crId?.toString()
                (activity as? OrderWrapperActivity)?.insertCrData(crId)
                edtCr.setText(event.selectedCR?.name)
            }
            is GarageEvent -> {
                // Garage picks carrying any other tag belong to other screens and are ignored.
                if (event.str == "add_garage") {
                    garageId = event.id?.toString()
                    (activity as? OrderWrapperActivity)?.insertGarageId(event.id)
                    edtGarage.setText(event.value)
                }
            }
            is FleetSelectedEvent -> {
                // Only the fleet picker opened from this screen applies here; a new fleet clears
                // the garage, which must then be picked again.
                if (event.flowType == "ORDER_DETAILS") {
                    fleetType = "${event.selectedFleet.fleetType}"
                    fleetId = "${event.selectedFleet.id}"
                    edtFleet.setText(event.selectedFleet.name)
                    garageId = ""
                    edtGarage.setText("")
                }
            }
            is CarTypeSelectionEvent -> {
                // A new car type fetches its specs straight away. The old specs strip stays until
                // the response replaces or hides it.
                selectedCarTypeId = "${event.carTypeResponse.id}"
                edtCarBrand.setText(getString(R.string.car_name_db, event.carTypeResponse.brand?.name, event.carTypeResponse.model?.name, event.carTypeResponse.carType?.name))
                carSpectViewModel.getCarSpecs(selectedCarTypeId, 1)
            }
        }
    }

    /**
     * Saves the form on the order (OrderWrapperActivity's update button). Orders of "Cyvirel"
     * need a CR, a garage and the car's details; the first missing one is told and nothing is
     * sent. Nothing happens without an order.
     */
    fun saveOrderDetails() {
        val orderDetails = jobCardOrderModel ?: return
        // The match ignores case, so CYVIREL and cyvirel also need a CR and a garage.
        if (orderDetails.orderOf.equals("Cyvirel", true)) {
            // Both the shown name and the held id must be set, so a name without an id also fails.
            if ("${edtCr.text}".isEmpty() || crId.isNullOrEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.please_enter_cr))
                return
            }
            // Only the garage text is checked here; garageId itself is not.
            if ("${edtGarage.text}".isEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.please_enter_garage))
                return
            }
        }
        if ("${edtEmail.text}".isNotEmpty() && !"${edtEmail.text}".trim().matches(CommonUtils.emailPattern.toRegex())) {
            CommonUtils.showToast(requireContext(), getString(R.string.please_enter_valid_email))
            return
        }
        // The remaining checks apply to every order. They run in this order and stop at the first
        // empty field.
        if ("${edtRegNo.text}".isEmpty()) {
            CommonUtils.showToast(activity, getString(R.string.please_enter_registeration_number))
            return
        }
        if ("${edtOdometerReading.text}".isEmpty()) {
            CommonUtils.showToast(requireContext(), getString(R.string.text_please_enter_odometer_reading))
            return
        }
        if ("${edtName.text}".isEmpty()) {
            CommonUtils.showToast(requireContext(), getString(R.string.text_pleas_enter_name))
            return
        }
        // Ids that are still null, such as a missing garage or CR, go into the map as null values.
        val map = HashMap<String, Any?>()
        map["order_id"] = orderDetails.orderId
        map["order_type"] = orderDetails.orderType
        map["lead_id"] = "${edtLeadId.text}"
        map["name"] = "${edtName.text}"
        map["phone"] = "${edtPhone.text}"
        map["alt_mobile"] = "${edtAltMobile.text}".trim()
        map["email"] = "${edtEmail.text}".trim()
        map["address"] = "${edtAddress.text}".trim()
        map["registration_no"] = "${edtRegNo.text}"
        map["odometer_reading"] = "${edtOdometerReading.text}"
        map["car_type_id"] = selectedCarTypeId
        // The year is sent only when it was matched from the order or picked, and the placeholder
        // is not selected. Otherwise the key is left out rather than sent empty.
        if (selected && spinner.selectedItemPosition != 0) map["year_of_mfg"] = spinner.selectedItem.toString()
        map["fleet_id"] = fleetId
        map["fleet_type"] = fleetType
        map["garage_id"] = garageId
        map["cr_id"] = crId
        // Always 0, 1 or 2, as set by setArrivalMode.
        map["arrival_mode"] = arrivalModeSet
        // The date field's text as shown; it is empty when no date was picked.
        map["pick_date"] = "${edtPickupDate.text}"
        // Without a slot the time_slot key is left out.
        timeSlot?.let { map["time_slot"] = it }
        // Sent as -1 when neither the order nor a switch chose a tax mode.
        map["is_igst"] = isIGST
        // The loader is hidden by the updateDeliveredOrderStatus observer.
        showLoader()
        orderViewModel.updateDeliveredOrder(map)
    }

    /**
     * Pickup and walk-in swap the date and time hints between pickup and arrival labels; any
     * other mode clears the highlight.
     */
    private fun setArrivalMode(arrivalMode: Int) {
        // Without an activity nothing changes, and arrivalModeSet also keeps its old value.
        val context: Context = activity ?: return
        when (arrivalMode) {
            1 -> {
                arrivalModeSet = 1
                bgChange(pickupSwitch, walkinSwitch)
                tilPickupDate.hint = getString(R.string.pickup_date)
                tilPickupTime.hint = getString(R.string.pickup_time)
            }
            2 -> {
                arrivalModeSet = 2
                bgChange(walkinSwitch, pickupSwitch)
                tilPickupDate.hint = getString(R.string.arrival_date)
                tilPickupTime.hint = getString(R.string.arrival_time)
            }
            else -> {
                // Any value other than 1 or 2, including a null order mode turned into 0, lands
                // here. Both switches turn grey and the date and time hints stay as they were.
                arrivalModeSet = 0
                pickupSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.gray100))
                walkinSwitch.setBackgroundColor(ContextCompat.getColor(context, R.color.gray100))
                pickupSwitch.setTextColor(ContextCompat.getColor(context, R.color.colorButton1))
                walkinSwitch.setTextColor(ContextCompat.getColor(context, R.color.colorButton1))
            }
        }
    }

    /** Flag 1 selects GST (isIGST 0) and flag 0 selects IGST (isIGST 1). */
    private fun setGst(gstFlag: Int) {
        // Any flag other than 0 or 1 changes nothing.
        when (gstFlag) {
            1 -> {
                bgChange(gstSwitch, igstSwitch)
                isIGST = 0
            }
            0 -> {
                bgChange(igstSwitch, gstSwitch)
                isIGST = 1
            }
        }
    }

    /** The IGST and pickup switches take the IGST-style background, the others the GST style. */
    private fun bgChange(selectedSwitch: AppCompatTextView, unselectedSwitch: AppCompatTextView) {
        // Without an activity both switches keep their current look.
        val context: Context = activity ?: return
        if (selectedSwitch.id == R.id.igstSwitch || selectedSwitch.id == R.id.pickupSwitch) {
            selectedSwitch.background = ContextCompat.getDrawable(context, R.drawable.igst_selected_bg)
            unselectedSwitch.background = ContextCompat.getDrawable(context, R.drawable.gst_unselected_bg)
        } else {
            selectedSwitch.background = ContextCompat.getDrawable(context, R.drawable.gst_selected_bg)
            unselectedSwitch.background = ContextCompat.getDrawable(context, R.drawable.igst_unselected_bg)
        }
        // Text colours are set the same way for both pairs: white on the chosen switch and
        // tax_selected_color on the other.
        unselectedSwitch.setTextColor(ContextCompat.getColor(context, R.color.tax_selected_color))
        selectedSwitch.setTextColor(ContextCompat.getColor(context, R.color.white))
    }
}
