/*
 * Collects a car's registration number, odometer reading and car description for an order,
 * prefilling them from a lead in the arguments and posting them on the default EventBus once Next
 * passes validation. initializeViews reads the arguments, fills the three fields plus the
 * carBrand, carModelName and carTypeId fields, and then attaches the listeners. Tapping the car
 * details field or the registration field's right-hand icon opens a dialog built by
 * FragmentFactory. onMessageEvent handles CarTypeSelectionEvent and RegNoSelectedEvent by
 * overwriting the same fields, so the latest prefill or event decides what is posted. The posted
 * brand, model and ids come from these fields, not from the text on screen.
 */
package cyvirel.executive.fragments.views.createorder

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.models.createorder.Lead
import cyvirel.executive.models.eventbus.CarDetailsEnteredEvent
import cyvirel.executive.models.eventbus.CarTypeSelectionEvent
import cyvirel.executive.models.eventbus.RegNoSelectedEvent
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.response.Car
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.FragmentFactory
import org.greenrobot.eventbus.EventBus

class CarDetailsFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set only when a car is chosen through RegNoSelectedEvent, and cleared when a free-text
     * search string arrives instead; it is posted as "" while null.
     */
    private var carId: String? = null
    private var carTypeId: String? = null
    /**
     * Stays null for prefilled leads and for typed registration numbers, and is passed unchanged
     * into CarDetailsEnteredEvent.
     */
    private var selectedCarByRegNo: Car? = null
    private var selectedLead: LeadModel? = null
    private var newLead: Lead? = null
    private var selectedFleet: FleetDetails? = null
    /**
     * These start as empty strings, but a prefill or event with a missing brand or model name can
     * set them to null.
     */
    private var carBrand: String? = ""
    private var carModelName: String? = ""
    override fun getFragmentLayout(): Int = R.layout.fragment_car_details

    override fun onFragmentViewHolderCreated(
        baseFragmentViewHolder: BaseFragmentViewHolder,
        bundle: Bundle?
    ) {
        super.onFragmentViewHolderCreated(baseFragmentViewHolder, bundle)
        initializeViews()
    }

    private fun initializeViews() {
        // The fleet is not used on this screen; it is only forwarded to the registration number
        // search dialog.
        selectedFleet = arguments?.getParcelable<FleetDetails>("FLEET")
        // A "leadModel" argument takes priority, and "newLead" is read only when it is absent;
        // with neither, the fields start empty.
        if (arguments?.getParcelable<LeadModel>("leadModel") != null) {
            selectedLead = requireArguments().getParcelable<LeadModel>("leadModel")

            requireView().findViewById<TextInputEditText>(R.id.edtRegNo)
                .setText(selectedLead?.registrationNo)
            requireView().findViewById<TextInputEditText>(R.id.odometerReading)
                .setText(selectedLead?.odometerReading)
            if (selectedLead?.carType != null) {
                requireView().findViewById<TextInputEditText>(R.id.carDetails).setText(
                    getString(
                        R.string.car_name_db,
                        selectedLead!!.carType?.brand?.name,
                        selectedLead!!.carType?.model?.name,
                        selectedLead!!.carType?.carType?.name
                    )
                )
                carBrand = selectedLead!!.carType?.brand?.name
                carModelName = selectedLead!!.carType?.model?.name
                carTypeId = selectedLead!!.carType?.id.toString()
            }
        } else if (arguments?.getParcelable<Lead>("newLead") != null) {
            newLead = requireArguments().getParcelable<Lead>("newLead")
            requireView().findViewById<TextInputEditText>(R.id.edtRegNo)
                .setText(newLead?.registrationNo)
            requireView().findViewById<TextInputEditText>(R.id.odometerReading)
                .setText(newLead?.odometerReading)
            if (newLead?.carTypeObj != null) {
                // For a new lead, the type-name slot of car_name_db gets an empty string, so only
                // the brand and model appear.
                requireView().findViewById<TextInputEditText>(R.id.carDetails).setText(
                    getString(
                        R.string.car_name_db,
                        newLead?.carTypeObj?.brand?.name,
                        newLead?.carTypeObj?.model?.name,
                        ""
                    )
                )
                carBrand = newLead?.carTypeObj?.brand?.name
                carModelName = newLead?.carTypeObj?.model?.name
                carTypeId = newLead?.carTypeObj?.id.toString()
            }
        }
        // Listeners are attached in every case, including when neither lead argument is present.
        setEventListeners()
    }

    private fun setEventListeners() {
        // The button and the car details field share onClick, which branches on the view id.
        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener(this::onClick)

        requireView().findViewById<TextInputEditText>(R.id.carDetails)
            .setOnClickListener(this::onClick)

        // A tap on the right-hand drawable opens the registration number search
        requireView().findViewById<TextInputEditText>(R.id.edtRegNo).setOnTouchListener { _, motionEvent ->
            val drawableRight = 2
            // Index 2 of compoundDrawables is the right-hand drawable, since the array is ordered
            // left, top, right, bottom.
            val etRegistrationNo = requireView().findViewById<TextInputEditText>(R.id.edtRegNo)
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                // A tap counts when its x lies within the drawable's width of the field's right
                // edge; for example, with right = 1000 and a 64-pixel icon, any x of 936 or more
                // qualifies.
                if (motionEvent.rawX >= etRegistrationNo.right - etRegistrationNo.compoundDrawables[drawableRight].bounds.width()) {
                    // The search dialog opens only for ORDER_OF equal to "cyvirel", ignoring
                    // case; a missing key falls back to "" and never matches.
                    if (arguments?.getString("ORDER_OF", "")
                            .equals("cyvirel", ignoreCase = true)
                    ) {
                        val bundle = Bundle()
                        bundle.putParcelable("FLEET", selectedFleet)
                        // The dialog receives whatever text is currently typed in the field.
                        bundle.putString("registration_no", etRegistrationNo.text?.toString())
                        val dialogRegNumFilter: BaseFragment? = FragmentFactory.fragment(
                            "REGISTRATION_NUMBER_FILTER",
                            bundle
                        )
                        // FragmentFactory can return null, in which case the tap does nothing.
                        if (dialogRegNumFilter != null) {
                            dialogRegNumFilter.show(
                                parentFragmentManager,
                                dialogRegNumFilter.javaClass.name
                            )
                        }
                    }
                    // The touch is consumed even when ORDER_OF does not match and no dialog opens,
                    // so an icon tap never reaches the EditText's normal handling.
                    return@setOnTouchListener true
                }
            }
            // Other touches return false, so ordinary typing and cursor placement still work.
            return@setOnTouchListener false
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.nextButton -> {
                val etRegistrationNo = requireView().findViewById<TextInputEditText>(R.id.edtRegNo)
                val edt_odometerReading =
                    requireView().findViewById<TextInputEditText>(R.id.odometerReading)
                val tv_carDetails = requireView().findViewById<TextInputEditText>(R.id.carDetails)
                // The checks run in order, and the first failure is the only one reported. The
                // registration number must be 6 to 10 characters: "AB12" (4) or "AB12CD3456X" (11)
                // shows the toast, while "AB12CD34" (8) passes on to the odometer check.
                if (etRegistrationNo.text.toString().length == 0) {
                    etRegistrationNo.setError(getString(R.string.error_registration_no))
                } else if (etRegistrationNo.text.toString().length > 10 ||
                    etRegistrationNo.text.toString().length < 6
                ) {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.please_enter_valid_registration_number)
                    )
                } else if (edt_odometerReading.text.toString().length == 0) {
                    edt_odometerReading.error = getString(R.string.error_odometer_reading)
                } else if (tv_carDetails.text.toString().length == 0) {
                    tv_carDetails.error = getString(R.string.error_car_details)
                } else {
                    if (etRegistrationNo.text.toString().length > 0 &&
                        edt_odometerReading.text.toString().length > 0 &&
                        tv_carDetails.text.toString().length > 0
                    ) {
                        // A null carTypeId or carId is sent as "", while selectedCarByRegNo,
                        // carBrand and carModelName are passed as they are, possibly null.
                        EventBus.getDefault().post(
                            CarDetailsEnteredEvent(
                                selectedCarByRegNo,
                                etRegistrationNo.text.toString(),
                                edt_odometerReading.text.toString(),
                                tv_carDetails.text.toString(),
                                carBrand, carModelName, carTypeId ?: "",carId?:""
                            )
                        )
                    }
                }
            }
            R.id.carDetails -> {
                val bundle = Bundle()
                // The bundle tags the request as coming from the car details screen.
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_CAR_DETAILS")
                val dialogCommonFilter: BaseFragment? = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                if (dialogCommonFilter != null) {
                    dialogCommonFilter.show(
                        parentFragmentManager,
                        dialogCommonFilter.javaClass.name
                    )
                }
            }
        }
    }

    override fun onMessageEvent(baseEventBusModel: BaseEventBusModel) {
        // The base handling runs first, and then only the two event types below are acted on here.
        super.onMessageEvent(baseEventBusModel)
        when (baseEventBusModel) {
            is CarTypeSelectionEvent -> {
                requireView().findViewById<TextInputEditText>(R.id.carDetails)
                    .setText(
                        getString(
                            R.string.car_name_db,
                            baseEventBusModel.carTypeResponse.brand?.name,
                            baseEventBusModel.carTypeResponse.model?.name,
                            baseEventBusModel.carTypeResponse.carType?.name
                        )
                    )
                carBrand = baseEventBusModel.carTypeResponse.brand?.name
                carModelName = baseEventBusModel.carTypeResponse.model?.name
                // The safe call keeps carTypeId null when the response has no id, so it is posted
                // as "".
                carTypeId = baseEventBusModel.carTypeResponse.id?.toString()

            }
            is RegNoSelectedEvent -> {
                // A chosen car replaces all three fields and every cached value, taking brand,
                // model and type from its carTbl.
                if (baseEventBusModel.car != null) {
                    selectedCarByRegNo = baseEventBusModel.car
                    requireView().findViewById<TextInputEditText>(R.id.edtRegNo)
                        .setText(selectedCarByRegNo!!.registrationNo)
                    requireView().findViewById<TextInputEditText>(R.id.odometerReading)
                        .setText(selectedCarByRegNo!!.odometerReading)
                    requireView().findViewById<TextInputEditText>(R.id.carDetails).setText(
                        getString(
                            R.string.car_name_db,
                            selectedCarByRegNo!!.carTbl?.brand?.name,
                            selectedCarByRegNo!!.carTbl?.model?.name,
                            selectedCarByRegNo!!.carTbl?.carType?.name
                        )
                    )
                    carBrand= selectedCarByRegNo!!.carTbl?.brand?.name
                    carModelName =selectedCarByRegNo!!.carTbl?.model?.name
                    carId = selectedCarByRegNo!!.id
                    // The type id comes from the car's carTbl, while carId is the car's own id.
                    carTypeId = baseEventBusModel.car?.carTbl?.id
                } else {
                    // With no car but a search string, the typed text becomes the registration
                    // number and the earlier selection is cleared, so stale brand, model or ids
                    // are not posted. The odometer and car details text stay as they were. If both
                    // are null, nothing changes.
                    if (baseEventBusModel.searchString != null) {
                        selectedCarByRegNo = null
                        requireView().findViewById<TextInputEditText>(R.id.edtRegNo)
                            .setText(baseEventBusModel.searchString)
                        carBrand= ""
                        carModelName =""
                        carId = null
                        carTypeId = null
                    }
                }
            }
        }
    }
}
