/*
 * Collects a fleet order's registration number, odometer reading, car details and driver name and
 * phone, prefilled from the "regNo", "leadModel" and "FLEET" arguments. At creation it looks up
 * car users for a known registration number and keeps the first match's car id in selectedCarId.
 * The save button checks the fields in order. With a car id it posts
 * BusinessOrderDetailsAddedEvent at once; without one it sends a save-user-and-car request, and
 * that request's success posts the same event with the returned car id. EventBus messages from the
 * car type picker and the registration search sheet rewrite the fields and the selected ids, which
 * decides which save path runs.
 */
package cyvirel.executive.fragments.views.createorder

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.UserDetailsViewModel
import cyvirel.executive.models.createorder.CarUser
import cyvirel.executive.models.createorder.SaveUserAndCar
import cyvirel.executive.models.eventbus.BusinessOrderDetailsAddedEvent
import cyvirel.executive.models.eventbus.CarTypeSelectionEvent
import cyvirel.executive.models.eventbus.RegNoSelectedEvent
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.response.Car
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class BusinessOrderDetailsFragment : BaseFragment() {

    /**
     * Its save-user-and-car result is observed in setObserver, and a successful save posts the
     * order details event.
     */
    private val businessOrderViewModel: UserDetailsViewModel by viewModel()
    /**
     * Used for the car-user lookup by registration number, started at creation and observed in
     * setObserver.
     */
    private val retailOrderUserDetailsViewModel: UserDetailsViewModel by viewModel()

    /**
     * Resolved once at creation and not null after that, because each branch of the assignment
     * yields a non-empty string or "".
     */
    private var registrationNo :String?=null
    private var selectedLead :LeadModel?=null
    private var selectedFleet : FleetDetails?=null
    /**
     * Comes from the lead and is then replaced by the car type picker or a chosen car. It goes
     * into both the event and the car_type_id request parameter.
     */
    private var selectedCarTypeId : Long?=null
    /**
     * While this is non-null, the save button skips the network request and posts the event
     * directly. A new car type or a free-text registration clears it.
     */
    private var selectedCarId : String?=null
    private var selectedCar : CarTypeResponse?=null
    private var selectedCarByRegNo : Car?=null

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        // Shows the driver name and phone fields, which the save button requires to be filled.
        requireView().findViewById<TextInputLayout>(R.id.driverNameTil).visibility=View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.driverPhoneNumberTil).visibility=View.VISIBLE
        requireView().findViewById<TextInputEditText>(R.id.edtRegNo)?.setText(arguments?.getString("regNo"))
        arguments?.getParcelable<LeadModel>("leadModel")?.let {
            selectedLead=it
        }
        // A non-empty "regNo" argument wins, then the lead's registration, else "". For example,
        // with no argument and a lead registration of "X" the result is "X"; with neither the
        // result is "".
        registrationNo = if (arguments?.getString("regNo").isNullOrEmpty()) {
            if (selectedLead?.registrationNo.isNullOrEmpty()) {
                ""
            }
            else{
                selectedLead?.registrationNo
            }
        }
        else{
            arguments?.getString("regNo")
        }

        selectedCarTypeId=selectedLead?.carTypeId
        requireView().findViewById<TextInputLayout>(R.id.regNoContainer).editText?.setText(registrationNo)
        requireView().findViewById<TextInputLayout>(R.id.odometerContainer).editText?.setText(selectedLead?.odometerReading ?: "")
        // Builds the car description from the lead's brand, model and type names, using "" for any
        // part that is missing.
        requireView().findViewById<TextInputLayout>(R.id.carDetailsContainer).editText?.setText(getString(R.string.car_full_name_db,selectedLead?.carType?.brand?.name ?: "",selectedLead?.carType?.model?.name ?: "",selectedLead?.carType?.carType?.name?: ""))
        requireView().findViewById<Button>(R.id.nextButton).text=getString(R.string.save_button)
        // The fleet is passed to the registration search sheet, and its id is later sent as
        // fleet_id.
        selectedFleet=arguments?.getParcelable<FleetDetails>("FLEET")
        setObserver()
        // The lookup runs only for a non-empty registration. The loader shown here is hidden by
        // the lookup observer on both success and failure.
        if (registrationNo!!.isNotEmpty()) {
            showLoader()
            retailOrderUserDetailsViewModel.getCarUserList(registrationNo!!)
        }
        setEventListeners()
    }

    private fun setObserver() {
        // Handles the result of the save request made from the save button.
        businessOrderViewModel.saveUserAndCar().observe(this, EventObserver{
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // Field values are read when the response arrives, not when save was tapped. A
                    // response whose user is null posts nothing and shows no message.
                    it.data?.let {user->
                        user as SaveUserAndCar
                        if (user.user != null) {
                            EventBus.getDefault().post(
                                BusinessOrderDetailsAddedEvent(
                                    regNumber = requireView().findViewById<TextInputLayout>(R.id.regNoContainer)?.editText?.text.toString(),
                                    odometerReading = requireView().findViewById<TextInputLayout>(R.id.odometerContainer)?.editText?.text.toString(),
                                    driverName = requireView().findViewById<TextInputLayout>(R.id.driverNameTil)?.editText?.text.toString(),
                                    driverPhoneNumer = requireView().findViewById<TextInputLayout>(R.id.driverPhoneNumberTil)?.editText?.text.toString(),
                                    carId = user.car.id,
                                    carTypeId = selectedCarTypeId.toString()
                                )
                            )
                        }
                    } ?: run {
                        // Reached only when the success carries no data.
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                    // An error code of 105 also opens the session dialog after the toast.
                    if(it.errorCode==105){
                        showSessionDialog()
                    }
                }
            }
        })

        // Handles the registration lookup started in onFragmentViewHolderCreated.
        retailOrderUserDetailsViewModel.getCarUserList().observe(this, EventObserver{
            when (it) {
                is ResultState.Success -> {
                    (it.data as List<CarUser>?)?.let {
                        if (it.isNotEmpty()) {
                            // Only the first user's car id is kept. An empty or null list leaves
                            // selectedCarId unchanged, so the save button then goes through the
                            // save request.
                            selectedCarId=it[0].carId
                        }
                    }
                    hideLoader()
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                    if(it.errorCode==105){
                        showSessionDialog()
                    }
                }
            }
        })
    }


    private fun setEventListeners() {
        // A tap on the right-hand drawable opens the registration number search
        requireView().findViewById<TextInputEditText>(R.id.edtRegNo).setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right drawable. For example, with right
                // at 1000 and a drawable 48 wide, any release at rawX of 952 or more opens the
                // sheet. rawX is in screen coordinates, while right is relative to the parent.
                if (event.rawX >= (requireView().findViewById<TextInputEditText>(R.id.edtRegNo).right - requireView().findViewById<TextInputEditText>(
                        R.id.edtRegNo).getCompoundDrawables()[2].getBounds()
                        .width())
                ) {
                    // The sheet gets the fleet and the text currently typed, and its choice comes
                    // back to this fragment as a RegNoSelectedEvent.
                    val arguments = Bundle()
                    arguments.putParcelable("FLEET",selectedFleet)
                    arguments.putString("registration_no",requireView().findViewById<TextInputEditText>(R.id.edtRegNo).text?.toString())
                    val bottomSheet = FragmentFactory.fragment("REGISTRATION_NUMBER_FILTER", arguments)
                    bottomSheet?.show(
                        parentFragmentManager,
                        bottomSheet.javaClass.name
                    )
                // Consuming the release here stops the field from also handling it. Every other
                // touch returns false, so normal editing still works.
                return@OnTouchListener true
                }
            }
            false})
        requireView().findViewById<TextInputEditText>(R.id.edtRegNo).setOnClickListener {
        }

        // Opens the shared filter sheet in car-details mode, selected by the FRAGMENT_TYPE string.
        requireView().findViewById<TextInputEditText>(R.id.carDetails).setOnClickListener {
            val arguments = Bundle()
            arguments.putString("FRAGMENT_TYPE","FRAGMENT_CAR_DETAILS")
            val commonFilterFragment = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", arguments)
            commonFilterFragment?.show(parentFragmentManager, commonFilterFragment.javaClass.name)
        }

        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {
            // Only the first empty field, in this order, gets an error, and nothing is saved until
            // all five are filled.
            if (requireView().findViewById<TextInputEditText>(R.id.edtRegNo).text!!.isEmpty()){
                requireView().findViewById<TextInputEditText>(R.id.edtRegNo).setError("Enter registration no")
            }
            else if (requireView().findViewById<TextInputEditText>(R.id.odometerReading).text!!.isEmpty()){
                requireView().findViewById<TextInputEditText>(R.id.odometerReading).setError("Enter odometer reading")
            }
            else if (requireView().findViewById<TextInputEditText>(R.id.carDetails).text!!.isEmpty()){
                requireView().findViewById<TextInputEditText>(R.id.carDetails).setError("Enter Car Brand, Name, Type")
            } else if(requireView().findViewById<TextInputEditText>(R.id.driverNameEdt).text!!.isEmpty()){
                requireView().findViewById<TextInputEditText>(R.id.driverNameEdt).setError("Please enter driver name.")
            } else if(requireView().findViewById<TextInputEditText>(R.id.driverPhoneNumberEdt).text!!.isEmpty()){
            requireView().findViewById<TextInputEditText>(R.id.driverPhoneNumberEdt).setError("Please enter driver number.")
            }
            else {
                // A car id from the lookup or from the search sheet means the car already exists,
                // so no request is made.
                if (selectedCarId!=null) {
                    EventBus.getDefault().post(
                        BusinessOrderDetailsAddedEvent(regNumber = requireView().findViewById<TextInputLayout>(
                            R.id.regNoContainer)?.editText?.text.toString(),
                            odometerReading = requireView().findViewById<TextInputLayout>(
                                R.id.odometerContainer)?.editText?.text.toString(),
                            driverName = requireView().findViewById<TextInputLayout>(R.id.driverNameTil)?.editText?.text.toString(),
                            driverPhoneNumer = requireView().findViewById<TextInputLayout>(R.id.driverPhoneNumberTil)?.editText?.text.toString(),
                            carTypeId = selectedCarTypeId.toString(),
                            carId = selectedCarId!!
                        )
                    )
                }
                else {
                    // fleet_id is put in even when no fleet was passed, while name, email, mobile,
                    // odometer and car type are added only when present.
                    val params = HashMap<String, Any?>()
                    params["fleet_id"] = selectedFleet?.id
                    if (requireView().findViewById<TextInputEditText>(R.id.driverNameEdt).text.toString()
                            .isNotEmpty()
                    ) {
                        // Stores the field's Editable itself rather than a String, and the same
                        // goes for mobile and odometer_reading.
                        params["name"] =
                            requireView().findViewById<TextInputEditText>(R.id.driverNameEdt).text
                    }
                    // Email has no input field here, so it comes only from the lead.
                    if (!selectedLead?.email.isNullOrEmpty()) {
                        params["email"] = selectedLead?.email
                    }
                    if (requireView().findViewById<TextInputEditText>(R.id.driverPhoneNumberEdt).text.toString()
                            .isNotEmpty()
                    ) {
                        params["mobile"] =
                            requireView().findViewById<TextInputEditText>(R.id.driverPhoneNumberEdt).text
                    }
                    // This is the field's current text, so a registration typed or picked later
                    // through RegNoSelectedEvent is what is sent here.
                    params["registration_no"] = requireView().findViewById<TextInputEditText>(R.id.edtRegNo).text?.toString()
                    if (requireView().findViewById<TextInputLayout>(R.id.odometerContainer).editText?.text.toString()
                            .isNotEmpty()
                    ) {
                        params["odometer_reading"] =
                            requireView().findViewById<TextInputLayout>(R.id.odometerContainer).editText?.text
                    }
                    if (selectedCarTypeId != null) {
                        params["car_type_id"] = selectedCarTypeId!!
                    }
                    // The loader is hidden by the save observer whatever the outcome.
                    showLoader()
                    businessOrderViewModel.saveUserAndCar(params)
                }
            }
        }
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        // The base handler runs first, then this fragment reacts to the two selection events.
        super.onMessageEvent(event)
        when (event) {
            is CarTypeSelectionEvent -> {
                // The chosen car type is shown in the car details field with the car_name_db
                // format.
                selectedCar=event.carTypeResponse
                requireView().findViewById<TextInputLayout>(R.id.carDetailsContainer).editText?.setText(getString(R.string.car_name_db,event.carTypeResponse.brand?.name,event.carTypeResponse.model?.name,event.carTypeResponse.carType?.name))
                selectedCarTypeId = event.carTypeResponse.id
                // A new type no longer matches the previously found car, so the next save creates
                // one through the request.
                selectedCarId=null
            }
            is RegNoSelectedEvent ->{
                // A car picked from the search fills the registration, odometer and car details
                // and sets both ids, so the next save posts the event without a request.
                if (event.car != null) {
                    selectedCarByRegNo = event.car
                    requireView().findViewById<TextInputEditText>(R.id.edtRegNo)
                        .setText(event.car.registrationNo)
                    requireView().findViewById<TextInputEditText>(R.id.odometerReading)
                        .setText(event.car.odometerReading)
                    requireView().findViewById<TextInputEditText>(R.id.carDetails).setText(
                        getString(
                            R.string.car_name_db,
                            event.car.carTbl?.brand?.name,
                            event.car.carTbl?.model?.name,
                            event.car.carTbl?.carType?.name
                        )
                    )
                    // The car's type id is converted to Long to match selectedCarTypeId.
                    selectedCarTypeId = event.car.carTypeId?.toLong()
                    selectedCarId = event.car.id
                }
                else if(event.searchString!=null){
                    selectedCarByRegNo=null
                    requireView().findViewById<TextInputEditText>(R.id.edtRegNo).setText(event.searchString)
                    selectedCarTypeId=null
                    selectedCarId=null
                }

            }
        }
    }

    override fun getFragmentLayout(): Int {
        // This layout must contain every view id looked up in this fragment, including both driver
        // fields.
        return R.layout.fragment_car_details
    }
}
