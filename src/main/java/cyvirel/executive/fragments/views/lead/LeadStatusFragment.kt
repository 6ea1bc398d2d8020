/*
 * Lets the user move a lead to a new status (Pick Up, Walk In, Follow Up, or Dead for any other
 * STATUS_KEY) and send that change through the shared LeadStatusViewModel. Lead details are read
 * from a LeadModel or a NotificationLeadModel in the arguments and shown on screen. Garage,
 * assignee and city are picked in dialogs whose answers come back as event bus messages, which
 * onMessageEvent stores in fields. initiateView writes status_id into params when the view is
 * created; updateLead adds the remaining fields after the user confirms, and setObserver turns the
 * view model's result into a toast, dismissing on success.
 */
package cyvirel.executive.fragments.views.lead

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.LeadStatusViewModel
import cyvirel.executive.models.eventbus.CarSelectedEvent
import cyvirel.executive.models.eventbus.CrSelectLeadStatus
import cyvirel.executive.models.eventbus.GarageEvent
import cyvirel.executive.models.eventbus.UserEvent
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.lead.NotificationLeadModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import java.lang.ref.WeakReference

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Clicks reach onClick because each view registers this fragment as its listener, and the radio
 * group reports to onCheckedChanged.
 */
class LeadStatusFragment : BaseFragment(), RadioGroup.OnCheckedChangeListener {

    /**
     * onActivityCreated sets only one of these two models: leadModel when the arguments carry it,
     * otherwise notificationModel.
     */
    private var notificationModel: NotificationLeadModel? = null
    private var leadModel: LeadModel? = null
    private var leadName: String? = ""
    /**
     * Sent as the id parameter on update, whereas leadIdT is only displayed.
     */
    private var id_2: String? = ""
    /**
     * Sent as assign_to_id; it starts from the model and is replaced when the assignee picker
     * answers through a UserEvent or a CrSelectLeadStatus.
     */
    private var assignToId: String? = ""
    private var leadIdT: String? = ""
    private var garageLeadName: String? = ""
    private var mobileNumber: String? = ""
    /**
     * The -1 start value does not reach the request, since getData and
     * getDataFromNotificationModel both overwrite it.
     */
    private var selectedGarageId: Long? = -1
    private var locationId:String?=""
    private var cityLocation:String?=""

    /**
     * Request body for the update. status_id and arrival_mode are put here when the view is
     * created, and the rest in updateLead. The map lives as long as the fragment, so keys from a
     * failed attempt stay for the next one.
     */
    private val params = HashMap<String, Any?>()


    /**
     * Holds CE_CR_USER_TYPE once a radio button is checked, and is copied into the assignee
     * picker's arguments.
     */
    private val userListFragmentParams = Bundle()
    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so other fragments of that
     * activity see the same LiveData.
     */
    private val leadStatusViewModel: LeadStatusViewModel by sharedViewModel()
    /**
     * lateinit, so it must be set before updateLead reads it; the seed at the end of view setup
     * makes sure of that.
     */
    lateinit var selectedItem: String
    var startDate: String = ""
    var endDate: String =""

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_lead_status
    }

    /**
     * initiateView runs first so params already has status_id, and the observer is registered
     * before any update can be sent.
     */
    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        initiateView()
        requireView().findViewById<AppCompatTextView>(R.id.garageLeadStatusDetail).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.callIntent).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.selectAssignee).setOnClickListener(this)
        requireView().findViewById<AppCompatEditText>(R.id.chooseLocation).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.updateLeadStatus).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.selectDate).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.locationTag).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.backPressed).setOnClickListener(this)
        requireView().findViewById<RadioGroup>(R.id.assigneeRG).setOnCheckedChangeListener(this)
        setObserver()

        requireView().findViewById<AppCompatSpinner>(R.id.selectTimeSlot).adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            AppENUM.timeSlotList
        )


        requireView().findViewById<AppCompatSpinner>(R.id.selectTimeSlot).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Each pick replaces the slot; onNothingSelected keeps the last one.
                    selectedItem = parent.getItemAtPosition(position).toString()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        // Seeds the first slot right away, because the spinner's selection callback comes later
        // and updateLead may otherwise hit an uninitialized lateinit.
        selectedItem =
            requireView().findViewById<AppCompatSpinner>(R.id.selectTimeSlot).getItemAtPosition(0)
                .toString()


    }

    /**
     * Maps STATUS_KEY to a status id and to which inputs are shown. For example, "Follow Up" gives
     * status_id 500 with no arrival_mode, shows the assignee controls and hides location. A
     * missing or unknown key falls to the Dead branch, with status_id 2000.
     */
    private fun initiateView() {
        val statusKey = arguments?.get("STATUS_KEY")

        // Pick Up asks for a location but no assignee.
        if ("Pick Up" == statusKey) {
            requireView().findViewById<AppCompatTextView>(R.id.status).setText("Pick Up")
            params["status_id"] = 900
            params["arrival_mode"]="pickup"
            requireView().findViewById<AppCompatEditText>(R.id.chooseLocation).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.locationTag).visibility = View.VISIBLE
            requireView().findViewById<RadioGroup>(R.id.assigneeRG).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.assigneeTag).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.selectAssignee).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.assignToTag).visibility = View.GONE

        }else if ("Walk In" == statusKey) {
            requireView().findViewById<AppCompatTextView>(R.id.status).setText("Walk In")
            params["status_id"] = 1000
            params["arrival_mode"]="walkin"
            viewVisibilityGone()
        } else if ("Follow Up" == statusKey) {
            requireView().findViewById<AppCompatTextView>(R.id.status).setText("Follow Up")
            params["status_id"] = 500
            requireView().findViewById<RadioGroup>(R.id.assigneeRG).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.assigneeTag).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.selectAssignee).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.assignToTag).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatEditText>(R.id.chooseLocation).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.locationTag).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.status).setText("Dead")
            params["status_id"] = 2000
            viewVisibilityGone()
        }
    }

    /**
     * Hides both the location and the assignee inputs; the Walk In and Dead branches use it.
     */
    private fun viewVisibilityGone() {
        requireView().findViewById<AppCompatEditText>(R.id.chooseLocation).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.locationTag).visibility = View.GONE
        requireView().findViewById<RadioGroup>(R.id.assigneeRG).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.assigneeTag).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.selectAssignee).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.assignToTag).visibility = View.GONE
    }

    /**
     * Runs after the view exists, so setData can use requireView. With no arguments at all the
     * screen is popped off the back stack.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle: Bundle? = arguments
        if (bundle != null) {
            leadModel = bundle.getParcelable("lead_model")
            if (leadModel != null) {
                getData()
                setData()
            } else {
                // Reached when lead_model is absent. If notification_model is missing too, every
                // field is filled from null.
                notificationModel = bundle.getParcelable("notification_model")
                getDataFromNotificationModel()
                setData()
            }

        } else {
            activity?.supportFragmentManager?.popBackStack()
        }

    }

    /**
     * Copies the LeadModel fields that the screen shows and that updateLead sends.
     */
    private fun getData() {
        leadName = leadModel?.name
        leadIdT = leadModel?.leadId
        garageLeadName = leadModel?.garageDetails?.name
        mobileNumber = leadModel?.mobile
        selectedGarageId = leadModel?.garageDetails?.id
        assignToId = leadModel?.assignTo?.id.toString()
        id_2 = leadModel?.id.toString()
        cityLocation=leadModel?.location
        // An absent locationId becomes "", which updateLead treats as blank and so leaves
        // location_id out.
        locationId= leadModel?.locationId?.toString() ?: ""
    }

    /**
     * Same role as getData for a lead opened from a notification; its garage id is converted to
     * Long to match selectedGarageId.
     */
    private fun getDataFromNotificationModel(){
        leadName = notificationModel?.name
        id_2 = notificationModel?.id
        assignToId =notificationModel?.assignToId
        leadIdT = notificationModel?.leadId
        garageLeadName = notificationModel?.garageName
        mobileNumber = notificationModel?.mobile
        cityLocation=notificationModel?.location
        locationId= notificationModel?.locationId ?: ""
        selectedGarageId = notificationModel?.garageId?.toLong()

    }



    /**
     * Fills the visible fields; the location box starts with the lead's city name.
     */
    private fun setData() {
        requireView().findViewById<AppCompatTextView>(R.id.name).text = leadName
        requireView().findViewById<AppCompatTextView>(R.id.leadId).text = leadIdT
        requireView().findViewById<AppCompatTextView>(R.id.garageLeadStatusDetail).text =
            garageLeadName
        requireView().findViewById<AppCompatEditText>(R.id.chooseLocation).setText(cityLocation)
    }

    /**
     * Each picker is built by FragmentFactory. If that returns null, the click does nothing. A
     * picker's choice arrives later in onMessageEvent, not as a return value.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.garageLeadStatusDetail -> {
                val args = Bundle()
                // This direction string is the one onMessageEvent compares with GarageEvent.str,
                // which routes the garage answer back here.
                args.putString("direction", "add_garage_leadstatus")
                args.putBoolean("GARAGE_LIST    ", false)
                val dialog: BaseFragment =
                    FragmentFactory.fragment("GARAGE_LIST", args)
                        ?: return
                dialog.show(parentFragmentManager, dialog::class.java.name)

            }
            R.id.callIntent -> {
                // ACTION_CALL places the call without the dialer's confirmation step, and it needs
                // the CALL_PHONE permission. Without it the permission is asked for instead, and
                // the next tap calls.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                    startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$mobileNumber")))
                else requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), PHONE_CALL)

            }
            R.id.selectAssignee -> {
                val args = Bundle()
                args.putString("FRAGMENT_TYPE", "FRAGMENT_LEAD_STATUS")
                args.putInt("type", 0)
                args.putBoolean("CE_CR_FLAG",true)
                // The CE or CR choice of the radio group, as CE_CR_USER_TYPE
                args.putAll(userListFragmentParams)
                val dialog: BaseFragment =
                    FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", args) ?: return
                dialog.show(parentFragmentManager, dialog::class.java.name)
            }
            R.id.chooseLocation -> {
                val args = Bundle()
                args.putString("FRAGMENT_TYPE", "FRAGMENT_CITY_LIST")
                val dialog: BaseFragment =
                    FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", args)
                        ?: return
                dialog.show(parentFragmentManager, dialog::class.java.name)
            }
            // The update goes through a confirmation dialog before anything is sent.
            R.id.updateLeadStatus -> {
                showDialog()
            }
            R.id.selectDate -> {

                // updateLead reads the selectDate text as pick_up_date, so that text is where the
                // chosen date is kept. The view and the activity are passed as weak references so
                // the picker does not keep them alive.
                CommonUtils.showDateWithMinDatePicker(
                    "END_DATE_PICKER",
                    WeakReference(requireView().findViewById<AppCompatTextView>(R.id.selectDate)),
                    WeakReference(activity)
                )
            }
            R.id.backPressed -> {
                activity?.supportFragmentManager?.popBackStack()
            }

            else -> return

        }

    }

    /**
     * Reads the checked id from the group itself. CE stores CE_CR_USER_TYPE 2. CR stores 0 when
     * leadModel's leadType is "general" and 1 otherwise, so a lead opened from a notification,
     * where leadModel is null, gets 1.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkId: Int) {
        if (requireView().findViewById<RadioGroup>(R.id.assigneeRG) != null) {
            val selectedRadioButtonId =
                requireView().findViewById<RadioGroup>(R.id.assigneeRG).checkedRadioButtonId

            when (selectedRadioButtonId) {

                R.id.selectCE -> {
                    requireView().findViewById<AppCompatTextView>(R.id.assignToTag)
                        .setText(getString(R.string.ce));
                    userListFragmentParams.putInt("CE_CR_USER_TYPE",2);
                }

                R.id.selectCR -> {
                    requireView().findViewById<AppCompatTextView>(R.id.assignToTag)
                        .setText(getString(R.string.cr));
                    if (leadModel?.leadType == "general") {
                        userListFragmentParams.putInt("CE_CR_USER_TYPE",0);
                    }
                    else {
                        userListFragmentParams.putInt("CE_CR_USER_TYPE",1);
                    }
                }

            }
        }

    }


    /**
     * Only the positive button starts updateLead. The neutral Cancel button reaches the same
     * listener but matches no branch, so the dialog just closes.
     */
    private fun showDialog() {
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setTitle(getString(R.string.update_status))
        alertDialog.setMessage(getString(R.string.lead_status_dialogue_msg))


        val listener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    updateLead()
                }

            }
        }


        alertDialog.setPositiveButton(getString(R.string.yes), listener)
        alertDialog.setNeutralButton(getString(R.string.cancel), listener)


        val dialog: AlertDialog = alertDialog.create()
        dialog.show()
    }

    /**
     * Checks the date first and then the time slot, and stops at the first empty one with a toast.
     * Otherwise it adds the lead fields to the params already holding status_id. For example, a
     * Walk In lead whose locationId is "" sends status_id 1000 and arrival_mode walkin with no
     * location_id.
     */
    private fun updateLead() {
        val date =
            requireView().findViewById<AppCompatTextView>(R.id.selectDate).text

        if (date.isNullOrEmpty()) {
            CommonUtils.showToast(activity, "Please Select Date")
        } else if (selectedItem.isEmpty()) {
            CommonUtils.showToast(activity, "Please Select time Slot")
        } else {
            params["id"] = id_2
            params["name"] = leadName
            params["mobile"] = mobileNumber
            if (requireView().findViewById<AppCompatTextView>(R.id.selectDate).text != null)
            params["pick_up_date"] = requireView().findViewById<AppCompatTextView>(R.id.selectDate).text
            params["pick_up_time"] = selectedItem
            if (!locationId.isNullOrBlank())
                params["location_id"] = locationId
            // location is sent only when cityLocation is non-null; an empty string is still sent.
            if (cityLocation!=null)
                params["location"] = cityLocation
            params["garage_id"] = selectedGarageId
            params["assign_to_id"]=assignToId
            // The loader shown here is hidden by the observer in setObserver when the result
            // arrives.
            showLoader()
            leadStatusViewModel.addNewLead(params);

        }

    }

    /**
     * Uses this fragment as the lifecycle owner. On success the screen is dismissed; on failure it
     * stays open, so another confirm resends the same params.
     */
    private fun setObserver() {
        leadStatusViewModel.addNewLead().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.text_lead_updated)
                    )
                    dismiss()
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.sorry_error_occurred)
                    )
                }
            }
            hideLoader()
        })

    }


    /**
     * Each picker answer updates both the text on screen and the field that updateLead sends, so
     * what is shown matches the request.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        // Only a UserEvent whose str equals the user_list string is taken as an assignee choice.
        if (event is UserEvent && event.str == getString(R.string.user_list)) {
            requireView().findViewById<AppCompatTextView>(R.id.selectAssignee).setText(event.name)
            assignToId = event.id.toString()

        } else if (event is GarageEvent && event.str == "add_garage_leadstatus"){
            requireView().findViewById<AppCompatTextView>(R.id.garageLeadStatusDetail).text=event.value
            selectedGarageId = event.id
        }else if(event is CrSelectLeadStatus){
            // The chosen CR id is kept as a tag on the assignee view and sent as assign_to_id.
            requireView().findViewById<AppCompatTextView>(R.id.selectAssignee).setTag(R.id.customerRepresentative,event.selectedCR?.id)
            assignToId = event.selectedCR?.id?.toString()
            requireView().findViewById<AppCompatTextView>(R.id.selectAssignee).text=event.selectedCR?.name
        }else if(event is CarSelectedEvent){

            requireView().findViewById<AppCompatEditText>(R.id.chooseLocation).setText(event.selectedCar.name)
            // The location picker answers with a CarSelectedEvent: its city's id and name are
            // sent as location_id and location.
            locationId= event.selectedCar.id.toString()
            cityLocation = event.selectedCar.name
        }

    }

}
