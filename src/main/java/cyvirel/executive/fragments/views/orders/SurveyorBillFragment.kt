/*
 * Shows and edits the surveyor side of an insurance order's bill, held in surveyorBillList, which
 * the adapter renders. onResume asks the shared OrderViewModel for the bill. The observers
 * registered in setObserver then fill the list and write the server's totals. Row clicks and the
 * add card push detail and search screens, which report back through event-bus messages tagged
 * with this fragment's constants. onMessageEvent patches or extends the list in place from those
 * messages. saveSurveyorBill turns the accepted rows into a SaveEstimateRequest, and a successful
 * save triggers a reload so the totals again come from the server.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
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
import cyvirel.executive.fragments.adapters.orders.OrderSurveyorAdapter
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
 * The surveyor bill of an insurance order (surveyor_bill): the items the surveyor accepted, which
 * can be edited, added from the part search and removed, then saved (OrderWrapperActivity's
 * update button). The customer bill twin is CustomerBillFragment, on the same layout.
 */
class SurveyorBillFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    /**
     * Taken from the activity's ViewModel store, so this fragment and its host activity work with
     * the same OrderViewModel and its bill streams.
     */
    private val orderViewModel: OrderViewModel by sharedViewModel(from = { activity as ViewModelStoreOwner })
    private var jobCardOrderModel: OrderModel? = null
    private var orderId: String = ""
    /**
     * The adapter is built over this list; the code changes it in place and then calls a notify
     * method on surveyorAdapter so the rows match.
     */
    private val surveyorBillList = ArrayList<SelectedServiceModel>()
    private lateinit var surveyorAdapter: OrderSurveyorAdapter

    override fun getFragmentLayout(): Int = R.layout.fragment_order_surveyor

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        surveyorAdapter = OrderSurveyorAdapter(surveyorBillList, this, SURVEYOR_BILL_TYPE, false)
        arguments?.let {
            jobCardOrderModel = it.getParcelable("order_model")
            // An explicit order_id argument wins, then the parcelled order's orderId, then an
            // empty string; with no order_id key and a model id of "123", orderId becomes "123".
            // With no arguments at all, the fragment pops the back stack instead.
            orderId = it.getString("order_id") ?: jobCardOrderModel?.orderId ?: ""
        } ?: activity?.supportFragmentManager?.popBackStack()

        // The package card toggles the inclusive-services list, and the add card opens the part
        // search; both are handled in onClick.
        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).setOnClickListener(this)
        setObserver()
        requireView().findViewById<RecyclerView>(R.id.rvSurveyorListOSF).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = surveyorAdapter
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSBF).apply {
            setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.black))
            setOnRefreshListener { refresh() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loads only while the list is empty, so edits made on a pushed detail or search screen
        // stay until saved.
        if (surveyorBillList.isEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.pbSurveyor).visibility = View.VISIBLE
            orderViewModel.getSurveyorBill(orderId)
        }
    }

    /**
     * Used by swipe-to-refresh and after a successful save. It hides packageWrapper and leaves the
     * progress bar alone; the swipe spinner is what setObserver switches off when the bill
     * arrives.
     */
    private fun refresh() {
        requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE
        orderViewModel.getSurveyorBill(orderId)
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        // The row (mechWrapper) opens the item for editing; the edited item comes back as an
        // OrderEstimateEvent with SURVEYOR_BILL_SAVE and this position.
        if (view?.id != R.id.mechWrapper) return
        // extra carries the row's estimate type string, and a click whose extra isn't a String is
        // ignored.
        val type = extra as? String ?: return
        // Only cyviRelOrder is filled, so garageOrder stays as OrderEstimateMergedModel creates
        // it.
        val model = OrderEstimateMergedModel().apply { cyviRelOrder = surveyorBillList[position] }
        val bundle = Bundle().apply {
            putParcelable("garage_estimate_model", model.garageOrder)
            putParcelable("gomec_estimate_model", model.cyviRelOrder)
            putInt("position", position)
            putString("order_estimate_type", type)
            putString("order_estimate_page", getString(R.string.estimate))
            // Missing order data falls back to -1 for the type and "0" or an empty string for the
            // text fields.
            putInt("order_type", jobCardOrderModel?.orderType ?: -1)
            putString("fleet_type", jobCardOrderModel?.fleetType ?: "")
            putString("open", SurveyorBillFragment::class.simpleName)
            putString("is_igst", jobCardOrderModel?.isIgst ?: "0")
            putString("is_subs", jobCardOrderModel?.isSubscription ?: "")
            // The detail screen posts this message back, which is how onMessageEvent tells this
            // fragment's edits apart from other OrderEstimateEvents.
            putString("event_bus_msg", SURVEYOR_BILL_SAVE)
            putString("garage_gst_status", jobCardOrderModel?.garageGstStatus ?: "0")
        }
        FragmentTransactionUtil.addFragmentUtil(
            activity,
            FragmentFactory.fragment("ORDER_ESTIMATE_DETAIL", bundle),
            true,
            R.id.fragmentContainer
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cvPackageDetailsCardMech -> {
                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).apply {
                    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }
            R.id.addPackageServicesJobCard -> {
                val bundle = Bundle().apply {
                    putString("car_id", jobCardOrderModel?.car?.newCarTypeId ?: "")
                    // With no order model, toString on the null type puts the text "null" here.
                    putString("order_type", jobCardOrderModel?.orderType.toString())
                    // Insurance orders send package_car_id "0", other types send the car table id,
                    // and with no order type the key is left out.
                    when (jobCardOrderModel?.orderType) {
                        null -> {
                        }
                        AppENUM.OrderTypeENUM.INSURANCE -> putString("package_car_id", "0")
                        else -> putString("package_car_id", jobCardOrderModel?.car?.carTbl?.id ?: "")
                    }
                    putString("job_card", "0")
                    putString("service_name", "null")
                    putString("garage_id", jobCardOrderModel?.garage?.id ?: "0")
                    putString("fleet_deal_id", jobCardOrderModel?.fleetDealId ?: "0")
                    putString("fleet_type", jobCardOrderModel?.fleetType ?: "0")
                    putString("is_igst", jobCardOrderModel?.isIgst ?: "0")
                    // The search screen answers with this message, matched in onMessageEvent to
                    // append the picked parts.
                    putString("event_bus_msg", SURVEYOR_BILL_SEARCH_PART)
                    putString("order_id", orderId)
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
     * An edited row, matched by SURVEYOR_BILL_SAVE, replaces the item at its position. Parts
     * picked in search, matched by SURVEYOR_BILL_SEARCH_PART, are appended. Every other event is
     * ignored.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is OrderEstimateEvent && event.msg == SURVEYOR_BILL_SAVE) {
            event.gomechServiceModel?.let {
                // Drops an edit whose position no longer exists. For example, if a reload shrank
                // the list from 5 rows to 3, an edit for position 4 is ignored.
                if (event.position in surveyorBillList.indices) {
                    surveyorBillList[event.position] = it
                    surveyorAdapter.notifyItemChanged(event.position)
                }
            }
        } else if (event is SubPartUpdateEvent && event.msg == SURVEYOR_BILL_SEARCH_PART) {
            if (event.selectedServiceList.isEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.service_not_configured))
            } else {
                // Items added here are the surveyor's, so saveSurveyorBill sends them.
                event.selectedServiceList.forEach { it.surveyorAccepted = "1" }
                surveyorBillList.addAll(event.selectedServiceList)
                surveyorAdapter.notifyDataSetChanged()
                // Hides the empty placeholder now that the list has rows.
                showPlaceHolder()
            }
        }
    }

    private fun setObserver() {
        // Every load result hides both the progress bar and the swipe spinner first, whatever the
        // outcome.
        orderViewModel.insuranceSurveyorBillItemsLiveData.observe(viewLifecycleOwner, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbSurveyor).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSBF).isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    // A success whose data isn't an OrderEstimateResponseModel counts as no data
                    // and leaves the list and totals as they were.
                    val orderEstimate = it.data as? OrderEstimateResponseModel
                    if (orderEstimate == null) {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    } else {
                        surveyorBillList.clear()
                        // The rows are read from the response's customerBillData. A null field
                        // leaves the list empty, and setData then shows the placeholder.
                        orderEstimate.customerBillData?.let { items -> surveyorBillList.addAll(items) }
                        surveyorAdapter.notifyDataSetChanged()
                        setData(orderEstimate)
                    }
                }
                is ResultState.Failure -> {
                    // On failure the rows already shown stay, but all four totals are reset to
                    // "0".
                    showPlaceHolder()
                    setTotals("0", "0", "0", "0")
                    CommonUtils.showToast(activity, it.errorMessage)
                    // Error code 105 also opens the session dialog, in addition to the toast.
                    if (it.errorCode == 105) showSessionDialog()
                }
                is ResultState.LOGOUT -> showSessionDialog()
            }
        })

        // Result of saveSurveyorBill. It hides the progress bar that was shown before the request
        // went out.
        orderViewModel.postInsuranceSurveyorBillItemsLiveData.observe(viewLifecycleOwner, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbSurveyor).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // The totals come from the server, so the bill is read again after a save.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshSBF).isRefreshing = true
                    // Reloads the bill and hides packageWrapper; the load observer later stops the
                    // spinner that was just turned on.
                    refresh()
                    CommonUtils.showToast(activity, getString(R.string.surveyor_bill_updated_successfully))
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
                is ResultState.LOGOUT -> showSessionDialog()
            }
        })
    }

    /** The surveyor (insurance) side of the bill's totals. */
    private fun setData(orderEstimate: OrderEstimateResponseModel) {
        showPlaceHolder()
        // Missing amounts fall back to "0.0", or "0" for the flat discount. totalDiscount fills
        // the coupon line.
        setTotals(
            orderEstimate.insTotalAmount ?: "0.0",
            orderEstimate.flatDiscount ?: "0",
            orderEstimate.totalDiscount ?: "0.0",
            orderEstimate.insDiscountedAmount ?: "0.0"
        )
    }

    /**
     * The values are passed as text, exactly as the server sent them, into formatted string
     * resources; no arithmetic happens here.
     */
    private fun setTotals(total: String, flat: String, coupon: String, final: String) {
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text = getString(R.string.total_rs, total)
        requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = getString(R.string.flat_rs, flat)
        requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).text = getString(R.string.coupon_rs, coupon)
        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = getString(R.string.final_rs, final)
    }

    private fun showPlaceHolder() {
        requireView().findViewById<TextView>(R.id.tvNoEstData).visibility =
            if (surveyorBillList.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Sends the items the surveyor accepted as the surveyor bill. With isIgst "0" the rate is CGST
     * plus SGST, otherwise the IGST rate.
     */
    fun saveSurveyorBill() {
        // Calls checkJobCardCr only when hosted by OrderWrapperActivity; the request is built and
        // sent either way.
        if (activity is OrderWrapperActivity) (activity as OrderWrapperActivity).checkJobCardCr()
        val request = SaveEstimateRequest(orderId)
        val serviceList = ArrayList<ServiceModel>()
        // Rows whose surveyorAccepted isn't "1" are left out of the request entirely.
        surveyorBillList.filter { it.surveyorAccepted == "1" }.forEach {
            val isGst = jobCardOrderModel?.isIgst == "0"
            val gstRate = if (isGst) (it.cgstRate?.toDouble() ?: 0.0) + (it.sgstRate?.toDouble() ?: 0.0)
            else it.igstRate?.toDouble() ?: 0.0
            // amount is filled from taxableAmount; the other fields copy across under matching
            // names.
            val serviceModel = ServiceModel(
                gmNum = it.gmNum,
                serviceName = it.serviceName,
                packageId = it.packageId,
                packageName = it.packageName,
                hsnCode = it.hsnCode,
                quantity = it.quantity,
                gstRate = gstRate.toString(),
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
            // Subscribed services always go as checked. Other rows keep their own flag, with null
            // sent as an empty string.
            serviceModel.isChecked = if (it.subscribedService == "1") "1" else it.isChecked.orEmpty()
            // A row without an acceptance percentage is sent as fully accepted, "100".
            serviceModel.surveyorAcceptancePct = it.surveyorAcceptancePct ?: "100"
            serviceModel.surveyorAccepted = "1"
            // Every item sent is marked surveyor-accepted and not owner-accepted, whatever its
            // earlier owner flag.
            serviceModel.ownerAccepted = "0"
            serviceList.add(serviceModel)
        }
        request.gst_items = serviceList
        // The postInsuranceSurveyorBillItemsLiveData observer hides this progress bar again.
        requireView().findViewById<ProgressBar>(R.id.pbSurveyor).visibility = View.VISIBLE
        orderViewModel.updateInsuranceSurveyorBillItems(request)
    }

    companion object {
        /**
         * The last two are the event_bus_msg values handed to pushed screens and matched in
         * onMessageEvent, so they must stay distinct from each other.
         */
        private const val SURVEYOR_BILL_TYPE = "INSURANCE_SURVEYOR_BILL"
        private const val SURVEYOR_BILL_SAVE = "order_surveyor_bill_save"
        private const val SURVEYOR_BILL_SEARCH_PART = "order_surveyor_bill_search_part"
    }
}
