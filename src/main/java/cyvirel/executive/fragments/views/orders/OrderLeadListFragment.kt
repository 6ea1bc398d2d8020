/*
 * Shows a paged, refreshable list of orders for a dashboard bucket or a fleet, backed by an
 * OrderViewModel private to this screen. loadOrders builds one request from the arguments, offset,
 * search text, CR and garage ids and filter map, and orderDetailStatus answers it: a first page or
 * refresh replaces the rows, and a later page appends. The search box, pickers, filter event and
 * order-screen result all go through onRefresh, which resets offset to 0. Row taps and menu items
 * either post a status change or review link, whose answers redraw a row or show a toast, or open
 * OrderWrapperActivity for a result.
 */
package cyvirel.executive.fragments.views.orders

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderLeadListAdapter
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.leadsection.customdialog.EscalationRemarksDialog
import cyvirel.executive.interfaces.EscalationRemarks
import cyvirel.executive.interfaces.OrderOptionMenu
import cyvirel.executive.interfaces.Pagination
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.OrderFilterEvent
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.models.orders.response.OrderLeadBaseModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import java.net.URLEncoder

/**
 * The orders of one dashboard bucket ("COUNT_TYPE", between "startDate" and "endDate") or of one
 * fleet ("FleetListDetail" with its "id"), a page at a time, searchable by registration and
 * filterable by CR and garage. A row opens the order; its menu acts on the order, or opens the
 * order on the tab where that is done. The deep link of a lead ("deep_link_lead_id") opens the
 * lead's details.
 */
class OrderLeadListFragment : BaseFragment(), RecyclerItemClickListener, OrderOptionMenu,
    Pagination, EscalationRemarks, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /** This screen's own OrderViewModel, not the order screen's. */
    private val orderViewModel: OrderViewModel by lazy {
        // Built on first access, which is the adapter's reading of the shared preferences; every
        // observer and request after that uses this one instance.
        OrderLeadListFragmentViewModel(this, null, null).invoke() as OrderViewModel
    }
    /**
     * The adapter holds this same list. It is changed in place and the adapter notified; it is
     * never replaced.
     */
    private val dataList = ArrayList<OrderLeadBaseModel>()
    private lateinit var orderLeadListAdapter: OrderLeadListAdapter
    /**
     * The value "FleetListDetail" makes requests use fleet_id and hides the CR and garage pickers;
     * any other value uses the bucket's dates.
     */
    private var leadOrderType: String = ""
    /**
     * Sent as count_type in both modes, and also given to the adapter and to the pickers.
     */
    private var countType: Int = 0
    /**
     * Sent only for FleetListDetail; getLong gives 0 when the id argument is absent.
     */
    private var fleetId: Long = 0
    /**
     * Null dates are left out of the request rather than sent empty.
     */
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * Trimmed registration text; an empty string is still sent as search_reg.
     */
    private var searchText: String = ""
    /**
     * The checked CR ids joined by commas; when empty, no cr_id is sent.
     */
    private var crIds: String = ""
    /**
     * The checked garage ids joined by commas; when empty, no garage_id is sent.
     */
    private var garageIds: String = ""
    /** The ORDER_FILTER screen's last applied filter, sent with every page. */
    private var filterMap = HashMap<String, String>()
    /**
     * Row offset of the page being requested: 0 for the first page and after every refresh, then
     * the row count the adapter reports.
     */
    private var offset = 0

    override fun getFragmentLayout(): Int = R.layout.fragment_orders_leads_list

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // Missing arguments read as defaults: empty strings, 0 and false.
        val args = arguments ?: Bundle()
        // get with toString accepts a value stored as any type, not only a String.
        leadOrderType = args.get("LEAD_ORDER_TYPE")?.toString() ?: ""
        countType = args.getInt("COUNT_TYPE")
        fleetId = args.getLong("id")
        startDate = args.getString("startDate")
        endDate = args.getString("endDate")
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            title = args.getString("TOOLBAR_TEXT") ?: ""
            // The back arrow pops this fragment instead of closing the activity.
            setNavigationOnClickListener { popBackStack() }
        }
        // The adapter gets the count type, the user_type and cr_type preferences, the shared rows,
        // this fragment four times as its callbacks, and the lead order type.
        orderLeadListAdapter = OrderLeadListAdapter(
            countType,
            orderViewModel.getStringSharedPreference("user_type"),
            orderViewModel.getStringSharedPreference("cr_type"),
            dataList, this, this, this, this, leadOrderType
        )
        requireView().findViewById<RecyclerView>(R.id.orderLeadsListRv).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = orderLeadListAdapter
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clCrWise).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.clGarageWise).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ivFilter).setOnClickListener(this)
        // The fleet's list is not a bucket, so it has no CR or garage split.
        if (leadOrderType == "FleetListDetail") {
            requireView().findViewById<ConstraintLayout>(R.id.clCrWise).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clGarageWise).visibility = View.GONE
        }
        // Only the search or done key submits; returning true consumes that key, and any other
        // action falls through to the default handling.
        requireView().findViewById<AppCompatEditText>(R.id.searchBar).setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                searchText = textView.text.toString().trim()
                CommonUtils.hideKeyboard(activity)
                // This starts over from offset 0, so a new search never appends to the earlier
                // results.
                onRefresh()
                true
            } else false
        }
        setObservers()

        // Opens the lead's details over this list while the list still loads. STATUS_KEY arrives
        // as a string: "3" gives 3, while a missing or non-numeric value gives 0.
        args.getString("deep_link_lead_id")?.let { leadId ->
            val bundle = Bundle().apply {
                putString("lead_id", leadId)
                putInt("STATUS_KEY", args.getString("STATUS_KEY")?.toIntOrNull() ?: 0)
            }
            FragmentTransactionUtil.addFragmentUtil(activity, FragmentFactory.fragment("LEAD_DETAIL_NEW_FRAGMENT", bundle), true, R.id.fragment_container)
        }
        // Opened from a notification: its remarks are shown first.
        if (args.getBoolean("OPEN_NOTIFICATION")) {
            EscalationRemarksDialog(
                args.getString("order_escalation_remark"),
                args.getString("cc_escalation_remark"),
                args.getString("initial_problem"),
                "", "", requireContext()
            ).show()
        }
        // The progress bar is shown only for this first load, yet every answer hides it; refreshes
        // use the swipe indicator instead.
        showProgress(true)
        loadOrders()
    }

    /** One page of orders from offset, with the screen's bucket or fleet, search and filters. */
    private fun loadOrders() {
        val params = HashMap<String, Any>()
        // limit is always PAGE_SIZE, 20; with offset 40 the request asks for the rows after the
        // first 40.
        params["limit"] = PAGE_SIZE
        params["offset"] = offset
        params["version"] = 1
        params["personalized"] = 1
        params["search_reg"] = searchText
        // A fleet list sends fleet_id and no dates; a bucket sends its service dates when they are
        // present.
        if (leadOrderType == "FleetListDetail") {
            params["fleet_id"] = fleetId
            params["count_type"] = countType
        } else {
            params["count_type"] = countType
            startDate?.let { params["start_service_date"] = it }
            endDate?.let { params["end_service_date"] = it }
        }
        if (crIds.isNotEmpty()) params["cr_id"] = crIds
        if (garageIds.isNotEmpty()) params["garage_id"] = garageIds
        // Added last, so any key the filter map shares with the entries above replaces their
        // value.
        params.putAll(filterMap)
        // get_order_by_multiple_attr_with_count: the same order search the order screen uses.
        orderViewModel.getOrderFromId(params)
    }

    private fun showProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun setObservers() {
        // Answers for first loads, refreshes and next pages all arrive here, so every one hides
        // the progress bar.
        orderViewModel.orderDetailStatus.observe(viewLifecycleOwner, EventObserver {
            showProgress(false)
            val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
            when (it) {
                is ResultState.Success -> {
                    // A refresh replaces the rows; a next page adds to them.
                    if (swipeRefresh.isRefreshing || offset == 0) dataList.clear()
                    // Cleared only after the check above, which reads it to tell a refresh from a
                    // next page.
                    swipeRefresh.isRefreshing = false
                    // A payload that is not a list counts as an empty page, and rows that are not
                    // OrderModel are dropped.
                    val page = (it.data as? List<*>)?.filterIsInstance<OrderModel>() ?: listOf()
                    dataList.addAll(page)
                    // A full page keeps pagination on and a short one ends it: pages of 20 and 13
                    // give 33 rows and no further request.
                    orderLeadListAdapter.hitPagination(page.size >= PAGE_SIZE)
                    orderLeadListAdapter.notifyDataSetChanged()
                    // Shown only when no rows are left at all, not for an empty later page.
                    if (dataList.isEmpty()) CommonUtils.showToast(activity, getString(R.string.no_data_found))
                }
                is ResultState.Failure -> {
                    swipeRefresh.isRefreshing = false
                    // Pagination stays off after a failure until a refresh's answer sets it again.
                    orderLeadListAdapter.hitPagination(false)
                    orderLeadListAdapter.notifyDataSetChanged()
                    CommonUtils.showToast(activity, it.errorMessage)
                    // Error code 105 also opens the session dialog, just as a LOGOUT result does.
                    if (it.errorCode == 105) showSessionDialog()
                }
                is ResultState.LOGOUT -> showSessionDialog()
            }
        })
        // Answer to the sendReview menu item: it closes the spinner and shows the server's message
        // or error.
        orderViewModel.sendReviewLink.observe(viewLifecycleOwner, EventObserver {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> CommonUtils.showToast(activity, (it.data as? ServerResponse<*>)?.message ?: "")
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)
                is ResultState.LOGOUT -> showSessionDialog()
            }
        })
        // A changed status comes back as the order; its row shows the new status.
        orderViewModel.changeOrderStatusLiveData.observe(viewLifecycleOwner, EventObserver {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    val response = it.data as? ServerResponse<*>
                    CommonUtils.showToast(activity, response?.message ?: "")
                    (response?.data as? OrderModel)?.let { changed ->
                        val index = dataList.indexOfFirst { row -> (row as? OrderModel)?.orderId == changed.orderId }
                        if (index >= 0) {
                            dataList[index] = changed
                            orderLeadListAdapter.notifyItemChanged(index)
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
                is ResultState.LOGOUT -> showSessionDialog()
            }
        })
    }

    /**
     * Shared by the pull gesture, search, pickers, filter event and order-screen result. The
     * indicator is set on so that the answer replaces the rows instead of appending.
     */
    override fun onRefresh() {
        offset = 0
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = true
        loadOrders()
    }

    override fun nextPage(limit: Int) {
        // The adapter passes the number of rows shown, which is the next page's offset.
        orderLeadListAdapter.hitPagination(false)
        offset = limit
        loadOrders()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.clCrWise -> openFilter("CR_FILTER", CR_FILTER_REQUEST)
            R.id.clGarageWise -> openFilter("GARAGE_FILTER", GARAGE_FILTER_REQUEST)
            // The filter screen gets the current filterMap to start from. Its result comes back as
            // an OrderFilterEvent, not through onActivityResult.
            R.id.ivFilter -> FragmentFactory.fragment("ORDER_FILTER", Bundle().apply { putSerializable("filter_data", filterMap) })
                ?.let { it.show(parentFragmentManager, it.javaClass.name) }
        }
    }

    /** ORDER_FILTER posts its filter when applied; the list reloads with it. */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        if (event is OrderFilterEvent) {
            // The new map replaces the previous filter outright instead of being merged into it.
            filterMap = event.map
            onRefresh()
        }
    }

    /** The CR and garage pickers of the bucket; the picks come back to onActivityResult. */
    private fun openFilter(name: String, requestCode: Int) {
        // The pickers receive this bucket's dates and count type.
        val bundle = Bundle().apply {
            putString("startDate", startDate)
            putString("endDate", endDate)
            putInt("COUNT_TYPE", countType)
        }
        FragmentFactory.fragmentCustomDialog(name, bundle)?.let {
            // The request code tells onActivityResult which picker answered; a pick counts only
            // when the result code is FILTER_APPLIED.
            it.setTargetFragment(this, requestCode)
            it.show(parentFragmentManager, it.javaClass.name)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == CR_FILTER_REQUEST && resultCode == FILTER_APPLIED -> {
                // A missing or wrongly typed list keeps the current filter. Otherwise checked ids
                // 4 and 9 give "4,9", and nothing checked gives "", which drops cr_id.
                val picked = (data?.extras?.get(AppENUM.DATA) as? ArrayList<*>)?.filterIsInstance<CrData>() ?: return
                crIds = picked.filter { it.isChecked }.joinToString(",") { it.crId ?: "" }
                onRefresh()
            }
            requestCode == GARAGE_FILTER_REQUEST && resultCode == FILTER_APPLIED -> {
                val picked = (data?.extras?.get(AppENUM.DATA) as? ArrayList<*>)?.filterIsInstance<GarageDetails>() ?: return
                // Garages are joined the same way, from the id of each checked garage.
                garageIds = picked.filter { it.isChecked }.joinToString(",") { "${it.id}" }
                onRefresh()
            }
            // A verified drop OTP opens the order it belongs to.
            requestCode == DROP_OTP_REQUEST && resultCode == Activity.RESULT_OK -> openOrder(data?.getStringExtra("order_id"), null, null)
            // The order screen tells whether its order changed.
            requestCode == OPEN_ORDER_REQUEST && resultCode == Activity.RESULT_OK &&
                data?.getBooleanExtra(AppENUM.DATA, false) == true -> onRefresh()
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        // Positions past the list, and rows that are not orders, are ignored.
        val order = dataList.getOrNull(position) as? OrderModel ?: return
        when (view?.id) {
            R.id.ivWhatsAppp, R.id.ivWhatsApp -> openWhatsApp(order.phone)
            R.id.tvShowAllRemarks, R.id.tvRemarks -> showRemarks(order)
            // The OTP dialog reports to this fragment; a RESULT_OK carrying order_id then opens
            // that order.
            R.id.tvDropOtp -> FragmentFactory.fragmentCustomDialog("DROP_OTP", Bundle().apply { putString("order_id", order.orderId) })?.let {
                it.setTargetFragment(this, DROP_OTP_REQUEST)
                it.show(parentFragmentManager, it.javaClass.name)
            }
            R.id.ivLocation -> {
                // The coordinates serve both as the map position and as the query. Nothing happens
                // when no installed app handles geo links.
                val uri = Uri.parse("geo:${order.latitude},${order.longitude}?q=${order.latitude},${order.longitude}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (intent.resolveActivity(requireContext().packageManager) != null) startActivity(intent)
            }
            else -> openOrder(order.orderId, null, null)
        }
    }

    /**
     * The dialog is built from the row at position, the same as tapping that row's remarks.
     */
    override fun showRemarks(position: Int, remarks: String?, isTitleChange: Boolean) {
        (dataList.getOrNull(position) as? OrderModel)?.let { showRemarks(it) }
    }

    /**
     * customerOrderRemark fills the fourth slot, which the notification dialog leaves empty.
     */
    private fun showRemarks(order: OrderModel) {
        EscalationRemarksDialog(
            order.orderEscationRemarks, order.ccEscalationRemark, order.initialProblem,
            order.customerOrderRemark, "", requireContext()
        ).show()
    }

    /**
     * Menu of a row: review links and status changes are done here; sending the job card,
     * estimate or bill, the delivery date and completing the payment open the order on that tab.
     */
    override fun selectOptionMenu(viewId: Int, orderPosition: String, arrivalMode: Int, position: Int) {
        // orderPosition is sent as the order id in every branch below.
        when (viewId) {
            R.id.sendReview -> {
                showCircularProgressDialog()
                orderViewModel.sendReviewLink(hashMapOf<String, Any?>("order_id" to orderPosition))
            }
            // The status ids come from the adapter's constants. The answer arrives on
            // changeOrderStatusLiveData, which redraws the row.
            R.id.menu_pickup_completed -> changeStatus(orderPosition, OrderLeadListAdapter.PICKUP_COMPLETED)
            R.id.wip -> changeStatus(orderPosition, OrderLeadListAdapter.WORK_IN_PROGRESS)
            R.id.menu_RFD -> changeStatus(orderPosition, OrderLeadListAdapter.READY_FOR_DELIVERY)
            R.id.sendJobCard -> openOrder(orderPosition, AppENUM.OrderDetailPage.ORDER_JOB_CARD, null)
            R.id.sendEstimate, R.id.estApproved -> openOrder(orderPosition, AppENUM.OrderDetailPage.ORDER_ESTIMATE, null)
            // "26" opens the estimate's GST screen, where the delivery date is entered.
            R.id.enterDeliveryDate -> openOrder(orderPosition, AppENUM.OrderDetailPage.ORDER_ESTIMATE, "26")
            R.id.generateBill, R.id.sendBillToCst, R.id.complete -> openOrder(orderPosition, AppENUM.OrderDetailPage.ORDER_PAYMENT, null)
            else -> openOrder(orderPosition, null, null)
        }
    }

    private fun changeStatus(orderId: String, statusId: Int) {
        showCircularProgressDialog()
        orderViewModel.changeOrderStatus(hashMapOf<String, Any?>("order_id" to orderId, "status_id" to statusId))
    }

    private fun openOrder(orderId: String?, tab: String?, type: String?) {
        // A null or empty id opens nothing, which also covers a drop OTP result that lacks
        // order_id.
        if (orderId.isNullOrEmpty()) return
        val intent = Intent(activity, OrderWrapperActivity::class.java)
        intent.putExtra("order_id", orderId)
        // open and type are added only when given, so otherwise the activity gets no such extra at
        // all.
        tab?.let { intent.putExtra("open", it) }
        type?.let { intent.putExtra("type", it) }
        // Started for a result, so the list refreshes when the order screen reports a change.
        startActivityForResult(intent, OPEN_ORDER_REQUEST)
    }

    private fun openWhatsApp(phone: String?) {
        if (phone.isNullOrEmpty()) {
            CommonUtils.showToast(activity, getString(R.string.error_mob_no_no_exist))
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        // Only the WhatsApp Business package is targeted; when it is missing, the intent resolves
        // to nothing and a toast says so.
        intent.`package` = "com.whatsapp.w4b"
        // The phone number is prefixed with the mobile_code string from resources.
        intent.data = Uri.parse("https://api.whatsapp.com/send?phone=${getString(R.string.mobile_code)}$phone&text=" + URLEncoder.encode("", "UTF-8"))
        if (intent.resolveActivity(requireContext().packageManager) != null) startActivity(intent)
        else CommonUtils.showToast(activity, getString(R.string.whats_business_not_installed))
    }

    companion object {
        /**
         * Used both as the request limit and to decide whether a page was full.
         */
        private const val PAGE_SIZE = 20
        /**
         * The request codes differ so that onActivityResult can tell the pickers, the OTP dialog
         * and the order screen apart.
         */
        private const val CR_FILTER_REQUEST = 11
        private const val GARAGE_FILTER_REQUEST = 12
        private const val OPEN_ORDER_REQUEST = 13
        private const val DROP_OTP_REQUEST = 14
        /** The result code of the CR and garage pickers. */
        private const val FILTER_APPLIED = 900
    }
}
