/*
 * Shows one order from a queue of order ids, collects an estimated delivery date and time and a
 * late reason, and sends them to the server through a view model shared with the host activity.
 * The fragment arguments carry a JSON list of ids, and the first id becomes the current order.
 * Observers are registered before the customer-data request starts, and the server results come
 * back through them. The date, time and reason selections arrive as event-bus messages. After a
 * successful save, the id is removed from the queue kept in shared preferences, and a fresh
 * instance is opened for the next id, or the screen simply closes.
 */
package cyvirel.executive.fragments.views.delayReason

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.DelayReasonViewModel
import cyvirel.executive.fragments.views.bottomsheets.JsonDataOrderId
import cyvirel.executive.fragments.views.searchorderlist.SearchOrderListModel
import cyvirel.executive.models.eventbus.DelayReasonEvent
import cyvirel.executive.models.eventbus.TimeEvent
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import java.lang.ref.WeakReference
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Screen sharing data through [DelayReasonViewModel].
 * Displays the [SearchOrderListModel] of the current order and saves late estimation data.
 * User can view service list and bill.
 * @param orderId used to get data of order
 * @param jsonOrderIds string used to convert to list of ids
 * @param reasonId -1 is default value when no reason is selected
 * @param deliveryDate store date text selected by user
 * @param deliveryTime store time selected by user
 * @param concatDateAndTime used to display date along with time on ui
 */
class DelayReasonFragment : BaseFragment(), View.OnClickListener {
    /**
     * Obtained with Koin's sharedViewModel, so the instance lives in the activity's ViewModelStore
     * and is shared with other fragments of the same activity.
     */
    private val delayReasonViewModel: DelayReasonViewModel by sharedViewModel<DelayReasonViewModel>()
    /**
     * Stays empty if no AppENUM.DATA argument is given; hitGetCustomerData then requests with an
     * empty id.
     */
    var orderId = ""
    /**
     * Assigned only when arguments are parsed or after a successful save; reading it before either
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var orderIdList: java.util.ArrayList<String>
    /**
     * While this stays -1, the save request leaves out late_reason_id and late_reason.
     */
    private var reasonId = -1
    /**
     * Snapshot of the date-only text, taken when the date event arrives and before a time is
     * appended to the field.
     */
    private var deliveryDate = ""
    private var deliveryTime = ""
    private var concatDateAndTime = ""
    private var email = ""
    private var jsonOrderIds = ""

    companion object {
        /**
         * A reason whose id equals this value shows the free-text remark field, and its text is
         * sent as other_reason.
         */
        const val REASON_CONST = 9
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_delay_reason
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // read order ids passed in arguments
        arguments?.getString(AppENUM.DATA)?.let {
            jsonOrderIds = it
            val jsonOrderId = Gson().fromJson(jsonOrderIds, JsonDataOrderId::class.java)
            orderIdList = jsonOrderId.orderIdList
            // The first id is the order this instance handles; an empty list would throw here. The
            // remaining ids are handled by later instances opened after a save.
            orderId = orderIdList[0]
        }
        observeData()
        hitGetCustomerData()
        requireView().findViewById<AppCompatTextView>(R.id.tvEstimateDelivery).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvReason).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvServices).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.save_tv).setOnClickListener(this)
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        // The time list fragment is tagged "pickup_delivery_time", and that tag is how the later
        // TimeEvent is matched in the next branch.
        if (event.str == resources.getString(R.string.update_start_date)) {
            val bundle = Bundle()
            bundle.putString("tag", "pickup_delivery_time")
            deliveryDate = requireView().findViewById<AppCompatTextView>(R.id.tvEstimateDelivery).text.toString()
            val timeFragment = FragmentFactory.fragment("TIME_LIST", bundle)
            FragmentTransactionUtil.addFragmentUtil(
                requireActivity(), timeFragment, true, R.id.fragmentDelayReason
            )
        } else if (event is TimeEvent && event.str == "pickup_delivery_time") {
            // handle time data
            // Whatever geValue returns gets ":00" appended as seconds, so "10:30" becomes
            // "10:30:00".
            deliveryTime = "${geValue(event.value)}:00"
            // Appends the time to whatever the field shows, so a field showing D becomes "D
            // 10:30:00".
            concatDateAndTime =
                requireView().findViewById<AppCompatTextView>(R.id.tvEstimateDelivery).text.toString()
                    .trim() + " " + deliveryTime
            requireView().findViewById<AppCompatTextView>(R.id.tvEstimateDelivery).text = concatDateAndTime
        } else if (event is DelayReasonEvent) {
            requireView().findViewById<TextView>(R.id.tvReason).text = event.delayReasonDataModel.status
            reasonId = event.delayReasonDataModel.id
            // Any other reason hides the remark and clears it, so a stale remark is not sent as
            // other_reason.
            if (reasonId == REASON_CONST) {
                requireView().findViewById<TextInputEditText>(R.id.remarkDelayReason).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextInputEditText>(R.id.remarkDelayReason).visibility = View.GONE
                requireView().findViewById<TextInputEditText>(R.id.remarkDelayReason).setText("")
            }

        }
    }

    override fun onClick(v: View) {
        // Each branch compares the clicked id with a view looked up again at click time.
        if (v.id == requireView().findViewById<AppCompatTextView>(R.id.tvEstimateDelivery).id) {
            CommonUtils.showDateWithMinDatePicker(
                "END_DATE_PICKER", WeakReference(
                    requireView().findViewById<AppCompatTextView>(R.id.tvEstimateDelivery)
                ), WeakReference(activity)
            )
        } else if (v.id == requireView().findViewById<TextView>(R.id.tvServices).id) {
            // A progress dialog is shown here; hideCircularProgressDialog is called in the
            // downloadEstimateStatus and save observers.
            showCircularProgressDialog(getString(R.string.text_please_wait))
            delayReasonViewModel.getBillPdf(orderId)
        } else if (v.id == requireView().findViewById<AppCompatTextView>(R.id.save_tv).id) {
            if (isValidation()) {
                showCircularProgressDialog(getString(R.string.text_please_wait))
                val hashmap = HashMap<String, Any>()
                val estimateDate =
                    requireView().findViewById<AppCompatTextView>(R.id.tvEstimateDelivery).text.toString().trim()
                if (estimateDate.isNotEmpty()) {
                    // More than one space-separated part means a time was appended. For example,
                    // "D 10:30:00" yields "<D as yyyy-MM-dd> 10:30:00", built from deliveryDate
                    // rather than the field. A date alone is formatted directly, and a null result
                    // from the formatter becomes "".
                    val statusDate = estimateDate.split(" ")
                    if (statusDate.size > 1) {
                        hashmap["estimated_delivery"] = "${
                            CommonUtils.getFormattedDateToServer(
                                "yyyy-MM-dd", deliveryDate
                            )
                        } $deliveryTime"
                    } else {
                        hashmap["estimated_delivery"] = CommonUtils.getFormattedDateToServer(
                            "yyyy-MM-dd", estimateDate
                        ) ?: ""
                    }
                }
                // other_reason is always sent and is empty when the remark field is hidden.
                hashmap["order_id"] = orderId
                hashmap["other_reason"] =
                    requireView().findViewById<TextInputEditText>(R.id.remarkDelayReason).text.toString().trim()
                if (reasonId != -1) {
                    hashmap["late_reason_id"] = reasonId
                    hashmap["late_reason"] = requireView().findViewById<TextView>(R.id.tvReason).text.toString()
                }
                delayReasonViewModel.saveDelayReasonData(hashmap)
            }
        } else if (v.id == requireView().findViewById<TextView>(R.id.tvReason).id) {
            val bundle = Bundle()
            bundle.putString("FRAGMENT_TYPE", "REASON_SELECT")
            // Opens the shared filter fragment in REASON_SELECT mode on top of this screen.
            BaseActivity.addFragment(parentFragmentManager, FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle))
        }
    }

    /**
     * Perform validation required fields
     */
    private fun isValidation(): Boolean {
        // Checks run in order, date then reason, so only the first missing field produces a toast.
        if (requireView().findViewById<AppCompatTextView>(R.id.tvEstimateDelivery).text.isEmpty()) {
            CommonUtils.showToast(requireContext(), "Please enter Estimate delivery date...")
            return false
        } else if (requireView().findViewById<TextView>(R.id.tvReason).text.isEmpty()) {
            CommonUtils.showToast(requireContext(), "Please select reason")
            return false
        } else {
            return true
        }
    }

    /**
     * Observe live data
     */
    private fun observeData() {
        // An empty list shows the server message and leaves the screen. Otherwise the first order
        // is displayed, and only then is the save button made enabled, opaque and clickable.
        delayReasonViewModel.getOrderList().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let {
                        val serverResponse = it as? ServerResponse<*>
                        // If the data is not an ArrayList, nothing is shown and only the loader is
                        // hidden.
                        var responseList = serverResponse?.data as? ArrayList<SearchOrderListModel>
                        responseList?.let {
                            if (responseList.isEmpty()) {
                                CommonUtils.showToast(activity, serverResponse?.message ?: "")
                                popBackStack()
                            } else {
                                val model = responseList[0]
                                model?.email?.let { modelEmail ->
                                    email = modelEmail
                                }
                                setDataOnUi(model)
                                requireView().findViewById<AppCompatTextView>(R.id.save_tv).isEnabled = true
                                requireView().findViewById<AppCompatTextView>(R.id.save_tv).alpha = 1f
                                requireView().findViewById<AppCompatTextView>(R.id.save_tv).isClickable = true
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    // Error code 105 additionally opens the session dialog; the other observers
                    // use the same rule.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
        delayReasonViewModel.downloadEstimateStatus().observe(this, EventObserver {
            hideCircularProgressDialog()
            it?.let {
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let {
                            val serverResponse = it as? ServerResponse<*>
                            serverResponse?.let { response ->
                                val data = response.data as? DelayReasonDataModels
                                val bundle = Bundle()
                                bundle.putParcelable(AppENUM.DATA, data as Parcelable?)
                                FragmentFactory.fragmentCustomDialog("SERVICES_CUSTOM_DIALOG", bundle)?.apply {
                                    setTargetFragment(this@DelayReasonFragment, 1)
                                    show(this@DelayReasonFragment.parentFragmentManager, javaClass.name)
                                }
                            }
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            }
        })
        // A success result here changes nothing visible; only the loaders are hidden and failures
        // are reported.
        delayReasonViewModel.sendEstimateLiveDataAfterSave().observe(this, EventObserver {
            hideLoader()
            hideCircularProgressDialog()
            it?.let {
                when (it) {
                    is ResultState.Success -> {
                        hideLoader()
                        it.data
                    }
                    is ResultState.Failure -> {
                        hideLoader()
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            }
        })
        delayReasonViewModel.getSaveDelayReason().observe(this, EventObserver {
            hideCircularProgressDialog()
            it?.let {
                when (it) {
                    is ResultState.Success -> {
                        val gson = Gson()
                        // The queue is re-read from preferences, not from this fragment's
                        // arguments, so the stored list decides which order comes next.
                        val jsonString = delayReasonViewModel.sharedPreference.getString(
                            requireContext(), "CUSTOMER_POPUP"
                        )
                        val jsonOrderId = gson.fromJson(jsonString, JsonDataOrderId::class.java)
                        orderIdList = jsonOrderId.orderIdList
                        // Removes the first matching id only. For example, with a stored queue
                        // ["A","B"], saving A stores ["B"] and opens a new instance showing B;
                        // saving B then stores "" and closes.
                        orderIdList.remove(orderId)
                        if (orderIdList.size != 0) {
                            // update local data
                            val jsonObjectData = gson.toJson(JsonDataOrderId(orderIdList))
                            delayReasonViewModel.sharedPreference.putString(
                                requireContext(), "CUSTOMER_POPUP", jsonObjectData
                            )
                            // This screen is popped before the next instance is added, so the
                            // order screens do not stack up.
                            popBackStack()
                            val bundle = Bundle()
                            bundle.putString(AppENUM.DATA, jsonObjectData)
                            addFragmentUtil(
                                activity, FragmentFactory.fragment("DELAY_REASON_FRAGMENT", bundle)
                            )
                        } else {
                            delayReasonViewModel.sharedPreference.putString(
                                requireContext(), "CUSTOMER_POPUP", ""
                            )
                            popBackStack()
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            }
        })
    }

    /**
     * Set [SearchOrderListModel] data on ui
     */
    private fun setDataOnUi(searchOrderListModel: SearchOrderListModel?) {
        // With a null model, every field is set to null, which a TextView shows as empty text.
        requireView().findViewById<TextView>(R.id.tvCustomerName).text = searchOrderListModel?.userName
        requireView().findViewById<TextView>(R.id.tvCarName).text = searchOrderListModel?.carName
        requireView().findViewById<TextView>(R.id.tvRegNo).text = searchOrderListModel?.registrationNo
        requireView().findViewById<TextView>(R.id.tvPickupDate).text = searchOrderListModel?.updatedAt
        requireView().findViewById<TextView>(R.id.tvStatus).text = searchOrderListModel?.statusName
        requireView().findViewById<TextView>(R.id.tvMobileNo).text = searchOrderListModel?.phone
        requireView().findViewById<TextView>(R.id.tvOrderId).text = searchOrderListModel?.orderId
        requireView().findViewById<TextView>(R.id.tvToolBarText).text = searchOrderListModel?.pendingDateText
    }

    /**
     * Hit api for get customer data
     */
    private fun hitGetCustomerData() {
        // The loader is hidden by the getOrderList observer when the result arrives.
        showLoader()
        delayReasonViewModel.hitCustomerDataLiveData(orderId)
    }
}
