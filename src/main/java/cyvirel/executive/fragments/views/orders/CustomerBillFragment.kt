/*
 * Shows an order's customer bill and lets the user edit and save it. The bill is a list of
 * selected services, with total, coupon, final and flat-discount amounts, all loaded through the
 * activity-shared OrderViewModel. onActivityCreated reads the order from the arguments and wires
 * the clicks, observers, list and swipe refresh, and onResume loads the bill only while the list
 * is empty. Row clicks open an estimate detail screen or drop a row, and the add card opens a
 * parts search; both screens answer through event-bus messages handled in onMessageEvent, which
 * patch the local list. saveCustomerOrderBill posts the accepted rows, and a successful save
 * reloads the bill from the server.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderCustomerBillDetailsAdapter
import cyvirel.executive.fragments.eventbus.OrderEstimateEvent
import cyvirel.executive.fragments.eventbus.SubPartUpdateEvent
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.estimate.SaveEstimateRequest
import cyvirel.executive.models.orders.estimate.ServiceModel
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Fragment representing the customer bill of order.
 **/
class CustomerBillFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    /**
     * Scoped to the activity, so this fragment and the other fragments of that activity share one
     * OrderViewModel instance and see the same LiveData.
     */
    private val orderViewModel: OrderViewModel by sharedViewModel(from = { activity as ViewModelStoreOwner })
    /**
     * Stays null when no arguments arrive, which is why every bundle put below falls back to a
     * default value.
     */
    private var jobCardOrderModel: OrderModel? = null
    /**
     * Assigned only when arguments exist. saveCustomerOrderBill reads it directly, so it must be
     * set before a save.
     */
    private lateinit var orderId: String
    /**
     * This same instance is handed to the adapter and never reassigned, so every change made here
     * must be followed by an adapter notify call.
     */
    private lateinit var customerBillDetailsList: ArrayList<SelectedServiceModel>
    private lateinit var customerBillDetailsAdapter: OrderCustomerBillDetailsAdapter
    private var mTotal = 0.0
    private var packageName: String = ""
    private var userType: String? = null
    private var fleetId: String? = null
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_order_surveyor
    }

    /**
     * The list and adapter are created first because onResume, the observers and the event handler
     * all use them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        customerBillDetailsList = ArrayList()
        customerBillDetailsAdapter = OrderCustomerBillDetailsAdapter(
                customerBillDetailsList, this, "INSURANCE_CUSTOMER_BILL"
        )
        // Get Data from bundle
        val bundle = arguments
        if (bundle != null) {
            jobCardOrderModel = bundle.getParcelable("order_model")
            // The "fleet_id" argument wins. Without it the parcelled model must be present,
            // because the !! throws on a null model.
            fleetId = bundle.getString("fleet_id") ?: jobCardOrderModel!!.fleetId.toString()
            orderId = bundle.getString("order_id") ?: jobCardOrderModel!!.orderId.toString()
        } else {
            // This only requests the pop. The setup below still runs, so later code reaches the
            // model through null-safe fallbacks.
            activity?.supportFragmentManager?.popBackStack()
        }
        // Falls back to an empty string when no activity is attached.
        userType = activity?.let { orderViewModel.sharedPreference.getString(it, "user_type") }
                ?: ""

        // Click
        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).setOnClickListener(this)

        // The observers are bound to viewLifecycleOwner, so they stop delivering once this view is
        // destroyed.
        setObserver()
        requireView().findViewById<RecyclerView>(R.id.rvSurveyorListOSF).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = customerBillDetailsAdapter
        }
        //Swipe to Refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSBF).apply {
            setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.black))
            // Pull-to-refresh reloads without the progress bar; the load observer clears the
            // spinner when the result arrives.
            setOnRefreshListener { refresh() }
        }

    }

    /**
     * Clears the package section and asks for the bill again; the result lands in the
     * insuranceCustomerBillItemsLiveData observer, which replaces the whole list.
     */
    private fun refresh() {
        mTotal = 0.0
        requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE
        // Requests by the parcelled model's orderId, falling back to the orderId argument when
        // only "order_id" was passed.
        orderViewModel.getCustomerBill(jobCardOrderModel?.orderId ?: if (::orderId.isInitialized) orderId else null)
    }

    override fun onResume() {
        super.onResume()
        // Loads only while the list is empty. Returning from the estimate or search screen
        // therefore keeps rows added or edited locally, which a reload would wipe out through the
        // clear in the observer.
        if (customerBillDetailsList.isEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.pbSurveyor).visibility = View.VISIBLE
            orderViewModel.getCustomerBill(jobCardOrderModel?.orderId ?: if (::orderId.isInitialized) orderId else null)
        }
    }

    /**
     * The clicked view's id is compared with the ids of R.id.mechWrapper and R.id.serviceCancel,
     * read from views looked up in this fragment's layout.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        view?.let {
            when (it.id) {
                requireView().findViewById<ConstraintLayout>(R.id.mechWrapper).id -> {
                    extra?.let {
                        // extra must be a String carrying the estimate type, or the cast throws
                        // ClassCastException.
                        val type = it as String
                        // Only cyviRelOrder is filled, so "garage_estimate_model" receives
                        // whatever garageOrder defaults to.
                        OrderEstimateMergedModel().apply {
                            cyviRelOrder = customerBillDetailsList[position]
                        }.also {
                            val bundle = Bundle().apply {
                                putParcelable("garage_estimate_model", it.garageOrder)
                                putParcelable("gomec_estimate_model", it.cyviRelOrder)
                                // The position travels with the request so the OrderEstimateEvent
                                // sent back can replace the same row in customerBillDetailsList.
                                putInt("position", position)
                                putString("order_estimate_type", type)
                                putString("order_estimate_page", getString(R.string.estimate))
                                putInt("order_type", jobCardOrderModel?.orderType
                                        ?: -1)
                                putString("fleet_type", jobCardOrderModel?.fleetType
                                        ?: "")
                                putString("open", CustomerBillFragment::class.simpleName)
                                putString("is_igst", jobCardOrderModel?.isIgst
                                        ?: "0")
                                putString("is_subs", jobCardOrderModel?.isSubscription
                                        ?: "")
                                // onMessageEvent accepts an OrderEstimateEvent only when its msg
                                // equals this string, which ties the reply to this screen.
                                putString("event_bus_msg", getString(R.string.order_bill_save))
                                putString("garage_gst_status", jobCardOrderModel?.garageGstStatus
                                        ?: "0")
                            }
                            FragmentTransactionUtil.addFragmentUtil(
                                    activity,
                                    FragmentFactory.fragment("ORDER_ESTIMATE_DETAIL", bundle),
                                    true,
                                    R.id.fragmentContainer
                            )
                        }
                    }
                }

                requireView().findViewById<AppCompatImageView>(R.id.serviceCancel).id -> {
                    // The removal is local only. For example, removing row 2 of 5 leaves 4 rows,
                    // and the server learns of it only when saveCustomerOrderBill sends the
                    // remaining accepted rows.
                    customerBillDetailsList.removeAt(position)
                    customerBillDetailsAdapter.notifyDataSetChanged()
                }

                else -> {
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).id -> {
                // Each tap flips the package services list between visible and gone.
                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).apply {
                    visibility =
                            if (visibility == View.VISIBLE)
                                View.GONE
                            else
                                View.VISIBLE
                }
            }

            requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).id -> {
                val bundle = Bundle().apply {
                    putString("car_id", jobCardOrderModel?.car?.newCarTypeId
                            ?: "")
                    putString("order_type", jobCardOrderModel?.orderType.toString())
                    // With no order the key is left out, INSURANCE orders send "0", and every
                    // other order type sends the car table id or an empty string.
                    when (jobCardOrderModel?.orderType) {
                        null -> {
                        }
                        AppENUM.OrderTypeENUM.INSURANCE -> {
                            putString("package_car_id", "0")
                        }
                        else -> {
                            putString("package_car_id", jobCardOrderModel?.car?.carTbl?.id
                                    ?: "")
                        }
                    }
                    putString("job_card", "0")
                    putString("service_name", "null")
                    putString("garage_id", jobCardOrderModel?.garage?.id ?: "0")
                    putString("fleet_deal_id", jobCardOrderModel?.fleetDealId ?: "0")
                    putString("fleet_type", jobCardOrderModel?.fleetType ?: "0")
                    putString("is_igst", jobCardOrderModel?.isIgst ?: "0")
                    // The search screen's reply is matched by this string in the
                    // SubPartUpdateEvent branch of onMessageEvent.
                    putString("event_bus_msg", getString(R.string.order_bill_search_part))
                    putString("order_id", jobCardOrderModel?.orderId.orEmpty())
                }
                FragmentTransactionUtil.addFragmentUtil(
                        activity,
                        FragmentFactory.fragment("SEARCH_PARTS_SERVICES", bundle),
                        true,
                        R.id.fragmentContainer
                )
            }
        }
    }

    /**
     * Handles replies from the screens opened above; each event type is filtered by the msg string
     * this fragment put into the bundle it sent.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is OrderEstimateEvent) {
            if (event.msg == getString(R.string.order_bill_save)) {
                val gomechServiceModel = event.gomechServiceModel
                val packageId = gomechServiceModel?.packageId ?: "0"
                // A null service model or a missing packageId both count as "0". Only such
                // non-package services replace the row at event.position; any other packageId is
                // ignored.
                if (packageId == "0") {
                    customerBillDetailsList[event.position] = gomechServiceModel!!
                    customerBillDetailsAdapter.notifyItemChanged(event.position)
                }
            }
        } else if (event is SubPartUpdateEvent) {
            if (event.msg == getString(R.string.order_bill_search_part)) {

                // A null or empty result adds nothing and only shows the not-configured toast.
                if (event.selectedServiceList == null || event.selectedServiceList.isNullOrEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.service_not_configured))
                } else {
                    event.selectedServiceList.forEach {
                        // Marks added services as owner-accepted, because saveCustomerOrderBill
                        // sends only rows whose ownerAccepted is "1".
                        it.ownerAccepted = "1"
                        it.isCustomerAdd = true
                    }
                    customerBillDetailsList.addAll(event.selectedServiceList)
                    customerBillDetailsAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * set Observers of getting data from api
     **/
    private fun setObserver() {
        orderViewModel.insuranceCustomerBillItemsLiveData.observe(viewLifecycleOwner, EventObserver {
            // The progress bar and the refresh indicator are cleared for both outcomes, whether or
            // not the load succeeded.
            requireView().findViewById<ProgressBar>(R.id.pbSurveyor).visibility = View.GONE

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSBF)?.isRefreshing = false

            when (it) {
                is ResultState.Success -> {

                    // The toast also appears when data is not an OrderEstimateResponseModel. The
                    // failed cast makes the inner let return null, and that null triggers the run
                    // block.
                    it.data?.let { it1 ->
                        (it1 as? OrderEstimateResponseModel)?.let { orderEstimate ->
                            customerBillDetailsList.clear()

                            // Clearing first makes the server copy replace every local edit that
                            // has not been saved yet; a null customerBillData leaves the list
                            // empty.
                            orderEstimate.customerBillData?.let { it2 -> customerBillDetailsList.addAll(it2) }
                            customerBillDetailsAdapter.notifyDataSetChanged()
                            setData(orderEstimate)
                        }
                    } ?: run {
                        CommonUtils.showToast(
                                activity,
                                getString(R.string.no_data_found)
                        )
                    }
                }

                is ResultState.Failure -> {

                    // The list is not cleared on failure, so the placeholder reflects whatever
                    // rows are still held, while all four amounts are reset to "0".
                    showPlaceHolder()
                    requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text = getString(R.string.total_rs, "0")
                    requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).text =
                            getString(R.string.coupon_rs, "0")
                    requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, "0")
                    requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.flat_rs, "0")
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
            }
        })

        // Handles the result of saveCustomerOrderBill.
        orderViewModel.postInsuranceCustomerBillItemsLiveData.observe(viewLifecycleOwner, EventObserver {

            requireView().findViewById<ProgressBar>(R.id.pbSurveyor).visibility = View.GONE

            when (it) {

                is ResultState.Success -> {
                    // Shows the refresh indicator and reloads, so the list matches what the server
                    // stored; the load observer turns the indicator off again.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSBF)?.isRefreshing = true
                    refresh()
                    CommonUtils.showToast(
                            activity,
                            getString(R.string.customer_bill_updated_successfully)
                    )
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
            }

        })
    }

    /**
     * The missing-value defaults differ: a coupon without a totalDiscount shows "0.0", a missing
     * flatDiscount shows "0", and the total and final amounts are passed through unchanged.
     */
    private fun setData(orderEstimate: OrderEstimateResponseModel) {
        showPlaceHolder()
        requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).text =
                getString(R.string.coupon_rs, orderEstimate.totalDiscount ?: "0.0")
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text =
                getString(R.string.total_rs, orderEstimate.custTotalAmount)
        orderEstimate.totalDiscount?.let {
            if (requireView().findViewById<AppCompatTextView>(R.id.tvCoupon) != null) {
                val cpString = getString(R.string.coupon_rs, it)
                requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).text = cpString
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text =
                getString(R.string.final_rs, orderEstimate.custDiscountedAmount)
        when (orderEstimate.flatDiscount == null) {
            true -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.flat_rs, "0")
            }
            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.flat_rs, orderEstimate.flatDiscount)
            }
        }

    }

    /**
     * Shows the no-data text exactly when the list is empty, so it must run after the list has
     * been updated.
     */
    private fun showPlaceHolder() {
        if (customerBillDetailsList.size > 0)
            requireView().findViewById<TextView>(R.id.tvNoEstData).visibility = View.GONE
        else
            requireView().findViewById<TextView>(R.id.tvNoEstData).visibility = View.VISIBLE
    }

    /**
     * Builds the save request from rows whose ownerAccepted is "1"; the rest are left out of the
     * request.
     */
    fun saveCustomerOrderBill() {
        if (activity is OrderWrapperActivity) (activity as OrderWrapperActivity).checkJobCardCr()

        // Reads the lateinit orderId, so the fragment must have received arguments.
        val saveCustomerBillRequest = SaveEstimateRequest(orderId)
        val serviceList = ArrayList<ServiceModel>()
        customerBillDetailsList.forEach {
            if (it.ownerAccepted == "1") {
                var totalPrice =
                        if (jobCardOrderModel?.isIgst == "0") ((it.cgstRate?.toDouble() ?: 0.0) + (it.sgstRate?.toDouble()
                                ?: 0.0)) else {
                            (it.igstRate?.toDouble() ?: 0.0)
                        }
                var totalTax =
                        if (jobCardOrderModel?.isIgst == "0") ((it.cgstAmount?.toDouble()
                                ?: 0.0) + (it.sgstAmount?.toDouble() ?: 0.0)) else {
                            (it.igstAmount?.toDouble() ?: 0.0)
                        }
                val serviceModel = ServiceModel(
                        gmNum = it.gmNum,
                        serviceName = it.serviceName,
                        packageId = it.packageId,
                        packageName = it.packageName,
                        hsnCode = it.hsnCode,
                        quantity = it.quantity,
                        gstRate = totalPrice.toString(),
                        taxAmount = it.taxAmount,
                        inclusiveOfTax = it.inclusiveOfTax,
                        price = it.price,
                        brand = it.brand,
                        workDone = it.workDone,
                        discount = it.discount,
                        amount = it.taxableAmount,
                        isLabour = it.isLabour,
                        total = it.total,
                        partNo = it.partNo,
                        cgstRate = it.cgstRate,
                        sgstRate = it.sgstRate,
                        igstRate = it.igstRate,
                        cgstAmount = it.cgstAmount,
                        sgstAmount = it.sgstAmount,
                        igstAmount = it.igstAmount,
                        workDoneName = it.workDoneName,
                        catId = it.catId,
                        subCatId = it.subCatId,
                        cpmId = it.cpmId
                )
                // Subscribed services are always sent as checked; every other row keeps its own
                // flag, and a missing flag becomes an empty string.
                if (it.subscribedService == "1")
                    serviceModel.isChecked = "1"
                else
                    serviceModel.isChecked = it.isChecked.orEmpty()

                // Insurance rows default to full surveyor acceptance of "100" when no percentage
                // is set, reset surveyorAccepted to "0" and stay owner-accepted.
                if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                    serviceModel.surveyorAcceptancePct = it.surveyorAcceptancePct ?: "100"
                    serviceModel.surveyorAccepted = "0"
                    serviceModel.ownerAccepted = "1"
                }

                serviceList.add(serviceModel)
            }
        }
        saveCustomerBillRequest.gst_items = serviceList
        // The progress bar stays visible until the postInsuranceCustomerBillItemsLiveData observer
        // hides it.
        requireView().findViewById<ProgressBar>(R.id.pbSurveyor).visibility = View.VISIBLE
        orderViewModel.updateInsuranceCustomerBillItems(saveCustomerBillRequest)

    }


}
