/*
 * Shows one order's status screen in one of two modes picked by the "JOBCARD_UPDATE" argument:
 * job-card mode, where the user edits or sends an estimate, and paid/unpaid mode, where the user
 * marks the order complete, clears dues or sends a bill. The order ids come as a JSON list; the
 * first one is loaded from the view model, and the observed reply fills the screen and stores
 * statusUpdateModel, which the button handlers then read. Shared preferences hold the pending id
 * list for each mode under "JOBCARD_UPDATE" or "PAID_UNPAID_POPUP". Finishing an order drops its
 * id, pops this fragment and opens a new one for the next id, or clears the key when none are
 * left. The arguments must be parsed before the observers and the fetch, because both depend on
 * the mode flag and the order id.
 */
package cyvirel.executive.fragments.views.statusupdate

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.DelayReasonViewModel
import cyvirel.executive.fragments.views.bottomsheets.JsonDataOrderId
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class StatusUpdateFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    /**
     * Shared with the host activity's scope, so other fragments there see the same LiveData and
     * stored preferences.
     */
    private val delayReasonViewModel: DelayReasonViewModel by sharedViewModel()
    /**
     * False unless the arguments set it, so a missing flag means paid/unpaid mode.
     */
    private var isJobCardUpdate: Boolean = false
    /**
     * Set first from the argument JSON, then replaced by the list read back from shared
     * preferences whenever an id is dropped from the queue.
     */
    private lateinit var orderIdList: ArrayList<String>
    private var jsonOrderIds = ""

    /**
     * Holds the first id of the argument list. It stays empty if the arguments carry no data
     * string.
     */
    var orderId = ""
    /**
     * Assigned only in setDataOnUi, after a fetch succeeds. The click handlers that read it depend
     * on that having happened.
     */
    private lateinit var statusUpdateModel: JobCardUpdateModel
    /**
     * The adapter holds this same list instance, so setDataOnUi can append to it and then notify
     * the adapter.
     */
    private lateinit var orderInclusionList: ArrayList<String>
    private lateinit var orderInclusionAdapter: OrderInclusionAdapter
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_status_update
    }

    /**
     * The order matters: the arguments must load first, because observeData branches on
     * isJobCardUpdate and setAdapter needs orderInclusionList and orderId.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadOrderIdFromArguments()
        observeData()
        setAdapter()
        setonClickListener()
    }

    private fun setonClickListener() {
        requireView().findViewById<Button>(R.id.btnEditEstimate).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnSendEstimate).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnMarkComplete).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnCarNtDelivered).setOnClickListener(this)
    }

    private fun setAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rvInclusion).also { view ->
            view.layoutManager = LinearLayoutManager(requireContext())
            // The list is still empty here. Rows appear only after the fetched model's items are
            // appended.
            orderInclusionAdapter = OrderInclusionAdapter(orderInclusionList, this)
            view.adapter = orderInclusionAdapter
        }
        // Starts the fetch for the current mode. The result arrives through the matching observer
        // registered in observeData, not as a return value.
        if (isJobCardUpdate) {
            delayReasonViewModel.getJobCardStatus(orderId)
        } else {
            delayReasonViewModel.getPaidUnPaid(orderId)
            // Paid/unpaid mode reuses the same layout, so it relabels the header and hides the
            // job-card subtitle.
            requireView().findViewById<TextView>(R.id.tvFollowUp).text =
                getString(R.string.text_complete_update)
            requireView().findViewById<TextView>(R.id.tvJobCardSubTitle).visibility = View.GONE
        }
    }

    private fun loadOrderIdFromArguments() {
        orderInclusionList = arrayListOf()
        arguments?.let {
            isJobCardUpdate = it.getBoolean("JOBCARD_UPDATE")
            it.getString(AppENUM.DATA)?.let { data ->
                jsonOrderIds = data
                // The argument is a JsonDataOrderId JSON string. The list must hold at least one
                // id, because index 0 is read without a check.
                orderIdList = Gson().fromJson(jsonOrderIds, JsonDataOrderId::class.java).orderIdList
                orderId = orderIdList[0]
            }
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        TODO("Not yet implemented")
    }

    /**
     * Each branch compares the clicked id with an id looked up from the view, which is the same
     * value as the R.id constant.
     */
    override fun onClick(v: View) {
        when (v.id) {
            requireView().findViewById<Button>(R.id.btnEditEstimate).id -> {
                openOrderEstimate(AppENUM.OrderDetailPage.ORDER_ESTIMATE, orderId, "8")
            }

            requireView().findViewById<Button>(R.id.btnSendEstimate).id -> {
                // With no estimate delivery value there is nothing to send, so the user is sent to
                // the estimate screen instead.
                if (statusUpdateModel.estimateDelivery.isNullOrEmpty()) {
                    openOrderEstimate(AppENUM.OrderDetailPage.ORDER_ESTIMATE, orderId, "8")
                } else {
                    // The estimate goes out with the order id and the customer's email and mobile.
                    // The reply reaches the sendEstimateLiveData observer, which shows the message
                    // and moves the job-card queue on.
                    val map = HashMap<String, Any>()
                    map["order_id"] = orderId
                    map["email"] = statusUpdateModel.customerEmail
                    map["mobile"] = statusUpdateModel.customerPhone
                    showCircularProgressDialog(getString(R.string.text_please_wait))
                    delayReasonViewModel.sendEstimateToCustomer(map)
                }

            }
            requireView().findViewById<Button>(R.id.btnMarkComplete).id -> {
                // The order is treated as paid when the shown payment status matches the paid
                // text, ignoring case. For example, an unpaid order with dueAmount 7 still goes
                // straight to statusUpdate, while a due of 250 goes to clearDueAndComplete with
                // "250".
                if (requireView().findViewById<TextView>(R.id.tvPaymentStatus).text.toString()
                        .equals(context?.getString(R.string.text_paid), true) ||
                    statusUpdateModel.dueAmount < 10
                ) {
                    statusUpdate(statusUpdateModel.couponCode)
                } else {
                    clearDueAndComplete(orderId, statusUpdateModel.dueAmount.toString())
                }
            }

            requireView().findViewById<Button>(R.id.btnCarNtDelivered).id -> {
                // The same paid test as above. A paid order just leaves the queue, while an unpaid
                // one first asks whether to send the bill.
                if (requireView().findViewById<TextView>(R.id.tvPaymentStatus).text.toString()
                        .equals(context?.getString(R.string.text_paid), true)
                ) {
                    removePaidUnPaidData()
                } else {
                    val sendBillDialog = LayoutInflater.from(requireContext())
                        .inflate(R.layout.layout_send_bill, null)
                    val mAlertDialog = AlertDialog.Builder(requireContext())
                        .setView(sendBillDialog)
                        .show()
                    val btnNo = sendBillDialog.findViewById<Button>(R.id.btnNo)
                    // Declining the bill still removes the order from the pending paid/unpaid
                    // list.
                    btnNo.setOnClickListener {
                        mAlertDialog.dismiss()
                        removePaidUnPaidData()
                    }
                    val btnYes = sendBillDialog.findViewById<Button>(R.id.btnYes)
                    btnYes.setOnClickListener {
                        // dismiss returns Unit, so run executes this block right after the dialog
                        // is dismissed. The bill result then reaches the sendBillToCustomerStatus
                        // observer, which moves the queue on.
                        mAlertDialog.dismiss().run {
                            val email = statusUpdateModel.customerEmail
                            val phone = statusUpdateModel.customerPhone
                            CommonUtils.hideKeyboard(activity)
                            showCircularProgressDialog(getString(R.string.text_loading))
                            mAlertDialog.dismiss()
                            val map = HashMap<String, Any>()
                            map["order_id"] = orderId
                            map["email"] = email
                            map["mobile"] = phone
                            delayReasonViewModel.sendBillToCustomer(map)
                        }
                    }
                }

            }
        }
    }

    /**
     * Reads the pending paid/unpaid id list from preferences and removes the current order. If ids
     * remain, it saves them, pops this fragment and opens a new paid/unpaid fragment on the
     * remaining list, whose first id becomes the next order. For example, the stored list
     * ["A","B"] with the current order "A" becomes ["B"], and B is shown next. If the stored list
     * was only ["A"], the key is set to empty and the fragment is just popped.
     */
    private fun removePaidUnPaidData() {
        val gson = Gson()
        // This local name hides the field, which is why the current order is read through
        // this.orderId below.
        val orderId = gson.fromJson(
            delayReasonViewModel.sharedPreference.getString(
                requireContext(),
                "PAID_UNPAID_POPUP"
            ), JsonDataOrderId::class.java
        ).orderIdList
        this.orderIdList = orderId
        // ArrayList.remove drops only the first matching entry. If the current id is not stored,
        // the list is unchanged and the same list is opened again.
        orderIdList.remove(this.orderId)
        if (orderIdList.size != 0) {
            val jsonString = gson.toJson(JsonDataOrderId(orderIdList))
            delayReasonViewModel.sharedPreference.putString(
                context = requireContext(),
                key = "PAID_UNPAID_POPUP",
                value = jsonString
            )
            popBackStack()
            val bundle = Bundle()
            bundle.putString(AppENUM.DATA, jsonString)
            bundle.putBoolean("JOBCARD_UPDATE", false)
            addFragmentUtil(
                activity,
                FragmentFactory.fragment("JOBCARD_UPDATE", bundle)
            )
        } else {
            delayReasonViewModel.sharedPreference.putString(
                context = requireContext(),
                key = "PAID_UNPAID_POPUP",
                value = ""
            )
            popBackStack()
        }
    }

    /**
     * Needs the fragment to be attached, otherwise it throws. Choosing Yes records a payment for
     * the full due amount with fixed type, status and channel codes and an empty remark. Its
     * result goes to the updatePaymentLiveData observer, which then completes the order. Choosing
     * No only removes the order from the paid/unpaid queue.
     */
    private fun clearDueAndComplete(orderId: String, totalDue: String) {
        activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(requireContext().getString(R.string.text_clear_dues, totalDue))
                .setPositiveButton(
                    R.string.yes
                ) { _, _ ->
                    showCircularProgressDialog(getString(R.string.text_loading))
                    val map = HashMap<String, String>()
                    map["order_id"] = orderId
                    map[AppENUM.PaymentStaticValue.TYPE] = "3"
                    map[AppENUM.PaymentStaticValue.TRANSACTION_STATUS] = "300"
                    map[AppENUM.PaymentStaticValue.CHANNEL] = "2"
                    // The same string shown in the confirmation message is sent as the transaction
                    // amount.
                    map[AppENUM.PaymentStaticValue.TRANSACTION_AMOUNT] = totalDue
                    map[AppENUM.PaymentStaticValue.REMARK] = ""
                    delayReasonViewModel.updatePaymentData(map)
                }
                .setNegativeButton(R.string.no) { _, _ ->
                    removePaidUnPaidData()
                }
            builder.create()
            builder.show()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Asks for confirmation, then builds the completion payload: order type, order id, a coupon id
     * only when couponCode is non-empty, and a status id chosen by order type. The reply is
     * handled by the updateOrderPaymentStatus observer, which shows the message and moves the
     * paid/unpaid queue on.
     */
    private fun statusUpdate(couponCode: String?) {
        activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(R.string.status_update)
            builder.setMessage(getString(R.string.are_u_sure_u_want_mark_order_complete))
                .setPositiveButton(
                    R.string.yes
                ) { _, _ ->
                    val map = HashMap<String, Any>()
                    map["order_type"] = statusUpdateModel.orderType
                    map["order_id"] = orderId
                    if (!couponCode.isNullOrEmpty()) {
                        map["coupon_code_id"] = couponCode
                    }
                    // The completing status depends on the order type
                    when (statusUpdateModel.orderType) {
                        AppENUM.OrderTypeENUM.PREVENTIVE -> {
                            map["status_id"] = 180
                        }

                        AppENUM.OrderTypeENUM.GENERAL -> {
                            map["status_id"] = 90
                        }

                        AppENUM.OrderTypeENUM.INSURANCE -> {
                            map["status_id"] = 1400
                        }
                    }
                    showCircularProgressDialog(getString(R.string.text_please_wait))
                    delayReasonViewModel.completeOrderPayment(map)
                }
                .setNegativeButton(R.string.no) { _, _ ->
                    removePaidUnPaidData()
                }
            builder.create()
            builder.show()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * The job-card queue moves on before the estimate screen starts, so this fragment is already
     * replaced or popped when the user comes back.
     */
    private fun openOrderEstimate(isFrom: String, orderId: String, type: String) {
        removeJobCardStatus(orderId)
        val returnIntent = Intent(activity, OrderWrapperActivity::class.java).apply {
            putExtra("order_id", orderId)
            putExtra("open", isFrom)
            putExtra("type", type)
        }
        startActivity(returnIntent)
    }

    /**
     * Works like removePaidUnPaidData, but on the "JOBCARD_UPDATE" key, and the next fragment is
     * opened with the job-card flag set to true.
     */
    private fun removeJobCardStatus(orderId: String) {
        val gson = Gson()
        val orderIds = gson.fromJson(
            delayReasonViewModel.sharedPreference.getString(
                requireContext(),
                "JOBCARD_UPDATE"
            ), JsonDataOrderId::class.java
        ).orderIdList
        this.orderIdList = orderIds
        orderIdList.remove(orderId)
        if (orderIdList.size != 0) {
            val jobCardUpdate = gson.toJson(JsonDataOrderId(orderIdList))
            delayReasonViewModel.sharedPreference.putString(
                context = requireContext(),
                key = "JOBCARD_UPDATE",
                value = jobCardUpdate
            )
            popBackStack()
            val bundle = Bundle()
            bundle.putString(AppENUM.DATA, jobCardUpdate)
            bundle.putBoolean("JOBCARD_UPDATE", true)
            addFragmentUtil(
                activity,
                FragmentFactory.fragment("JOBCARD_UPDATE", bundle)
            )
        } else {
            // Here the fragment is popped before the key is cleared, while the paid/unpaid version
            // clears the key first.
            popBackStack()
            delayReasonViewModel.sharedPreference.putString(
                context = requireContext(),
                key = "JOBCARD_UPDATE",
                value = ""
            )
        }
    }

    /**
     * Registers only the observers for the current mode, with this fragment as the lifecycle
     * owner, so the other mode's results are never handled here.
     */
    private fun observeData() {
        if (isJobCardUpdate) {
            delayReasonViewModel.getJobCardUpdate().observe(this, EventObserver {
                // The progress bar is hidden for both success and failure.
                requireView().findViewById<ProgressBar>(R.id.progressBar4).visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let { response ->
                            if (response is JobCardUpdateModel) {
                                setDataOnUi(response)
                            }
                        }
                    }

                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        // A failure saying the order was not found, ignoring case, drops that id
                        // and moves to the next one. Any other failure just closes the screen.
                        if (it.errorMessage.equals("order not found", true)) {
                            removeJobCardStatus(orderId)
                        } else {
                            popBackStack()
                        }
                        // Error code 105 also opens the session dialog, on top of the handling
                        // above.
                        if (it?.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            })
            delayReasonViewModel.sendEstimateLiveData().observe(this, EventObserver {
                hideLoader()
                hideCircularProgressDialog()
                when (it) {
                    is ResultState.Success -> {
                        hideLoader()
                        it.data?.let { response ->
                            if (response is ServerResponse<*>) {
                                CommonUtils.showToast(activity, response.message)
                                removeJobCardStatus(orderId)
                            }
                        }
                    }

                    is ResultState.Failure -> {
                        hideLoader()
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it?.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            })
        } else {
            delayReasonViewModel.getPaidUnPaid().observe(this, EventObserver {
                requireView().findViewById<ProgressBar>(R.id.progressBar4).visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let { response ->
                            if (response is JobCardUpdateModel) {
                                setDataOnUi(response)
                            }
                        }
                    }

                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        // Unlike job-card mode, other failures leave this screen open.
                        if (it.errorMessage.equals("order not found", true)) {
                            removePaidUnPaidData()
                        }
                        if (it?.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            })
            delayReasonViewModel.sendBillToCustomerStatus().observe(this, EventObserver {
                hideLoader()
                hideCircularProgressDialog()
                when (it) {
                    is ResultState.Success -> {
                        hideLoader()
                        it.data?.let { response ->
                            if (response is ServerResponse<*>) {
                                CommonUtils.showToast(activity, response.message)
                                // A sent bill ends this order's turn in the paid/unpaid queue.
                                removePaidUnPaidData()
                            }
                        }
                    }

                    is ResultState.Failure -> {
                        hideLoader()
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it?.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            })
            // Receives the result of completeOrderPayment, whether it came from statusUpdate or
            // from the chain after a due payment.
            delayReasonViewModel.updateOrderPaymentStatus().observe(this, EventObserver {
                hideCircularProgressDialog()
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let { response ->
                            if (response is ServerResponse<*>) {
                                CommonUtils.showToast(requireContext(), response.message)
                                removePaidUnPaidData()
                            }
                        }
                    }

                    is ResultState.Failure -> {
                        // The progress dialog was already hidden at the top of this observer, so
                        // this call repeats it.
                        hideCircularProgressDialog()
                        CommonUtils.showToast(requireContext(), it.errorMessage)
                        if (it?.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }

            })

            // The second step of clearDueAndComplete: once the payment is recorded, the order is
            // completed with the same status-id mapping as statusUpdate, but with no coupon code.
            // The progress dialog stays up until the completion observer or a failure here hides
            // it.
            delayReasonViewModel.updatePaymentLiveData()
                .observe(this, EventObserver {
                    when (it) {
                        is ResultState.Success -> {
                            it.data?.let { updatePaymentResponse ->
                                if (updatePaymentResponse is ServerResponse<*>) {
                                    val map = HashMap<String, Any>()
                                    map["order_type"] = statusUpdateModel.orderType
                                    map["order_id"] = orderId
                                    when (statusUpdateModel.orderType) {
                                        AppENUM.OrderTypeENUM.PREVENTIVE -> {
                                            map["status_id"] = 180
                                        }

                                        AppENUM.OrderTypeENUM.GENERAL -> {
                                            map["status_id"] = 90
                                        }

                                        AppENUM.OrderTypeENUM.INSURANCE -> {
                                            map["status_id"] = 1400
                                        }
                                    }
                                    delayReasonViewModel.completeOrderPayment(map)
                                }
                            }
                        }

                        is ResultState.Failure -> {
                            CommonUtils.showToast(requireContext(), it.errorMessage)
                            hideCircularProgressDialog()
                            if (it?.errorCode == 105) {
                                showSessionDialog()
                            }
                        }
                    }
                })

        }
    }

    /**
     * Stores the model for the click handlers and shows the view group for the current mode. It
     * then fills the customer, car and amount fields and styles the payment status.
     */
    private fun setDataOnUi(searchOrderListModel: JobCardUpdateModel) {
        statusUpdateModel = searchOrderListModel
        if (isJobCardUpdate) {
            requireView().findViewById<Group>(R.id.groupJobCard).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.groupPaid).visibility = View.GONE
        } else {
            requireView().findViewById<Group>(R.id.groupJobCard).visibility = View.GONE
            requireView().findViewById<Group>(R.id.groupPaid).visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvName).text =
            searchOrderListModel.name
        requireView().findViewById<TextView>(R.id.tvCarName).text =
            searchOrderListModel.car
        requireView().findViewById<TextView>(R.id.tvChooseLocation).text =
            searchOrderListModel.registratinoNo
        // Each amount is shown with a currency sign in front of the model's value.
        requireView().findViewById<TextView>(R.id.tvGrossAmount).text =
            "\u20b9" + searchOrderListModel.grossAmount
        requireView().findViewById<TextView>(R.id.tvCouponDiscount).text =
            "\u20b9" + searchOrderListModel.couponDiscount
        requireView().findViewById<TextView>(R.id.tvTotalAmount).text =
            "\u20b9" + searchOrderListModel.totalAmount
        requireView().findViewById<TextView>(R.id.tvPaymentStatus).text =
            searchOrderListModel.paymentStatus
        requireView().findViewById<TextView>(R.id.tvFlat).text =
            "\u20b9" + searchOrderListModel.flatDiscount
        // A coupon name is shown in parentheses. An empty name hides the label instead.
        if (searchOrderListModel.couponName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvCouponName).text =
                "(" + searchOrderListModel.couponName + ")"
        } else {
            requireView().findViewById<TextView>(R.id.tvCouponName).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tvRFD).text =
            searchOrderListModel.statusUpdateTime
        // The onClick handlers test the same paid text, reading it back from tvPaymentStatus,
        // which is set just above.
        if (searchOrderListModel.paymentStatus.equals(getString(R.string.text_paid), true)) {
            requireView().findViewById<TextView>(R.id.tvPaymentStatus)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_icon_font, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.tvFlat).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvFlatTitle).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvPaymentStatus)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_frame_890, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.tvFlat).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvFlatTitle).visibility = View.VISIBLE
            // Unpaid orders relabel the mark-complete button, and that button leads to the
            // clear-dues flow unless the due is below 10.
            requireView().findViewById<Button>(R.id.btnMarkComplete).text =
                getString(R.string.text_update_amount_garage)
        }
        // Items are appended to whatever the shared list already holds, and then the adapter is
        // told to redraw all rows.
        searchOrderListModel.items.forEach { orderInclusionList.add(it) }
        orderInclusionAdapter.notifyDataSetChanged()
    }

}
