/*
 * A fragment that shows one order's progress summary as a vertical list of stage rows and a
 * horizontal history strip, and runs the order's end-stage actions from there. The order model
 * arrives as a parcelable argument, and the summary is fetched through the shared OrderViewModel.
 * One ArrayList backs both adapters. Clicks on the completion button and on row buttons open
 * confirmation dialogs, which call view-model methods. Each call's result comes back through one
 * of the LiveData observers registered in setOrderObserver. Those observers update the rows, this
 * fragment's copy of the order model and the hosting OrderWrapperActivity. Row positions are fixed
 * in this code: index 2 is the job card row, 3 the estimate row and 4 the bill row.
 */
package cyvirel.executive.fragments.views.orders.ordersummery

import android.Manifest
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.example.OrderSummeryData
import com.kyanogen.signatureview.SignatureView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.lead.OrderStatus
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.PaymentDataModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.ManagePermissions
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Acts as its own click listener for the completion button, as the row-click callback for the
 * category adapter and as the swipe-to-refresh listener.
 */
class OrderSummeryFragment : BaseFragment(), View.OnClickListener, RecyclerItemClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Working copy of the order. Observers change its statusId and billSend in place, so later
     * clicks see the new state without a reload.
     */
    private var jobCardOrderModel: OrderModel? = null
    /**
     * sharedViewModel gives the instance scoped to the host activity, so other screens of the same
     * activity share the LiveData observed here.
     */
    private val orderViewModel: OrderViewModel by sharedViewModel()
    /**
     * The same list object is passed to both adapters, so it must be changed in place (clear or
     * addAll), never reassigned, or one adapter would keep showing stale rows.
     */
    private lateinit var orderSummeryDataList: ArrayList<OrderSummeryData>
    private lateinit var orderSummeryCategoryAdapter: OrderSummeryCategoryAdapter
    private lateinit var orderSummeryHistoryAdapter: OrderSummeryHistoryAdapter
    /**
     * Copied from show_complete_button of the last summary row. True makes onClick run the
     * completion flow, false makes it navigate the pager, and null makes onClick do nothing.
     */
    private var isComplete: Boolean? = false
    /**
     * Set to the drawn signature when the signature dialog is saved.
     */
    private var bitmap: Bitmap? = null
    private lateinit var managePermissions: ManagePermissions
    /**
     * Permission list handed to ManagePermissions in initPermission.
     */
    val list = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Reads the order argument and wires the swipe and button listeners. Without any arguments
     * bundle the fragment pops the activity back stack instead of showing an empty summary.
     */
    override fun onFragmentViewHolderCreated(
        baseFragmentViewHolder: BaseFragment.BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(baseFragmentViewHolder, savedInstanceState)
        // Only tvCompleteButton is registered with this fragment as click listener, which is why
        // onClick never checks which view was tapped.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderSummery)
            .setOnRefreshListener(this)
        requireView().findViewById<TextView>(R.id.tvCompleteButton).setOnClickListener(this)
        initPermission()
        // The model is looked up under the key "order_model". A bundle without that key leaves
        // jobCardOrderModel null, and then the summary fetches below are skipped.
        arguments?.let {
            jobCardOrderModel = arguments?.getParcelable<OrderModel>("order_model")
        } ?: run {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Starts the summary fetch, registers every observer and builds both lists. Results that
     * arrive later fill orderSummeryDataList and notify the adapters created here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before any observer can fire, because the success handler clears and fills this
        // exact list.
        orderSummeryDataList = ArrayList()
        // No fetch happens without an orderId; the screen then stays with empty lists.
        jobCardOrderModel?.orderId?.let { orderViewModel.getOrderSummery(it) }
        setOrderObserver()
        // The category adapter gets the status, the shared list, this fragment as row-click
        // callback, the order model and the checkOtherCountry flag from BaseFragment.
        orderSummeryCategoryAdapter = OrderSummeryCategoryAdapter(
            jobCardOrderModel?.statusId,
            orderSummeryDataList,
            this, jobCardOrderModel, this.checkOtherCountry()
        )
        // The history adapter reads the same list, so one notifyDataSetChanged per adapter after a
        // fetch keeps both in step.
        orderSummeryHistoryAdapter = OrderSummeryHistoryAdapter(orderSummeryDataList)
        requireView().findViewById<RecyclerView>(R.id.rvOrderSummery).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = orderSummeryCategoryAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.rvHistory).apply {
            // Horizontal layout, not reversed, so history entries run left to right in list order.
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = orderSummeryHistoryAdapter
        }
    }
    /**
     * Registers one observer per view-model stream. Each handler hides the progress UI, shows the
     * server message, updates rows or the host activity on success, and on failure shows the
     * error. Several failure handlers open the session dialog when errorCode is 105.
     */
    private fun setOrderObserver() {
        // Handles the result of getOrderSummery, which both the first load and every swipe or
        // refreshPage call trigger.
        orderViewModel.orderSummeryLivedata.observe(this, EventObserver {
            // The inline progress bar is hidden on success and on failure alike, so it never stays
            // visible after a response.
            requireView().findViewById<ProgressBar>(R.id.pbOrderSummery).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        val responseList = data as? List<OrderSummeryData>
                        // Replaces the rows in place. A response that is not a List clears the
                        // rows and adds nothing, so the lists go empty while the button logic
                        // below still runs.
                        orderSummeryDataList.clear()
                        responseList?.let { it1 -> orderSummeryDataList.addAll(it1) }
                        orderSummeryCategoryAdapter.notifyDataSetChanged()
                        orderSummeryHistoryAdapter.notifyDataSetChanged()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderSummery).isRefreshing = false
                        // Status 90 is the value this code treats as completed: the button is
                        // locked green. Any other status re-enables a white button with black
                        // text.
                        if (jobCardOrderModel?.statusId == 90) {
                            setCompletedButtonUi()
                        } else {
                            requireView().findViewById<TextView>(R.id.tvCompleteButton).isEnabled = true
                            requireView().findViewById<TextView>(R.id.tvCompleteButton).isClickable = true
                            requireView().findViewById<CardView>(R.id.clCompleteButton)
                                .setCardBackgroundColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.white
                                    )
                                )
                            requireView().findViewById<TextView>(R.id.tvCompleteButton).setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.black
                                )
                            )
                            // The last row decides the button label. For example, a final row with
                            // show_complete_button true shows the mark-complete text and sets
                            // isComplete true; with false it shows the send-bill text. An empty
                            // list leaves isComplete and the label unchanged.
                            if (orderSummeryDataList.size > 0) {
                                isComplete =
                                    orderSummeryDataList[orderSummeryDataList.size - 1].show_complete_button
                                isComplete?.let {
                                    if (it) {
                                        requireView().findViewById<TextView>(R.id.tvCompleteButton).text =
                                            context?.getString(R.string.mark_complete)
                                    } else {
                                        requireView().findViewById<TextView>(R.id.tvCompleteButton).text =
                                            context?.getString(R.string.text_send_bill)
                                    }
                                }
                            }
                        }
                        // The button card is shown only once a summary with data has arrived, in
                        // both status branches.
                        requireView().findViewById<CardView>(R.id.clCompleteButton).visibility =
                            View.VISIBLE
                    } ?: run {
                        // Runs when the success state carries null data; the list and button are
                        // left as they were.
                        CommonUtils.showToast(
                            requireContext(),
                            getString(R.string.no_data_found)
                        )
                    }

                }

                is ResultState.Failure -> {
                    // Stopping the swipe spinner here too keeps a failed pull-to-refresh from
                    // spinning forever.
                    CommonUtils.showToast(requireContext(), it.errorMessage)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderSummery).isRefreshing = false
                    // Error code 105 is routed to showSessionDialog from BaseFragment; other codes
                    // only show the toast.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }

            }
        })

        // Result of sendBillToCustomer. On success the host activity is told the bill and estimate
        // were sent, and billSend becomes 1, which onClick requires before it completes an order.
        orderViewModel.sendBillToCustomerStatus().observe(this@OrderSummeryFragment, EventObserver {
            hideLoader()
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    it.data?.let {
                        val responseObject = it as? ServerResponse<*>
                        responseObject?.let {
                            CommonUtils.showToast(activity, it.message)
                            (activity as OrderWrapperActivity).sendEstToCustomer(1)
                            (activity as OrderWrapperActivity).enableSendBillButton(1)
                            (activity as OrderWrapperActivity).setRefreshEnable(true)
                            // Updated locally so that a later tap on the completion button passes
                            // the billSend check without refetching the summary.
                            jobCardOrderModel?.billSend = 1
                            // Hides the send button on row 4, the bill row. The guard checks only
                            // that the list is not empty.
                            if (orderSummeryDataList.size > 0) {
                                orderSummeryDataList[4].showSendPdf = false
                                orderSummeryCategoryAdapter.notifyItemChanged(4)
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) {
                        this.showSessionDialog()
                    }
                }
            }
        })

        // Result of the estimate-approval call, which comes from both the approval button and the
        // saved-signature path.
        orderViewModel.estimateApprovedOrderSummeryLiveData.observe(this, EventObserver {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    it.data?.let {
                        val responseObject = it as? ServerResponse<*>
                        responseObject?.let {
                            CommonUtils.showToast(activity, it.message)
                            val response = it.data as? OrderStatus
                            // The server may return the new order status inside data; when it
                            // does, the host activity takes it, and when it does not, the activity
                            // status is left alone.
                            response?.let { statusId ->
                                (activity as OrderWrapperActivity).setStatus(statusId.orderStatus)
                            }
                            // Row 3 is the estimate row; its approve button is hidden once
                            // approval succeeds.
                            if (orderSummeryDataList.size > 0) {
                                orderSummeryDataList[3].showApproveButton = false
                                orderSummeryCategoryAdapter.notifyItemChanged(3)
                            }
                            (activity as OrderWrapperActivity).makeOrderEstimateApproved(1)
                            (activity as OrderWrapperActivity).setRefreshEnable(true)
                        }
                    }
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) {
                        this.showSessionDialog()
                    }
                }
            }
        })

        // Result of getPaymentDataFromOrderSummery, which onClick triggers when the bill is sent
        // but the order is not marked paid. The outstanding amount decides the next dialog.
        orderViewModel.paymentLiveDataFromOrderSummery.observe(this, EventObserver {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { messageResponse ->
                        val response = messageResponse as? PaymentDataModel
                        response?.let {
                            it.order?.let {
                                val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
                                val formate = df.format(it.total_due?.toDouble() ?: 0.0)

                                // The due amount is rounded to two places before the check. For
                                // example, 7.5 becomes 7.50 and goes straight to the completion
                                // confirmation, 250 becomes 250.00 and asks to clear dues first,
                                // and 9.999 rounds to 10.00 and also asks to clear dues. A null
                                // total_due counts as 0.00.
                                if (formate.toDouble() < 10) {
                                    statusUpdate(
                                        jobCardOrderModel?.fleetlList?.fleetType,
                                        jobCardOrderModel?.ordersCoupons?.couponDetail?.code,
                                        jobCardOrderModel?.orderType,
                                        jobCardOrderModel?.orderId
                                    )
                                } else {
                                    // Continues through updatePaymentDataOrderSum; its observer
                                    // then posts the completion map.
                                    clearDueAndComplete(
                                        it.order_id,
                                        it.total_due
                                    )
                                }
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                    if (it.errorCode == 105) {
                        this.showSessionDialog()
                    }
                }
            }
        })

        // Result of completeOrderPaymentOrderSummery, reached from hitPaymentApi and from the
        // payment-update observer. Success locks the order as completed.
        orderViewModel.updateOrderPaymentStatusOrderSummery()
            .observe(this@OrderSummeryFragment, EventObserver {
                hideCircularProgressDialog()
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let { it1 ->
                            (activity as OrderWrapperActivity).setRefreshEnable(
                                true
                            )
                            val res = it1 as? ServerResponse<*>
                            res?.let {
                                CommonUtils.showToast(
                                    requireContext(),
                                    it.message
                                )
                                // The data is cast to OrderModel only to forward its orderStatus
                                // to the host activity; the local model is not replaced.
                                val model: OrderModel? = it.data as? OrderModel
                                // Set before setCompletedButtonUi, because that method does
                                // nothing unless statusId is already 90.
                                jobCardOrderModel?.statusId = 90
                                setCompletedButtonUi()
                                model?.let { result ->
                                    (activity as OrderWrapperActivity).markPaymentCompleteFromorderSummery(
                                        result.orderStatus
                                    )
                                }
                            }

                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(
                            requireContext(),
                            it.errorMessage
                        )
                        // Failures other than the session error open the dialog built by
                        // FragmentFactory under "PAYMENT_FAILURE", with the error message passed
                        // in the bundle under AppENUM.DATA.
                        if (it.errorCode == 105) {
                            this.showSessionDialog()
                        } else {
                            // The bundle carries the server's error text so the dialog can show
                            // it.
                            val bundle = Bundle()
                            bundle.putString(AppENUM.DATA, it.errorMessage)
                            FragmentFactory.fragmentCustomDialog(
                                "PAYMENT_FAILURE",
                                bundle
                            )?.let { dialogFragment ->
                                dialogFragment.show(
                                    parentFragmentManager,
                                    dialogFragment.javaClass.name
                                )
                            }
                        }
                    }
                }
            })
        // Result of sending the estimate. On success the estimate row swaps its send button for
        // the approve button.
        orderViewModel.sendEstimateToCustomerStatusOrderSumm()
            .observe(this@OrderSummeryFragment, EventObserver {
                hideCircularProgressDialog()
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let {
                            val responseObject = it as? ServerResponse<*>
                            responseObject?.let { res ->
                                CommonUtils.showToast(
                                    activity,
                                    res.message
                                )
                                // The activity updates are skipped when the host is not an
                                // OrderWrapperActivity; the row update below runs either way.
                                if (activity is OrderWrapperActivity) {
                                    val response: OrderStatus? = res.data as? OrderStatus
                                    (activity as OrderWrapperActivity).sendEstToCustomer(1)
                                    (activity as OrderWrapperActivity).setRefreshEnable(true)
                                    response?.let {
                                        (activity as OrderWrapperActivity).setStatus(it.orderStatus)
                                    }
                                }
                                // Row 3 is the estimate row: its send button is hidden and its
                                // approve button shown, so approval becomes the next step.
                                if (orderSummeryDataList.size > 0) {
                                    orderSummeryDataList[3].showSendPdf = false
                                    orderSummeryDataList[3].showApproveButton = true
                                    orderSummeryCategoryAdapter.notifyItemChanged(3)
                                }
                            }
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) {
                            this.showSessionDialog()
                        }
                    }
                }
            })

        // Result of sendReviewLink; it shows only a toast and changes no rows.
        orderViewModel.sendReviewLink.observe(this@OrderSummeryFragment, EventObserver {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        requireContext(),
                        it.errorMessage
                    )
                }

                is ResultState.Success -> {
                    it.data?.let {
                        val responseObject = it as? ServerResponse<*>
                        responseObject?.let {
                            CommonUtils.showToast(
                                requireContext(),
                                it.message
                            )
                        }
                    }
                }
            }
        })

        // Result of resendEditNotiOrderSummery, sent from the No button of the estimate dialog; it
        // shows the message only.
        orderViewModel.resendEditNotificationOrderSummery()
            .observe(this@OrderSummeryFragment, EventObserver {
                hideCircularProgressDialog()
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let {
                            val responseObject = it as? ServerResponse<*>
                            responseObject?.let {
                                CommonUtils.showToast(activity, it.message)
                            }
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) {
                            this.showSessionDialog()
                        }
                    }
                }
            })
        // Result of sending the job card. The host activity and row 2 change only when the
        // response data is an OrderStatus.
        orderViewModel.sendJobCardOnSummeryPage()
            .observe(this@OrderSummeryFragment, EventObserver {
                hideCircularProgressDialog()
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let {
                            val responseObject = it as? ServerResponse<*>
                            responseObject?.let {
                                CommonUtils.showToast(requireContext(), it.message)
                                if (activity is OrderWrapperActivity) {
                                    val response: OrderStatus? = it.data as? OrderStatus
                                    // The activity takes the new status, turns refresh on, records
                                    // the job card as sent and runs disbaleJobCard.
                                    response?.let {
                                        (activity as OrderWrapperActivity).setStatus(it.orderStatus)
                                        (activity as OrderWrapperActivity).setRefreshEnable(true)
                                        (activity as OrderWrapperActivity).setJobCardSend()
                                        (activity as OrderWrapperActivity).disbaleJobCard()
                                        // Row 2 is the job card row; its send button is hidden
                                        // after a send that succeeds.
                                        if (orderSummeryDataList.size > 0) {
                                            orderSummeryDataList[2].showSendPdf = false
                                            orderSummeryCategoryAdapter.notifyItemChanged(2)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(requireContext(), it.errorMessage)
                        if (it.errorCode == 105) {
                            this.showSessionDialog()
                        }
                    }
                }
            })
        // Result of updatePaymentDataOrderSum from the clear-dues dialog. A successful payment
        // update goes straight on to post the completion map, so paying dues and completing the
        // order are one user action.
        orderViewModel.updatePaymentLiveDataOrderSummery()
            .observe(this@OrderSummeryFragment, EventObserver {
                when (it) {
                    is ResultState.Success -> {
                        (activity as OrderWrapperActivity).setRefreshEnable(true)
                        // Same map as hitPaymentApi builds, except that is_b2b is never added
                        // here.
                        val map: HashMap<String, Any?> = HashMap()
                        map["order_type"] = jobCardOrderModel?.orderType
                        map["order_id"] = jobCardOrderModel?.orderId
                        jobCardOrderModel?.ordersCoupons?.couponDetail?.code?.let { it ->
                            if (it.isNotEmpty()) {
                                map["coupon_code_id"] = it
                            }
                        }
                        // Order types other than these three send no status_id key.
                        when (jobCardOrderModel?.orderType) {
                            AppENUM.OrderTypeENUM.GENERAL -> map["status_id"] = 90
                            AppENUM.OrderTypeENUM.PREVENTIVE -> map["status_id"] = 180
                            AppENUM.OrderTypeENUM.INSURANCE -> map["status_id"] = 1400
                        }
                        // The progress dialog stays up across the second call and is hidden by the
                        // completion observer.
                        showCircularProgressDialog(getString(R.string.text_loading))
                        orderViewModel.completeOrderPaymentOrderSummery(map)
                    }

                    is ResultState.Failure -> {
                        hideCircularProgressDialog()
                        CommonUtils.showToast(requireContext(), it.errorMessage)
                        if (it.errorCode == 105) {
                            this.showSessionDialog()
                        }
                    }
                }
            })
    }

    /**
     * Puts the button in its locked green completed state and tells the category adapter. It acts
     * only when rows are loaded and statusId is already 90, so callers must set the status first.
     */
    fun setCompletedButtonUi() {
        if (orderSummeryDataList.size > 0) {
            if (jobCardOrderModel?.statusId == 90) {
                // The last row is refreshed only on the first switch into completed, while the
                // label still differs from the completed text (compared ignoring case), so
                // repeated calls do not redraw it.
                if (!requireView().findViewById<TextView>(R.id.tvCompleteButton).text.toString()
                        .equals(context?.getString(R.string.completed),
                            ignoreCase = true
                        )
                ) {
                    if (orderSummeryDataList.size > 0) {
                        orderSummeryCategoryAdapter.notifyItemChanged(orderSummeryDataList.size - 1)
                    }
                }
                // The button is disabled and made unclickable, so onClick cannot run again for a
                // completed order.
                requireView().findViewById<TextView>(R.id.tvCompleteButton)?.apply {
                    isEnabled = false
                    isClickable = false
                    text = this@OrderSummeryFragment.context?.getString(R.string.completed)
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.white
                        )
                    )
                }
                requireView().findViewById<CardView>(R.id.clCompleteButton)
                    ?.setCardBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorGreen
                        )
                    )
                // Already 90 on entry because of the check above; it is written again before the
                // adapter re-reads the status in updateStatus.
                jobCardOrderModel?.statusId = 90
                orderSummeryCategoryAdapter.updateStatus()
            }
        }
    }

    /**
     * Asks the user to confirm clearing the outstanding amount, then posts a payment record for
     * the full totalDue. The completion call comes afterwards from the payment-update observer.
     * Throws IllegalStateException when the fragment has no activity.
     */
    private fun clearDueAndComplete(orderId: String?, totalDue: String?) {
        activity?.let {
            AlertDialog.Builder(it).apply {
                setMessage(requireContext().getString(R.string.text_clear_dues,totalDue.toString()))
                    .setPositiveButton(R.string.yes,
                        DialogInterface.OnClickListener { dialog, id ->
                            showCircularProgressDialog(getString(R.string.text_loading))
                            val map: HashMap<String, Any?> = HashMap()
                            map["order_id"] = orderId
                            // Type, transaction status and channel are sent as fixed string codes,
                            // with an empty remark; only order_id and the amount change per call.
                            map[AppENUM.PaymentStaticValue.TYPE] = "3"
                            map[AppENUM.PaymentStaticValue.TRANSACTION_STATUS] = "300"
                            map[AppENUM.PaymentStaticValue.CHANNEL] = "2"
                            map[AppENUM.PaymentStaticValue.TRANSACTION_AMOUNT] = totalDue
                            map[AppENUM.PaymentStaticValue.REMARK] = ""
                            orderViewModel.updatePaymentDataOrderSum(map)
                        })
                    .setNegativeButton(R.string.no,
                        DialogInterface.OnClickListener { dialog, id ->

                        })
                create()
                show()
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Shows a contact dialog prefilled with the order's email and phone, and posts the bill to the
     * entered contacts. Its result returns to the sendBillToCustomerStatus observer.
     */
    private fun sendBillToCustomer() {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.layout_estimate_send, null)
        val builder = AlertDialog.Builder(requireActivity()).setView(view)
        //show dialog
        val mAlertDialog = builder.show()
        // The coupon line shows the lead's coupon code, or the no-coupon text when the code is
        // null or empty.
        if (jobCardOrderModel?.lead?.leadCoupon?.code.isNullOrEmpty()) {
            mAlertDialog.findViewById<TextView>(R.id.tvCoupon)?.text =
                getString(R.string.text_no_coupon_applicable)
        } else {
            mAlertDialog.findViewById<TextView>(R.id.tvCoupon)?.text =
                jobCardOrderModel?.lead?.leadCoupon?.code
        }
        jobCardOrderModel?.let { orderModel ->
            view.findViewById<AppCompatEditText>(R.id.emailET).setText(orderModel.email)
            view.findViewById<AppCompatEditText>(R.id.mobileET).setText(orderModel.phone)
            view.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener {
                val email = view.findViewById<AppCompatEditText>(R.id.emailET).text.toString().trim()
                val mobile =
                    view.findViewById<AppCompatEditText>(R.id.mobileET).text.toString().trim()
                // The mobile field is required, while email is optional but must match
                // Patterns.EMAIL_ADDRESS when filled. For example, an empty email with a non-empty
                // mobile passes.
                if (mobile.isEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.please_enter_mobile))
                } else if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email)
                        .matches()
                ) {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.text_valid_email)
                    )
                } else {
                    CommonUtils.hideKeyboard(activity)
                    showCircularProgressDialog(getString(R.string.text_loading))
                    mAlertDialog.dismiss()
                    val map: HashMap<String, Any?> = HashMap()
                    map["order_id"] = orderModel.orderId ?: ""
                    map["email"] = email
                    map["mobile"] = mobile
                    orderViewModel.sendBillToCustomer(map)
                }
            }
            view.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                mAlertDialog.dismiss()
            }
        }
    }

    /**
     * Layout resource this fragment's view is built from.
     */
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_order_summery
    }

    /**
     * Hides any loader still shown so it does not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideLoader()

    }

    /**
     * Handles taps on the completion button. When isComplete is true it completes the order: a
     * paid order goes straight to confirmation, and an unpaid one fetches payment data first. When
     * isComplete is false it moves the pager to the job card page or the next one.
     */
    override fun onClick(v: View) {
        isComplete?.let {
            if (it) {
                // A bill must have been sent (billSend 1) before completion; otherwise only a
                // toast is shown.
                if (jobCardOrderModel?.billSend == 1) {
                    if (jobCardOrderModel?.paymentStatus.equals(context?.getString(R.string.text_paid),
                            ignoreCase = true
                        )
                    ) {
                        statusUpdate(
                            jobCardOrderModel?.fleetlList?.fleetType,
                            jobCardOrderModel?.ordersCoupons?.couponDetail?.code,
                            jobCardOrderModel?.orderType,
                            jobCardOrderModel?.orderId
                        )
                    } else {
                        // The payment observer continues the flow, choosing between direct
                        // completion and the clear-dues dialog.
                        showCircularProgressDialog()
                        orderViewModel.getPaymentDataFromOrderSummery(
                            jobCardOrderModel?.orderId,
                            this.checkOtherCountry()
                        )
                    }
                } else {
                    CommonUtils.showToast(
                            requireContext(), getString(R.string.text_send_bill_first)
                    )
                }

            } else {
                // With no job card sent, the user is sent to pager page 3; otherwise to page 4.
                if (jobCardOrderModel?.job_card_sent == 0) {
                    CommonUtils.showToast(requireContext(),getString(R.string.text_send_jobcard_first))
                    (activity as OrderWrapperActivity).setViewPagerToPosition(3)
                } else {
                    (activity as OrderWrapperActivity).setViewPagerToPosition(4)
                }
            }
        }
    }

    /**
     * Confirmation before the completion call. A type of "0" words the message as delivered rather
     * than completed, and hitPaymentApi sends is_b2b for that case. Throws IllegalStateException
     * without an activity.
     */
    private fun statusUpdate(
        type: String?,
        couponCode: String?,
        orderType: Int?,
        orderId: String?
    ) {
        activity?.let {
            AlertDialog.Builder(it).apply {
                setTitle(R.string.status_update)
                // The type compared here is the fleet type the callers pass in.
                if (type == "0") {
                    setMessage(getString(R.string.are_u_sure_u_want_mark_order_delivered))
                } else {
                    setMessage(getString(R.string.are_u_sure_u_want_mark_order_complete))
                }
                setPositiveButton(R.string.yes) { dialog, id ->
                    hitPaymentApi(orderType, orderId, couponCode, type)
                }
                setNegativeButton(R.string.no,
                    DialogInterface.OnClickListener { dialog, id ->

                    })
                create()
                show()
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Builds the completion map and posts it through completeOrderPaymentOrderSummery. The result
     * returns to the updateOrderPaymentStatusOrderSummery observer, which locks the UI as
     * completed.
     */
    private fun hitPaymentApi(
        orderType: Int?,
        orderId: String?,
        couponCode: String?,
        type: String?
    ) {
        val map: HashMap<String, Any?> = HashMap()
        map["order_type"] = orderType
        map["order_id"] = orderId
        // An empty coupon code is left out, the same as a null one, so the key appears only with a
        // usable code.
        couponCode?.let {
            if (it.isNotEmpty()) {
                map["coupon_code_id"] = it
            }
        }
        // the completion status id depends on the order type
        when (orderType) {
            AppENUM.OrderTypeENUM.GENERAL -> map["status_id"] = 90
            AppENUM.OrderTypeENUM.PREVENTIVE -> map["status_id"] = 180
            AppENUM.OrderTypeENUM.INSURANCE -> map["status_id"] = 1400
        }
        // Fleet type "0" adds is_b2b "1"; other types send no such key.
        if (type == "0") {
            map["is_b2b"] = "1"
        }
        showCircularProgressDialog()
        orderViewModel.completeOrderPaymentOrderSummery(map)
    }

    /**
     * Routes row button taps by view id. Position is the row index, and most branches move the
     * host pager to a page based on it.
     */
    override fun onRecyclerItemClicked(child: View?, position: Int, extra: Any?) {
        val id = child?.id
        when(id){
            R.id.btnEdit -> {
                if (activity is OrderWrapperActivity) {
                    // Edit maps rows to pages: row 4 goes to page 6, and row 3 goes to page 4, or
                    // stays on page 3 with a toast while no job card is sent. Any other row goes
                    // to the next page, so row 0 opens page 1.
                    if (position == 4) {
                        (activity as OrderWrapperActivity).setViewPagerToPosition(position + 2)
                    } else if (position == 3) {
                        if (jobCardOrderModel?.job_card_sent == 0) {
                            CommonUtils.showToast(
                                    requireContext(),
                                    getString(R.string.text_send_jobcard_first)
                            )
                            (activity as OrderWrapperActivity).setViewPagerToPosition(position)
                        } else {
                            (activity as OrderWrapperActivity).setViewPagerToPosition(position + 1)
                        }
                    } else {
                        (activity as OrderWrapperActivity).setViewPagerToPosition(position + 1)
                    }
                }
            }

            R.id.tvSendPaymentLink ->{
                (activity as OrderWrapperActivity).openGenerateLinkAlertDialog()
            }

            // Nothing happens when the order has no arrivalMode, because the approval dialog needs
            // it to decide whether to offer a signature.
            R.id.sendApprove -> {
                    jobCardOrderModel?.arrivalMode?.let { showIsEstimateApproved(it) }
            }

            R.id.sendPdf -> {
                // The send button means a different document per row: 2 is the job card, 3 the
                // estimate, 4 the bill.
                if (activity is OrderWrapperActivity && position == 2) {
                    sendJobCardToCustomer()
                } else if (activity is OrderWrapperActivity && position == 3) {
                    // The estimate is sent only when the activity's delivery-date check passes. A
                    // statusId below 30 blocks it with a toast, while a null status still sends.
                    if ((activity as OrderWrapperActivity).checkEstimateDeliveryDate()) {
                        // For example, a statusId of 30 or more sends the estimate, while 20 shows
                        // the job-card-first toast.
                        if (jobCardOrderModel?.statusId != null) {
                            if (jobCardOrderModel?.statusId!! >= 30) {
                                sendEstimateToCustomer()
                            } else {
                                CommonUtils.showToast(
                                    context,
                                    "Please send Job card first to send estimate.",
                                    true
                                )
                            }
                        } else {
                            sendEstimateToCustomer()
                        }
                    }
                } else if (activity is OrderWrapperActivity && position == 4) {
                    sendBillToCustomer()
                }
            }

            // On row 4 this button navigates, to page 4 while no job card is sent and page 5
            // otherwise. On any other row it asks to send a review link.
            R.id.tvReviewLink -> {
                if (position == 4) {
                    if (jobCardOrderModel?.job_card_sent == 0) {
                        (activity as OrderWrapperActivity).setViewPagerToPosition(position)
                    } else {
                        (activity as OrderWrapperActivity).setViewPagerToPosition(position + 1)
                    }
                } else {
                    sendReviewLink(jobCardOrderModel?.orderId)
                }
            }
        }
    }

    /**
     * Same contact dialog as sendBillToCustomer, but Yes posts the estimate, and No dismisses and
     * resends the edit notification instead of just closing.
     */
    fun sendEstimateToCustomer() {
        val view =
            LayoutInflater.from(requireContext()).inflate(R.layout.layout_estimate_send, null)
        val builder = AlertDialog.Builder(requireContext()).setView(view)
        //show dialog
        val mAlertDialog = builder.show()
        if (jobCardOrderModel?.lead?.leadCoupon?.code.isNullOrEmpty()) {
            mAlertDialog.findViewById<TextView>(R.id.tvCoupon)?.text =
                getString(R.string.text_no_coupon_applicable)
        } else {
            mAlertDialog.findViewById<TextView>(R.id.tvCoupon)?.text =
                jobCardOrderModel?.lead?.leadCoupon?.code
        }
        jobCardOrderModel?.let { orderModel ->
            view.findViewById<AppCompatEditText>(R.id.emailET).setText(orderModel.email)
            view.findViewById<AppCompatEditText>(R.id.mobileET).setText(orderModel.phone)
            view.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener {
                val email = view.findViewById<AppCompatEditText>(R.id.emailET).text.toString().trim()
                val mobile =
                    view.findViewById<AppCompatEditText>(R.id.mobileET).text.toString().trim()
                if (mobile.isEmpty()) {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.please_enter_mobile)
                    )
                } else if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email)
                        .matches()
                ) {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.text_valid_email)
                    )
                } else {
                    CommonUtils.hideKeyboard(requireActivity())
                    showCircularProgressDialog(getString(R.string.text_loading))
                    mAlertDialog.dismiss()
                    val map: HashMap<String, Any?> = HashMap()
                    map["order_id"] = orderModel.orderId ?: ""
                    map["email"] = email
                    map["mobile"] = mobile
                    orderViewModel.sendEstimateToCustomerFromOrderSummery(map)
                }
            }
            // No is not a plain cancel here: it still makes a network call with only the order id.
            view.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                showCircularProgressDialog(getString(R.string.text_loading))
                mAlertDialog.dismiss()
                val map: HashMap<String, Any?> = HashMap()
                map["order_id"] = orderModel.orderId ?: ""
                orderViewModel.resendEditNotiOrderSummery(map)
            }
        }
    }


    /**
     * Confirms and then sends the review link for the given order; the sendReviewLink observer
     * shows the outcome. Throws IllegalStateException without an activity.
     */
    private fun sendReviewLink(orderId: String?) {
        activity?.let {
            AlertDialog.Builder(it).apply {
                setMessage(getString(R.string.text_send_review_link))
                    .setPositiveButton(R.string.yes,
                        DialogInterface.OnClickListener { dialog, id ->
                            val map: HashMap<String, Any?> = HashMap()
                            map["order_id"] = orderId
                            showCircularProgressDialog()
                            orderViewModel.sendReviewLink(map)
                        })
                    .setNegativeButton(R.string.no,
                        DialogInterface.OnClickListener { dialog, id -> })
                create()
                show()
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Approval dialog. Send-approval calls the estimate approval API directly, and for arrivalMode
     * 2 a signature option is also shown, which opens the signature dialog.
     */
    private fun showIsEstimateApproved(arrivalMode: Int) {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.layout_approve_estimate, null)
        val builder = AlertDialog.Builder(requireContext()).setView(view)
        //show dialog
        val mAlertDialog = builder.show()
        mAlertDialog.findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            mAlertDialog.dismiss()
        }
        mAlertDialog.findViewById<AppCompatTextView>(R.id.tvSendApproval)?.setOnClickListener {
            mAlertDialog.dismiss()
            showCircularProgressDialog()
            orderViewModel.hitEstimateOSummeryApprovedApi(jobCardOrderModel?.orderId)
        }
        // Only arrivalMode 2 shows the "or" divider and the signature option; every other mode
        // hides both.
        if (arrivalMode == 2) {
            mAlertDialog.findViewById<AppCompatTextView>(R.id.tvOr)?.visibility = View.VISIBLE
            mAlertDialog.findViewById<AppCompatTextView>(R.id.tvSignature)?.visibility =
                View.VISIBLE
        } else {
            mAlertDialog.findViewById<AppCompatTextView>(R.id.tvOr)?.visibility = View.GONE
            mAlertDialog.findViewById<AppCompatTextView>(R.id.tvSignature)?.visibility = View.GONE
        }
        mAlertDialog.findViewById<AppCompatTextView>(R.id.tvSignature)?.setOnClickListener {
            // On API 23 and above, the signature dialog opens only when
            // managePermissions.checkPermissions returns true; otherwise the approval dialog stays
            // open. Older versions open it directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (managePermissions.checkPermissions()) {
                    mAlertDialog.dismiss()
                    callSignatureFunction()
                }
            } else {
                mAlertDialog.dismiss()
                callSignatureFunction()
            }
        }
    }

    /**
     * Signature capture dialog: clear wipes the canvas, close dismisses it, and save keeps the
     * drawn bitmap and then calls the same estimate approval API as the plain approval button.
     */
    private fun callSignatureFunction() {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.layout_customer_signature, null)
        val builder = AlertDialog.Builder(requireContext()).setView(view)
        //show dialog
        val mAlertDialog = builder.show()
        mAlertDialog.findViewById<AppCompatTextView>(R.id.clearSign)?.setOnClickListener {
            mAlertDialog.findViewById<SignatureView>(R.id.signature_view)?.clearCanvas()
        }
        mAlertDialog.findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            mAlertDialog.dismiss()
        }
        // The bitmap is read after dismiss, from the dialog's SignatureView, and stored in the
        // bitmap field.
        mAlertDialog.findViewById<AppCompatTextView>(R.id.tvSaveSignature)?.setOnClickListener {
            mAlertDialog.dismiss()
            bitmap = mAlertDialog.findViewById<SignatureView>(R.id.signature_view)?.signatureBitmap
            orderViewModel.hitEstimateOSummeryApprovedApi(jobCardOrderModel?.orderId)
        }
    }

    /**
     * Creates the ManagePermissions helper with request code 123 for the storage permission in
     * list. It must run before showIsEstimateApproved uses managePermissions.
     */
    private fun initPermission() {
        managePermissions = ManagePermissions(requireContext(), list, 123)
        // Call the checkPermissions method
        if (Build.VERSION.SDK_INT >= 23) {
            managePermissions.checkPermissions()
        }
    }

    /**
     * Checks the order before a job card send and toasts the first problem found. The registration
     * must be present and between 6 and 10 characters long, and the odometer must be present and
     * not "0". For example, a 4-character registration fails the length check, and a 9-character
     * one passes.
     */
    private fun sendJobCardWithValidation(): Boolean {
        when {
            jobCardOrderModel?.car?.registrationNo.isNullOrEmpty() -> {
                CommonUtils.showToast(
                    requireContext(),
                    getString(R.string.text_add_registeration)
                )
                return false
            }
            (jobCardOrderModel?.car?.registrationNo?.toString()?.length ?: 0 > 10) || (jobCardOrderModel?.car?.registrationNo?.toString()?.length ?: 0 < 6) -> {
                CommonUtils.showToast(
                    requireContext(),
                    getString(R.string.please_enter_valid_registration_number)
                )
                return false
            }

            // An odometer reading that is present but exactly "0" is rejected by the next branch.
            jobCardOrderModel?.odometerReading.isNullOrEmpty() -> {
                CommonUtils.showToast(
                    requireContext(),
                    getString(R.string.text_blank_odometer)
                )
                return false
            }

            jobCardOrderModel?.odometerReading == "0" -> {
                CommonUtils.showToast(
                    requireContext(),
                    getString(R.string.text_valid_odometer)
                )
                return false
            }
            else -> {
                return true
            }
        }


    }

    /**
     * Sends the job card after validation. Non-insurance orders also need a pickup date, while
     * insurance orders skip that check. The contact dialog then follows the same mobile-required,
     * email-optional rules as the bill dialog.
     */
    private fun sendJobCardToCustomer() {
        if (sendJobCardWithValidation()) {
            // The pickup date is required only for order types other than INSURANCE.
            if (jobCardOrderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE) {
                if (jobCardOrderModel?.pickDate.isNullOrEmpty()) {
                    CommonUtils.showToast(
                        requireContext(),
                        getString(R.string.text_pickup_date_empty)
                    )
                    return
                }
            }
            // The dialog uses the yes_no_pop layout with its subheader hidden, and its result
            // returns to the sendJobCardOnSummeryPage observer.
            jobCardOrderModel?.let { orderModel ->
                val view =
                    LayoutInflater.from(requireContext()).inflate(R.layout.yes_no_pop, null)
                val builder = AlertDialog.Builder(requireContext()).setView(view)
                //show dialog
                val mAlertDialog = builder.show()

                view.findViewById<AppCompatTextView>(R.id.headerTV).text = getString(R.string.do_u_want_to_notify)
                view.findViewById<AppCompatEditText>(R.id.emailET).setText(jobCardOrderModel?.email)
                view.findViewById<AppCompatEditText>(R.id.mobileET).setText(jobCardOrderModel?.phone)
                view.findViewById<AppCompatTextView>(R.id.subheaderTV).visibility = View.GONE
                view.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener {
                    val email = view.findViewById<AppCompatEditText>(R.id.emailET).text.toString().trim()
                    val mobile =
                        view.findViewById<AppCompatEditText>(R.id.mobileET).text.toString().trim()
                    if (mobile.isEmpty()) {
                        CommonUtils.showToast(
                            requireContext(),
                            getString(R.string.please_enter_mobile)
                        )
                    } else if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email)
                            .matches()
                    ) {
                        CommonUtils.showToast(
                            requireContext(),
                            getString(R.string.text_valid_email)
                        )
                    } else {
                        showCircularProgressDialog()
                        mAlertDialog.dismiss()
                        val map: HashMap<String, Any?> = HashMap()
                        map["order_id"] = orderModel.orderId ?: ""
                        map["email"] = email
                        map["mobile"] = mobile
                        orderViewModel.sendJobCardToCustomerOnSummery(map)
                    }
                }
                view.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                    mAlertDialog.dismiss()
                }
            }
        }
    }

    /**
     * Replaces the order model without refetching; refreshPage or a swipe is needed for the lists
     * to reflect it.
     */
    fun updatedSummeryFragmentData(jobCardOrderModel: OrderModel?) {
        this.jobCardOrderModel = jobCardOrderModel

    }

    /**
     * Shows the swipe spinner and refetches the summary; does nothing while no order model is set.
     * The summary observer stops the spinner on success or failure.
     */
    fun refreshPage() {
        if (jobCardOrderModel != null) {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderSummery) != null) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshOrderSummery).isRefreshing =
                    true
            }
            onRefresh()
        }
    }

    /**
     * Also called by SwipeRefreshLayout on a pull. Without an orderId nothing is fetched, so the
     * spinner is not stopped by any response.
     */
    override fun onRefresh() {
        jobCardOrderModel?.orderId?.let { orderViewModel.getOrderSummery(it) }
    }
}
