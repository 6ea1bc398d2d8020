/*
 * Shows an order's delivery details and lets the user set a new estimated delivery date and time
 * through a shared ChatEscalationViewModel. When the view holder is created, the fragment reads
 * the order id from its arguments, wires the click handlers, registers two observers and requests
 * the estimate data. The first observer fills the detail views or, on failure, disables the update
 * button. Picking a date, then a time from a TIME_LIST fragment reached by event-bus messages,
 * builds the field text, and the update button sends that text to the view model, whose result the
 * second observer handles.
 */
package cyvirel.executive.fragments.views.updateestimate

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.ChatEscalationViewModel
import cyvirel.executive.fragments.views.chatesc.ChatEscModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.TimeEvent
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import java.lang.ref.WeakReference
import java.util.HashMap

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class UpdateEstimateDateTimeFragment : BaseFragment(), RecyclerItemClickListener,
    View.OnClickListener {

    /**
     * Stays empty when the arguments carry no string list under AppENUM.DATA, and is then sent to
     * the view model as is.
     */
    var orderId = ""

    override fun getFragmentLayout() = R.layout.fragment_update_estimate

    private var deliveryTime: String = ""
    private var deliveryDate: String = ""
    /**
     * Date text plus a space and the chosen time; it is also written back into the date field.
     */
    private var concatDateAndTime = ""
    private var chatEscModel: ChatEscModel? = null
    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments of that activity
     * see the same instance and LiveData.
     */
    private val chatEscalationViewModel: ChatEscalationViewModel by sharedViewModel()


    override fun onFragmentViewHolderCreated(holder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(holder, savedInstanceState)
        // Must run before getUpdateEstimateApi, which sends orderId with the request.
        loadOrderIdFromArguments()

        setOnClickListener()
        setObserver()
        getUpdateEstimateApi()
    }

    private fun setOnClickListener() {

        // The fragment itself is the listener, and onClick tells the three views apart by id.
        val OnClick = this

        requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).setOnClickListener(OnClick)
        requireView().findViewById<Button>(R.id.btnUpdate).setOnClickListener(OnClick)
        requireView().findViewById<ImageView>(R.id.ivCancelUpdateEst).setOnClickListener(OnClick)

    }

    private fun getUpdateEstimateApi() {
        chatEscalationViewModel.estimateUpdate(orderId)
    }

    private fun setObserver() {
        // Uses the fragment as lifecycle owner, and progressBar4 is hidden for every result state.
        chatEscalationViewModel.getChatEscLiveData().observe(this, EventObserver { state ->
            requireView().findViewById<ProgressBar>(R.id.progressBar4).visibility = View.GONE
            when (state) {
                is ResultState.Success -> {
                    state.data?.let { data ->
                        chatEscModel = if (data is ChatEscModel) data else null
                        requireView().findViewById<AppCompatTextView>(R.id.tvName).text = chatEscModel?.customerName
                        requireView().findViewById<TextView>(R.id.tvRegisteration).text = chatEscModel?.carDetails
                        requireView().findViewById<TextView>(R.id.tvOrderid).text = chatEscModel?.orderId
                        requireView().findViewById<TextView>(R.id.tvGarageName).text = chatEscModel?.garageName
                        requireView().findViewById<TextView>(R.id.tvStatus).text = chatEscModel?.previous_etd

                        requireView().findViewById<TextView>(R.id.tvCustomerContact).text = chatEscModel?.mobile

                    }
                }
                is ResultState.Failure -> {
                    hideCircularProgressDialog();
                    // Handle failure case
                    requireView().findViewById<ImageView>(R.id.ivCancelUpdateEst).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.btnUpdate).isEnabled = false
                    requireView().findViewById<Button>(R.id.btnUpdate).isClickable = false
                    requireView().findViewById<Button>(R.id.btnUpdate).alpha = 0.5f
                    CommonUtils.showToast(requireContext(), state.errorMessage)
                    // 105: session is no longer valid
                    if (state.errorCode == 105) {
                        showSessionDialog()
                    }

                }
            }

        })

        // Receives the outcome of updateOrderGSTAndIGSTPayment; every state hides all loaders, and
        // success needs no further handling.
        chatEscalationViewModel.updateOrderGSTAndIGSTPaymentStatus().observe(this, EventObserver { state ->
            hideLoader()
            hideCircularProgressDialog();
            requireView().findViewById<ProgressBar>(R.id.progressBar4).visibility = View.GONE

            when (state) {
                is ResultState.Success -> {
                }
                is ResultState.Failure -> {
                    // Handle failure case
                    CommonUtils.showToast(activity, state.errorMessage)
                    if (state.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })

    }


    private fun loadOrderIdFromArguments() {
        arguments?.getStringArrayList(AppENUM.DATA)?.let {
            // Only the first list element is read, and a null entry gives an empty id.
            orderId = it[0] ?: ""
        }
    }


    override fun onClick(v: View) {

        when (v.id) {
            // Each branch looks its view up again to get the id that v.id is compared with.
            requireView().findViewById<Button>(R.id.btnUpdate).id -> {

                // The field is filled by the date picker and by the time selection, so a blank
                // field means no date was picked yet.
                if (requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text.isNullOrBlank()) {
                    CommonUtils.showToast(requireContext(), getString(R.string.please_add_estimate_delivery_date))
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progressBar4).visibility = View.VISIBLE
                    // position is always 0, and estimatedatetime is the field's text, date and any
                    // appended time, sent as shown.
                    val mapOfOrderStatus = HashMap<String, Any>()
                    mapOfOrderStatus["order_id"] = orderId
                    mapOfOrderStatus["position"] = 0
                    mapOfOrderStatus["estimatedatetime"] = requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text.toString()

                    chatEscalationViewModel.updateOrderGSTAndIGSTPayment(mapOfOrderStatus)
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).id -> {

                // Weak references let the picker write into the field without keeping the view or
                // activity alive.
                CommonUtils.showDateWithMinDatePicker(
                    "END_DATE_PICKER",
                    WeakReference(requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et)),
                    WeakReference(activity)
                )
            }
            requireView().findViewById<ImageView>(R.id.ivCancelUpdateEst).id -> {

                popBackStack();

            }

        }
    }


    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        // An event whose text matches the update_start_date string resource opens the time list,
        // with the tag pickup_delivery_time in its bundle.
        if (event.str == this@UpdateEstimateDateTimeFragment.getString(R.string.update_start_date)) {
            val bundle = Bundle()
            bundle.putString("tag", "pickup_delivery_time")
            // Keeps the date text as it was before any time is appended.
            deliveryDate = requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text.toString()
            addFragmentUtil(
                requireActivity(),
                FragmentFactory.fragment("TIME_LIST", bundle)
            )
        } else if (event is TimeEvent) {
            // Only time events carrying the same string as the tag put in the bundle above are
            // handled here.
            if (event.str == "pickup_delivery_time") {
                // Removes the top back-stack entry before the field is updated.
                popBackStack()
                // If geValue returns "10", deliveryTime becomes "10:00" and the field becomes the
                // trimmed date text followed by " 10:00".
                deliveryTime = ("" + geValue(event.value)) + ":00"
                // The current field text is the date part, so choosing a time a second time
                // appends another time after the first.
                concatDateAndTime = requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text.toString().trim() + " " + deliveryTime
                requireView().findViewById<AppCompatTextView>(R.id.estimateddelivery_date_et).text = concatDateAndTime

            }

        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, data: Any?) {
        TODO("Not yet implemented")
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
