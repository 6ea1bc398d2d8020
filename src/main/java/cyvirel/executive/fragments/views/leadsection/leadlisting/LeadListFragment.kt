/*
 * Shows a paged, searchable list of leads for one status bucket and lets the user act on each
 * lead. The bucket comes from the STATUS_KEY argument. Arguments read at start set the bucket,
 * pickup window, search text and active day tab. hitLeadListApi turns every current filter field
 * into one request map, and each reload path resets offset and sets the swipe-refresh flag so the
 * listing observer replaces rows instead of appending them. Taps on cards open dialogs that call
 * back into onDialogClickSuccess, and successful updates or event-bus selections reload the list;
 * a successful update is reported to the target fragment when this fragment detaches.
 */
package cyvirel.executive.fragments.views.leadsection.leadlisting

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.analytics.FirebaseAnalytics
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import cyvirel.executive.fragments.views.createorder.CreateOrderActivity
import cyvirel.executive.fragments.views.lead.CheckLeadExist
import cyvirel.executive.fragments.views.leadsection.customdialog.AssignToDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.EscalationRemarksDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.LeadDetailDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.LeadListFilterDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.OpenOrderDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.completeCustomFilter.CompleteBucketFilter
import cyvirel.executive.fragments.views.leadsection.leadslotsection.LeadSlotModel
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.interfaces.CustomDialogClick
import cyvirel.executive.interfaces.EscalationRemarks
import cyvirel.executive.interfaces.NewLeadListFilter
import cyvirel.executive.interfaces.Pagination
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.CrDataSelectedEvent
import cyvirel.executive.models.eventbus.FleetSelectedEvent
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.lead_listing_fragment.*
import okhttp3.ResponseBody
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the listener for the adapters, dialogs and pagination it creates. Their callbacks arrive
 * in the overridden methods below with a row or slot position, which is resolved against
 * leadListData or leadSlotModel.
 */
class LeadListFragment : BaseFragment(),RecyclerItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, EscalationRemarks, CustomDialogClick, Pagination, View.OnClickListener,
    NewLeadListFilter {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var isNextPage: Boolean = false

    private lateinit var orderListAdapter: LeadListAdapter
    /**
     * Pickup window taken from arguments. It is sent only when key is not 1 or no time slots were
     * passed; otherwise the selected slot supplies the window.
     */
    private var startTime: String? = ""
    private var endTime: String? = ""
    /**
     * Search text sent as "value". Null or empty means no search, which the search-bar watcher
     * relies on to avoid reloading twice.
     */
    private var value: String? = ""
    /**
     * When non-null, names the request key under which crId is sent in place of "cr_id".
     */
    private var selectedType: String? = ""
    private var leadType: String? = ""
    private var mobile: String? =""
    private var crId: String = ""
    private var leadId : String? = ""
    private var userType: String = ""
    /**
     * Status picked in the filter dialog, as a string. Empty leaves "status_id" out of the
     * request, which is how a type of 0 clears it.
     */
    private var finalStatusId = ""
    /**
     * Full-day timestamps built in applyFilter and sent to the server. filterStartDate and
     * filterEndDate keep the raw dates only to pre-fill the filter dialog.
     */
    private var startDate = ""
    private var endDate = ""
    /**
     * Comma-terminated list of checked service ids, for example "4,9,". hitLeadListApi drops the
     * last character before sending it.
     */
    private var filterId = ""
    private var filterStartDate = ""
    private var filterEndDate = ""
    private var gmvValue = ""
    /**
     * Index into leadSlotModel of the selected time slot, not a lead row. It defaults to 0 when
     * the argument is missing.
     */
    private var position: Int? = 0
    /**
     * A value of 2 makes the request carry either the CR id or "team_data".
     */
    private var section: Int? = -1
    private var screenOpen: Int? = -1
    /**
     * Paging start sent with each request; 0 means the first page, and every full reload resets
     * it.
     */
    private var offset: Int? = 0
    /**
     * 1 hides the lead filter icon, adds "is_direct_order", and makes showRemarks read from the
     * lead's nested order.
     */
    private var isDirectOrder: Int = -1
    private var limit: Int? = 20
    /**
     * Status bucket from STATUS_KEY. 1 enables the time-slot strip, 5 changes open-order handling,
     * 6 and 7 show the service filter, and 6 and 7 also add status 800 on reassignment.
     */
    private var key = -1
    private var leadOrderType: Int? = -1
    /**
     * Starts empty in observerLiveData so hitLeadListApi can test isNotEmpty even when no slots
     * were passed in arguments.
     */
    private lateinit var leadSlotModel: ArrayList<LeadSlotModel>
    /**
     * The adapter holds this same list, so rows are changed here and then notifyDataSetChanged is
     * called; it is never replaced after initialization.
     */
    private lateinit var leadListData: ArrayList<LeadModel>
    private val leadListViewModel: LeadListViewModel by viewModel()
    private val leadViewModel: LeadViewModel by viewModel()
    private lateinit var leadTimeSlotAdapter: LeadTimeSlotAdapter
    /**
     * Lead chosen by the last open-order, assign or assign-to-self action. The fleet and CR event
     * handlers read it later, so one of those actions must have set it first.
     */
    private lateinit var singleLeadData: LeadModel
    private var isFilterApplied : Boolean = false
    /**
     * Set after any successful update; onDetach then sends a result to the target fragment.
     */
    private var isRefreshDashBoard : Boolean = false
    /**
     * Sent as "confirmed_order_day". The values 1, 2 and 3 match the tvToday, tvTommorow and
     * tvFutureDate tabs coloured by setColour.
     */
    private var currentFilter: Int   = 1
    private lateinit var filterList: ArrayList<CompleteBucketFilter>


    /**
     * The order of these calls matters. observerLiveData must run before getArgumentsData, because
     * it resets leadSlotModel to empty and the arguments may then replace it. getArgumentsData
     * sets key, isDirectOrder and userType, which initialization passes to the adapter.
     * initialization creates leadListData, which the first response writes into. showFilter runs
     * last so it can read key.
     */
    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        setEventListeners()
        setClickListener()
        observerLiveData()
        getArgumentsData()
        initialization()
        hitLeadListApi()
        showFilter()
    }

    /**
     * Re-anchors the top of rv_dash_board below the view that is visible for the current mode: 1
     * is below the day tabs, 2 is below the service filter button, 3 is below view5. Other values
     * change nothing.
     */
    private fun setBottom(i: Int) {
        when(i){
            1 -> {
                val set = ConstraintSet()
                set.clone(constraintLayout)
                set.connect(R.id.rv_dash_board, ConstraintSet.TOP, R.id.tvToday, ConstraintSet.BOTTOM, 0)
                set.applyTo(constraintLayout)
            }
            2 -> {
                val set = ConstraintSet()
                set.clone(constraintLayout)
                set.connect(R.id.rv_dash_board, ConstraintSet.TOP, R.id.tvFilterCr, ConstraintSet.BOTTOM, 0)
                set.applyTo(constraintLayout)
            }
            3 -> {
                val set = ConstraintSet()
                set.clone(constraintLayout)
                set.connect(R.id.rv_dash_board, ConstraintSet.TOP, R.id.view5, ConstraintSet.BOTTOM, 0)
                set.applyTo(constraintLayout)
            }
        }


    }

    /**
     * Later setBottom calls win. For key 7 the slot strip is hidden and the list is first anchored
     * with setBottom(3), then the when block below re-anchors it with setBottom(2) under the now
     * visible tvFilterCr.
     */
    private fun showFilter() {
        if(key == 1) {
            filterGroup.visibility = View.GONE
            rvTimeSlot.visibility = View.VISIBLE
            setBottom(1)
        }else{
            filterGroup.visibility = View.GONE
            rvTimeSlot.visibility = View.GONE
            setBottom(3)
        }
        if (isDirectOrder == 1) {
            IVleadFilter.visibility  = View.GONE
        }else{
            IVleadFilter.visibility = View.VISIBLE
        }
        when(key) {
            7, 2, 6 -> {

                tvFilterCr.visibility = View.VISIBLE
                setBottom(2)
            }
        }
    }

    /**
     * Copies navigation arguments into fields and sets up the toolbar and day tab. Bundle.getInt
     * returns 0 for missing int keys, so an absent SCREEN_OPEN leaves the default tab colours
     * unset and an absent STATUS_KEY gives key 0.
     */
    private fun getArgumentsData() {
        val title = arguments?.getString("title")
        position = arguments?.getInt("position")
        arguments?.getParcelableArrayList<LeadSlotModel>(AppENUM.DATA)?.let {
            leadSlotModel = it
        }
        startTime = arguments?.getString("pickup_start_time")
        value = arguments?.getString("SEARCH_VALUE")
        endTime = arguments?.getString("pickup_end_time")
        leadOrderType = arguments?.getInt("LEAD_ORDER_TYPE")
        val type = arguments?.getString("type")
        val ccEscalationRemark = arguments?.getString("cc_escalation_remark")
        val initialProblem = arguments?.getString("initial_problem")
        leadId = arguments?.getString("lead_id")
        val orderEscalationRemark = arguments?.getString("order_escalation_remark")
        crId = arguments?.getString("cr_id") ?: ""
        userType = leadViewModel.getStringSharedPreference("user_type")
        section = arguments?.getInt("SECTION")
        screenOpen = arguments?.getInt("SCREEN_OPEN")
        value?.let {
            searchBar.setText(it)
        }
        when(screenOpen) {
            1 -> {
                currentFilter = 1
                setColour(1)
            }
            2 -> {
                currentFilter = 2
                setColour(2)
            }
            3 -> {
                currentFilter = 3
                setColour(3)
            }
        }
        selectedType = arguments?.getString("SELECTED_TYPE")
        // The !! throws if the fragment was created without arguments, so arguments are required
        // here.
        key = arguments?.getInt("STATUS_KEY")!!
        isDirectOrder = arguments?.getInt("DIRECT_ORDERS")!!

        // For type "10" or "11", the escalation remarks dialog opens at once with the remark texts
        // passed in the arguments.
        if (type == "10" || type == "11") {
            val escalationRemarksDialog = EscalationRemarksDialog(orderEscalationRemark,ccEscalationRemark, initialProblem, "","",requireContext())
            escalationRemarksDialog.show()
        }
        // leadOrderType 1 and 3 prefix the title, so a title of "Pending" with type 1 gives "My
        // Lead - Pending". Any other value shows the title unchanged.
        when(leadOrderType){
            1 -> {
                toolbar.title = "My Lead - $title"
            }
            3 -> {
                toolbar.title = "My Cluster Lead - $title"
            }
            else -> {
                toolbar.title = title
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setNavigationOnClickListener(this)
        toolbar.setNavigationOnClickListener {
            popBackStack()
        }
    }

    /**
     * Builds the request from the current state and starts the listing call; the result arrives in
     * the listing observer. Optional keys are added only when their field is non-empty. For
     * example, key 1 with slots passed and position 2 sends slot 2's pickup times. With section 2
     * and an empty crId it sends team_data=1; with crId set and selectedType null it sends cr_id
     * instead.
     */
    private fun hitLeadListApi() {
        val map = HashMap<String,Any?>()
        map["key"] = key
        map["limit"] = limit
        map["offset"] = offset
        // position!! indexes the slot list, so position must be a valid slot index whenever slots
        // are present.
        if (key == 1 && leadSlotModel.isNotEmpty()) {
            map["pickup_start_time"] = leadSlotModel[position!!].pickup_start_time
            map["pickup_end_time"] = leadSlotModel[position!!].pickup_end_time
        }else{
            if (startTime.isNullOrEmpty().not()) {
                map["pickup_start_time"] = startTime
            }
            if (endTime.isNullOrEmpty().not()) {
                map["pickup_end_time"] = endTime
            }
        }
        if(value.isNullOrEmpty().not()) {
            map["value"] = value
        }
        // The CR id is sent only in section 2. selectedType, when given, replaces "cr_id" as the
        // request key.
        if (crId.isNotEmpty()) {
            if (section == 2) {
                if (selectedType == null) {
                    map["cr_id"] = crId
                } else {
                    map[selectedType!!] = crId
                }
            }
        }
        if (filterId.isNotBlank() && isFilterApplied) {
             // Drops the trailing comma, so "4,9," is sent as "4,9". The check on isFilterApplied
             // keeps a stale id list from being sent after the filter is cleared.
             filterId.substring(0, filterId.length - 1).also { map["services"] = it }
         }
        if (section == 2) {
          if (crId.isEmpty()) {
              map["team_data"] = 1
          }
        }
        if(startDate.isNotEmpty()) {
            map["start_date"] = startDate
        }
        if (endDate.isNotBlank()) {
            map["end_date"] = endDate
        }
        if (finalStatusId.isNullOrEmpty().not()) {
            map["status_id"] = finalStatusId
        }
        if (isDirectOrder == 1) {
            map["is_direct_order"] = 1
        }

        if (leadType.isNullOrEmpty().not()) {
            map["lead_type"] = leadType
        }
        if (gmvValue.isNullOrEmpty().not()) {
            map["gmv_value"] = gmvValue
        }
        if(leadId.isNullOrEmpty().not())
            map["lead_id"]  = leadId
        // Always sent, even when the day tabs are hidden.
        map["confirmed_order_day"] = currentFilter

        leadListViewModel.getLeadListing(map)
    }


    /**
     * Registers one observer per view-model stream, each wrapped in EventObserver. In every
     * stream, error code 105 opens the session dialog.
     */
    private fun observerLiveData() {
        leadSlotModel = ArrayList<LeadSlotModel>()
        leadListViewModel.getLeadListLiveData().observe(this, EventObserver {
            progressBar.visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    val response = it.data as? ServerResponse<*>
                    if (response != null) {
                        val dataList = response.data as? ArrayList<LeadModel>
                        // The refresh flag is the signal that this response starts a new list.
                        // Each full reload sets it before the response arrives, so the old rows
                        // are cleared here and paged responses are appended instead.
                        if (swiperefresh.isRefreshing) {
                            leadListData.clear()
                            swiperefresh.isRefreshing = false
                        }
                        if (dataList != null) {
                            leadListData.addAll(dataList)
                        }
                        // An empty page stops further paging. A non-empty page, or a missing list,
                        // lets the adapter request the next page.
                        if (dataList != null && dataList.size == 0) {
                            orderListAdapter.hitPagination(false)
                        } else {
                            orderListAdapter.hitPagination(true)
                        }
                        val count = response.count
                        orderListAdapter.totalCount(count)
                        orderListAdapter.notifyDataSetChanged()
                        if(leadListData.size !=0) {
                            tvNoDataFound.visibility = View.GONE
                        }else{
                            tvNoDataFound.visibility = View.VISIBLE
                        }
                    }
                }


                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    // A failure also stops paging, so the adapter does not keep requesting after
                    // an error.
                    orderListAdapter.hitPagination(false)
                    swiperefresh.isRefreshing = false
                    if(it.errorCode == 105) {
                        showSessionDialog()
                    }

                }
            }
        })
        leadViewModel.addNewLead().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    swiperefresh.isRefreshing = true
                    onRefresh()
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if(it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
        leadListViewModel.verifyCall().observe(this,EventObserver{
            hideCircularProgressDialog()
            // The call is placed with the number stored by insertEventAndHitApi whether the verify
            // call succeeded or failed; neither branch below does anything.
            callWithoutMask(mobile)
            when(it) {
                is ResultState.Success -> {

                }
                is ResultState.Failure -> {

                }
            }
        })
        leadListViewModel.getLeadSharingDetailLiveData().observe(this, EventObserver {
            progressBar.visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // A string result opens the detail dialog. If the result is null or activity
                    // is gone, linkShow stays false and a no-data toast is shown.
                    val isLinkData = it.data as? String
                    var linkShow = false
                    if (isLinkData != null) {
                        activity?.let {
                            val leadDetailDialog = LeadDetailDialog(it, isLinkData)
                            leadDetailDialog.show()
                            linkShow = true
                        }
                    }
                    if (!linkShow) {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if(it.errorCode == 105) {
                        showSessionDialog()
                    }

                }
            }
        })

        leadListViewModel.getLeadStatusLiveData().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    val data = it.data
                    var isShow = false
                    // isShow becomes true for any non-null data, even if the cast to
                    // CheckLeadExist fails, in which case nothing is shown at all.
                    if (data != null) {
                        val exist = data as? CheckLeadExist
                        if (exist != null) {
                            // Checked in order: closed ordering shows a blocking notice; an
                            // unconverted lead opens the fleet picker; otherwise a toast says an
                            // order already exists.
                            if(exist.ordering_closed) {
                                val builder = AlertDialog.Builder(requireContext())
                                builder.setMessage(getString(R.string.text_open_order_garage))
                                    .setCancelable(false)
                                    .setPositiveButton(
                                        "OK"
                                    ) { _, _ ->

                                    }
                                val alert = builder.create()
                                alert.show()
                            }else if(!exist.converted){
                                // The LEAD_DETAILS flow type lets onMessageEvent recognise the
                                // resulting FleetSelectedEvent and open order creation for
                                // singleLeadData.
                                val bundle = bundleOf("FLOW_TYPE" to "LEAD_DETAILS",
                                "FRAGMENT_TYPE" to "FRAGMENT_FLEET_LIST")
                                val fragment =
                                    FragmentFactory.fragment("COMMON_FILTER_FRAGMENT",bundle)
                                fragment?.show(parentFragmentManager,fragment.javaClass.name)
                            }else{
                                val string = getString(R.string.text_already_exist_order)
                                CommonUtils.showToast(activity, string)

                            }
                        }
                        isShow = true
                    }
                    if (!isShow) {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if(it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
        leadViewModel.updateLead().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // Marks that data changed so the caller is told on detach; the list is then
                    // reloaded from offset 0.
                    isRefreshDashBoard = true
                  CommonUtils.showToast(activity,getString(R.string.text_lead_updated))
                    swiperefresh.isRefreshing = true
                    onRefresh()
                }

                is ResultState.Failure -> {
                CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred))
                   if(it.errorCode == 105) {
                       showSessionDialog()
                   }
                }
            }
        })
    }

    private fun setClickListener() {
         tvToday.setOnClickListener(this)
         tvTommorow.setOnClickListener(this)
         tvFutureDate.setOnClickListener(this)
         IVleadFilter.setOnClickListener(this)
         ivAssignedLead.setOnClickListener(this)
         swiperefresh.setOnRefreshListener(this)
         tvFilterCr.setOnClickListener(this)
        tvClearFilter.setOnClickListener(this)
    }

    private fun setEventListeners() {
        // The search key submits the current text and reloads from the first page. Returning true
        // consumes the action.
        searchBar.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                swiperefresh.isRefreshing = true
                value = searchBar.text.toString()
                onRefresh()
                CommonUtils.hideKeyboard(activity)
                return@setOnEditorActionListener true
            }
            false
        }
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Clearing the box reloads without a search, but only if a search was active. This
                // keeps an empty box from triggering repeated reloads.
                if (s == null || s.isEmpty()) {
                    if (value.isNullOrEmpty().not()) {
                        swiperefresh.isRefreshing = true
                        value = ""
                        onRefresh()

                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Creates the list and the adapter that shares it, plus the slot strip for key 1. The
     * assigned-lead icon is hidden for CR and ground-insurance users, and for everyone else when
     * key is not 1.
     */
    private fun initialization() {
        leadListData = ArrayList()
        rv_dash_board.layoutManager = LinearLayoutManager(activity)
        orderListAdapter = LeadListAdapter(userType,isDirectOrder,key,leadListData,this,
            this,this,"orders",activity)
        rv_dash_board.adapter = orderListAdapter

      if (key == 1) {
          createSlots()
      }

        if (userType.equals("CR", true) || userType.equals(
                AppENUM.UserTypeENUM.GROUND_INSURANCE,
                true
            )
        ) {
                ivAssignedLead.visibility = View.GONE

        } else{
            if (key != 1) {
                ivAssignedLead.visibility = View.GONE

            }
        }
    }

    /**
     * Marks only the slot at position as selected. With no slots, the adapter is never created,
     * and no slot clicks can arrive.
     */
    private fun createSlots() {
        if (leadSlotModel.isNotEmpty()) {
            for (i in leadSlotModel.indices)
                leadSlotModel[i].isSelected = (position == i)
            rvTimeSlot.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            leadTimeSlotAdapter = LeadTimeSlotAdapter(leadSlotModel, this,requireActivity())
            rvTimeSlot.adapter = leadTimeSlotAdapter
        }
    }

    /**
     * Clicks from both the lead cards and the time-slot strip arrive here. For tvTimeSLot,
     * position is a slot index, not a lead index.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, data: Any?) {
        // Invoice clicks download the bill, the voice icon plays the order's audio remarks, the
        // location icon opens a map at the lead's coordinates, and slot clicks switch the pickup
        // window and reload. Any other card click leads to the accept dialog or to an action
        // dialog.
        when (view?.id) {
            R.id.tvLastInvoiceS, R.id.tvLastInvoice -> {
                progressBar.visibility = View.VISIBLE
                CommonUtils.showToast(requireContext(), getString(R.string.text_download_bill), true)
                downLoadBill(leadListData[position])
            }
            R.id.ivVoice ->{
                val order = leadListData[position].order
                val voiceRemarks = order?.audioRemarksUrl
                if (!voiceRemarks.isNullOrEmpty()) {
                    playVoiceDialog(voiceRemarks)
                }
            }
            R.id.ivLocation -> {
                val url =
                    "http://maps.google.com/maps?q=loc:" + leadListData[position].latitude + "," + leadListData[position].longitude + " (" + "Location" + ")"
                val intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url))
                intent.setClassName(
                    "com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity"
                )
                ContextCompat.startActivity(requireContext(), intent, null)
            }
            R.id.tvTimeSLot -> {
                // Stores the slot index in the field so hitLeadListApi sends that slot's times;
                // the local position parameter shadows the field here.
                this.position = position
                for (i in leadSlotModel.indices) {
                    leadSlotModel[i].isSelected = (position == i)
                }
                swiperefresh.isRefreshing = true
                onRefresh()
                leadTimeSlotAdapter.notifyDataSetChanged()
            }
            else -> {
                // In bucket 1, a lead with sourceId 203 that has no accepted_by_cr value must
                // first be accepted (1) or rejected (0). The method returns so no action dialog
                // opens alongside it.
                if(leadListData[position].sourceId == 203) {
                    if (leadListData[position].accepted_by_cr.isNullOrEmpty() && key ==1) {
                        val builder = AlertDialog.Builder(requireContext())
                        builder.setMessage(getString(R.string.text_accept_order))
                            .setCancelable(true)
                            .setNegativeButton("Reject",
                                DialogInterface.OnClickListener { dialog, id ->
                                    val leadModel = leadListData[position]
                                    val map = HashMap<String, Any?>()
                                    map["lead_id"] = leadModel.leadId
                                    map["accepted_by_cr"] = 0
                                    showLoader()
                                    leadViewModel.updateLead(map)
                                })
                            .setPositiveButton("Accept",
                                DialogInterface.OnClickListener { dialog, id ->
                                    val leadModel = leadListData[position]
                                    val map = HashMap<String, Any?>()
                                    map["lead_id"] = leadModel.leadId
                                    map["accepted_by_cr"] = 1
                                    showLoader()
                                    leadViewModel.updateLead(map)
                                })
                        val alert = builder.create()
                        alert.show()
                        return
                    }
                }
                // Cluster rows open OpenOrderDialog and all others open AssignToDialog. Both pass
                // the row position back through onDialogClickSuccess.
                if (leadOrderType != AppENUM.ClusterRowType.ROW_LEAD) {
                    activity?.let {
                        AssignToDialog(
                            key,
                            it,
                            position,
                            this,userType
                        ).show()
                    }
                }else{
                    activity?.let {
                        OpenOrderDialog(userType,it,position,key,this).show()
                    }
                }
            }
        }
    }

    private fun playVoiceDialog(voiceUrl: String) {
        val bundle = bundleOf(
            AppENUM.DATA to voiceUrl
        )
        val fragment =
            FragmentFactory.fragmentCustomDialog("VOICE_PLAY_DIALOG", bundle)
        fragment?.show(parentFragmentManager, fragment.javaClass.name)
    }

    /**
     * Requests the PDF bill of the lead's second-last order; the !! requires that id to be
     * present. Earlier observers are removed before adding a new one, so each download has exactly
     * one observer, tied to the current leadModel.
     */
    private fun downLoadBill(leadModel: LeadModel) {
        val map = HashMap<String, Any>()
        map["order_id"] = leadModel.second_last_order_id!!
        map["estimate_flag"] = 0
        map["is_pdf"] = 1
        leadListViewModel.downloadBillStatus().removeObservers(this)
        leadListViewModel.downloadBillStatus().observe(this, EventObserver {
            progressBar.visibility = View.GONE
            swiperefresh.isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    val responseBody = it.data as? ResponseBody
                    var isDownLoad = false
                    if (responseBody != null) {
                        // Bills are written under the app's private files directory in a "bills"
                        // folder, created on first use.
                        val file = File(context?.filesDir, "bills")
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        val carType = leadModel.carType
                        val carBrandName = carType?.brand?.name
                        val carModel = carType?.model?.name
                        // Null car parts become the text "null" in Kotlin string building. For
                        // example, brand "Brand", model "Model" and registration "REG" give
                        // "Bill_Brand_Model_REG.pdf".
                        val fileName =
                            "Bill_" + carBrandName + "_" + carModel + "_" + leadModel.car?.registrationNo

                        val destinationFile = File(file, "$fileName.pdf")
                        // Any earlier file with the same name is deleted first, so the new bill
                        // replaces it.
                        if (destinationFile.exists()) {
                            destinationFile.delete()
                        }
                        writeDataOnFIle(
                            responseBody,
                            responseBody.byteStream(),
                            FileOutputStream(
                                destinationFile
                            )
                        )
                        openPdf(destinationFile)
                        isDownLoad = true
                    }
                    if (!isDownLoad) {
                        CommonUtils.showToast(activity, "Sorry, some error occurred!")
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }

            }
        })

        leadListViewModel.downloadBill(map)
    }



    /**
     * Full reload from the first page. Callers set swiperefresh.isRefreshing first so the observer
     * clears the old rows.
     */
    override fun onRefresh() {
        offset = 0
        isNextPage = false
        hitLeadListApi()
    }



    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvToday -> {
                setFilter(1)
            }

            R.id.tvTommorow -> {
                setFilter(2)
            }
            R.id.tvFutureDate -> {
                setFilter(3)
            }
            R.id.IVleadFilter -> {
                activity?.let {
                    // The dialog is pre-filled with the current filter values and reports back
                    // through applyFilter.
                    LeadListFilterDialog(it, key, finalStatusId
                        , filterStartDate
                        , filterEndDate
                        , gmvValue
                        , leadType, this).show()
                }

            }
            R.id.ivAssignedLead -> {
               val bundle = bundleOf("FRAGMENT_TYPE" to "ASSIGNED_LEAD_CR_LISTING")
                val fragment =
                    FragmentFactory.fragment("COMMON_FILTER_FRAGMENT",bundle)
                fragment?.show(parentFragmentManager,fragment.javaClass.name)
            }
            R.id.tvFilterCr -> {
                val data = Bundle()
                // A previously applied selection is passed in so the dialog reopens with the same
                // services checked.
                if (isFilterApplied) {
                    data.putParcelableArrayList(AppENUM.DATA, filterList)
                }
                val customDialog =
                    FragmentFactory.fragmentCustomDialog(
                        "COMPLETE_CUSTOM_DIALOG",
                        data
                    )
                // The request code ties the dialog's result to onActivityResult, which rebuilds
                // filterId from the returned list.
                customDialog?.setTargetFragment(this, 1)
                customDialog?.show(parentFragmentManager, customDialog.javaClass.name)
            }
            R.id.tvClearFilter -> {
                clearFilterr()
            }
        }
    }

    /**
     * A tab change is refused while a load is running, either refreshing or with the progress bar
     * visible. This keeps two responses from mixing into the list.
     */
    private fun setFilter(filterType :Int){
        if (swiperefresh.isRefreshing.not() && progressBar.visibility == View.GONE) {
            currentFilter = filterType
            swiperefresh.isRefreshing = true
            onRefresh()
            setColour(filterType)
        }else{
            val string = resources.getString(R.string.text_please_wait)
            CommonUtils.showToast(requireContext(),string)
        }
    }

    /**
     * Reports to the target fragment with result code 1 only if something was updated while this
     * screen was open.
     */
    override fun onDetach() {
        super.onDetach()
        if(isRefreshDashBoard) {
            val intent = Intent()
            targetFragment?.onActivityResult(targetRequestCode, 1, intent)
        }

    }

    /**
     * The chosen tab gets black bold text and the other two get gray_card_bg in the default
     * typeface. colorTo, colorFrom and colorFrom2 apply to tvToday, tvTommorow and tvFutureDate in
     * that order.
     */
    private fun setColour(isActive :Int) {
        var colorTo = ContextCompat.getColor(requireContext(), R.color.black)
        var colorFrom = ContextCompat.getColor(requireContext(), R.color.black)
        var colorFrom2 = ContextCompat.getColor(requireContext(), R.color.black)
        when (isActive) {
            1 -> {
                colorTo = ContextCompat.getColor(requireContext(), R.color.black)
                colorFrom = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                colorFrom2 = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                tvToday.typeface = Typeface.DEFAULT_BOLD
                tvTommorow.typeface = Typeface.DEFAULT
                tvFutureDate.typeface = Typeface.DEFAULT
            }
            2 -> {
                colorTo = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                colorFrom = ContextCompat.getColor(requireContext(), R.color.black)
                colorFrom2 = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                tvToday.typeface = Typeface.DEFAULT
                tvTommorow.typeface = Typeface.DEFAULT_BOLD
                tvFutureDate.typeface = Typeface.DEFAULT
            }
            3 -> {
                colorTo = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                colorFrom = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                colorFrom2 = ContextCompat.getColor(requireContext(), R.color.black)
                tvToday.typeface = Typeface.DEFAULT
                tvTommorow.typeface = Typeface.DEFAULT
                tvFutureDate.typeface = Typeface.DEFAULT_BOLD
            }
        }
        tvToday.setTextColor(colorTo)
        tvTommorow.setTextColor(colorFrom)
        tvFutureDate.setTextColor(colorFrom2)
    }

    /**
     * Handles actions picked in the per-lead dialogs; position indexes leadListData.
     */
    override fun onDialogClickSuccess(view: View?, position: Int) {
        when (view?.id) {
            R.id.tvCall -> {
                val mobile = leadListData[position].mobile
                // Before Android M no runtime permission is needed. From M on, the call goes ahead
                // only if CALL_PHONE is already granted; otherwise it is requested with the
                // PHONE_CALL request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (activity?.let {
                            ContextCompat.checkSelfPermission(
                                it,
                                Manifest.permission.CALL_PHONE
                            )
                        } == PackageManager.PERMISSION_GRANTED) {
                        insertEventAndHitApi(position, mobile)

                    } else {
                        activity?.let {
                            requestPermissions(
                                (arrayOf(Manifest.permission.CALL_PHONE)),
                                PHONE_CALL
                            )
                        }
                    }
                } else {
                    insertEventAndHitApi(position, mobile)
                }
            }
            R.id.tvDeclineLead -> {
                // Declines by sending status_id 800 for this lead; the update observer reloads on
                // success.
                val leadModel6 = leadListData[position]
                val map = HashMap<String, Any?>()
                map["lead_id"] = leadModel6.leadId
                map["status_id"] = 800
                showLoader()
                leadViewModel.hitUpdateLeadApi(map)
            }
            R.id.tvReAssign -> {
                // The detail screen is added with this fragment as its target. A result carrying
                // "lead_model" then reloads the list in onActivityResult.
                val bundle = bundleOf("lead_model" to leadListData[position],
                "STATUS_KEY" to key, "show" to true)
                val fragment =
                    FragmentFactory.fragment("LEAD_DETAIL_NEW_FRAGMENT",bundle)
                fragment?.setTargetFragment(this, 1)
                addFragmentUtil(activity,fragment)

            }
            R.id.tvOpenOrder -> {
                singleLeadData = leadListData[position]
                // In bucket 5 only an existing, non-blank order id is opened. Otherwise nothing
                // happens.
                if (key == 5) {
                    val string = singleLeadData.orderId
                    if (string != null) {
                        if (string.isBlank().not()) {
                            openOrder()
                        }
                    }
                }else {
                    // With no order id, restricted users see a notice: "Cancel" still starts order
                    // creation and "OK" only closes it. Unrestricted users start order creation at
                    // once.
                    if (singleLeadData.orderId.isNullOrEmpty()) {
                        val isRestricted =
                            leadListViewModel.getIntSharedPreference("is_restricted")
                        if (isRestricted == 1) {
                            val builder = AlertDialog.Builder(requireContext())
                            builder.setMessage(getString(R.string.text_open_order_from_garage_app))
                                .setCancelable(false)
                                .setNegativeButton("Cancel") { _, _ ->
                                    openCreateOrder(position)
                                }
                                .setPositiveButton(
                                    "OK"
                                ) { _, _ ->

                                }
                            val alert = builder.create()
                            alert.show()
                        } else {
                            openCreateOrder(position)
                        }
                    } else {
                        openOrder()
                    }
                }
            }
            R.id.tvAssignTo -> {
                singleLeadData = leadListData[position]
                // Opens the CR picker. The chosen CR arrives as a CrDataSelectedEvent and is
                // applied to singleLeadData.
                val bundle = bundleOf("FRAGMENT_TYPE" to "CR_IN_CLUSTER")
                val fragment =
                    FragmentFactory.fragment("COMMON_FILTER_FRAGMENT",bundle)
                fragment?.show(parentFragmentManager,fragment.javaClass.name)

            }
            R.id.tvAssignToSelf -> {
                singleLeadData = leadListData[position]
                updateLeadData()
            }

            R.id.llMainLedContainer -> {
                // A bounds check guards against a row position that is stale after a reload.
                if(leadListData.size > 0) {
                    if (position < leadListData.size) {
                        val bundle = bundleOf("lead_model" to leadListData[position]
                                ,"STATUS_KEY" to key)
                        val fragment =
                            FragmentFactory.fragment("LEAD_DETAIL_NEW_FRAGMENT",bundle)
                        fragment?.setTargetFragment(this, 1)
                        addFragmentUtil(activity,fragment)
                    }
                }
            }
            else -> {
                // This path sets no target fragment, so the detail screen cannot trigger a reload
                // here.
                val bundle = bundleOf("lead_model" to leadListData[position],
                        "STATUS_KEY" to key)
                addFragmentUtil(activity, FragmentFactory.fragment("LEAD_DETAIL_NEW_FRAGMENT",bundle))
            }
        }
    }

    /**
     * Starts the verify-call request with the customer number and the stored user mobile, then
     * logs a call event. The number is stored in the field inside the try block, after the log,
     * for the verify observer to dial.
     */
    private fun insertEventAndHitApi(position: Int, mobile: String?) {
        val string = requireContext().getString(R.string.text_please_wait)
        showCircularProgressDialog(string)
        val string1 = leadListViewModel.sharedPreference.getString(requireContext(),"user_mobile")

        val map = HashMap<String,Any?>()
        map["customer_number"] = leadListData[position].mobile
        map["dialer_no"] = string1
        leadListViewModel.hitVerifyCallLiveData(map)

        try {
            val leadId = leadListData[position].leadId
            val longSharedPrefrence = leadListViewModel.getLongSharedPrefrence("id")
            val bundle = Bundle().apply {
                putString("wf_app_version_id", "1.26.1")
                putString("click_time",   System.currentTimeMillis().toString())
                putString("lead_id", leadId)
                putString("user_id", "$longSharedPrefrence")
                putString("is_from", "FROM_CARD_SCREEN")
            }
            firebaseAnalytics.logEvent("call_event", bundle)
            this.mobile = mobile

        }catch (e: Exception) {
         // Only shows the exception message; the verify request above has already been sent.
         e.message?.let { it -> CommonUtils.showToast(activity, it) }
        }
    }


    /**
     * Checks the lead's status before creating an order; the lead-status observer decides what
     * opens. A null lead id does nothing but leaves the loader shown.
     */
    private fun openCreateOrder(position: Int) {
        showLoader()
        val leadId = leadListData[position].leadId
        leadId?.let { leadListViewModel.getLeadStatus(it) }
    }

    /**
     * Opens the order stored in singleLeadData, so tvOpenOrder must set that field first.
     */
    private fun openOrder() {
        val intent = Intent(activity, OrderWrapperActivity::class.java)
        intent.putExtra("order_id", singleLeadData.orderId)
        intent.putExtra("LEAD_TYPE",singleLeadData.leadType)
        startActivity(intent)
    }

    /**
     * Assigns the selected lead to the current user id from shared preferences.
     */
    private fun updateLeadData() {
        val map = HashMap<String, Any?>()
        map["lead_id"] = singleLeadData.leadId
        map["assign_to"] = leadViewModel.getLongSharedPrefrence("id")
        showLoader()
        leadViewModel.hitUpdateLeadApi(map)
    }

    /**
     * Called by the adapter for the next page. offset takes the given value, and the refresh flag
     * is left off so the response is appended.
     */
    override fun nextPage(limit: Int) {
        offset = limit
        isNextPage = true
        hitLeadListApi()
    }

    /**
     * A result with DATA comes from the service filter dialog. A result with "lead_model" comes
     * from the lead detail screen and reloads the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (data.hasExtra(AppENUM.DATA)) {
                // Each checked service adds "id," to filterId. For example, checked ids 4 and 9
                // give "4,9,". If none is checked, the filter is cleared instead of applied.
                filterList = data.extras?.getParcelableArrayList<CompleteBucketFilter>(
                    AppENUM.DATA) as ArrayList<CompleteBucketFilter>
                isFilterApplied = true
                filterId = ""
                swiperefresh.isRefreshing = true
                filterList.forEach {
                    if (it.isChecked) {
                        filterId += "${it.serviceId},"
                    }
                }
                if(filterId.isEmpty()){
                    clearFilterr()
                }else{
                    isFilterApplied()
                }

            } else if (data.hasExtra("lead_model")) {
                isRefreshDashBoard = true
                onRefresh()
                swiperefresh.isRefreshing = true
            }
        }
    }

  /**
   * Shows the applied state on the filter button and reloads from the first page with the services
   * sent.
   */
  private fun isFilterApplied() {
      offset = 0
      isFilterApplied = true
      swiperefresh.isRefreshing = true
      tvFilterCr.background =
          ContextCompat.getDrawable(requireContext(), R.drawable.rounded_selected_bg)
      tvClearFilter.visibility = View.VISIBLE
      onRefresh()
  }

    /**
     * Resets the service filter and its button style, then reloads without services.
     */
    private fun clearFilterr() {
        tvClearFilter.visibility = View.GONE
        offset = 0
        filterId = ""
        isFilterApplied = false
        swiperefresh.isRefreshing = true
        tvFilterCr.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.rounded_white_border_bg)
        onRefresh()
    }


    /**
     * Handles selections posted by pickers opened from this screen. Both branches act on
     * singleLeadData.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        when (event) {
            is FleetSelectedEvent -> {
                 if (event.flowType == "LEAD_DETAILS") {
                     // Order creation needs a car type; without one only a toast is shown.
                     if (singleLeadData.carType == null) {
                         CommonUtils.showToast(activity,"Please add car before creating estimate",true)
                     }else {
                         val intent = Intent(activity, CreateOrderActivity::class.java)
                         intent.putExtra(getString(R.string.order_id), "")
                         intent.putExtra("ORDER_OF", "cyvirel")
                         intent.putExtra("ORDER_FROM", 1)
                         intent.putExtra("leadModel", singleLeadData)
                         intent.putExtra("FLEET", event.selectedFleet)
                         intent.putExtra("order_from", 2)
                         startActivity(intent)
                     }
                 }
            }
            is CrDataSelectedEvent -> {
                // Reassigns singleLeadData to the chosen CR. In buckets 6 and 7 the update also
                // sends status_id 800, and the update observer then reloads the list.
                val map = HashMap<String, Any?>()
                map["lead_id"] = singleLeadData.leadId
                val crId = event.crData.crId
                if (crId != null) {
                    map["assign_to"] = crId
                }
                if(key == 6 || key == 7) {
                    map["status_id"] = 800
                }
                showLoader()
                leadViewModel.hitUpdateLeadApi(map)
            }
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.lead_listing_fragment
    }

    /**
     * Stores the dialog's choices and reloads from offset 0 with the refresh flag set, so the
     * result replaces the list.
     */
    override fun applyFilter(
      startDatee: String,
      endDate: String,
      type: Int,
      gmvValue: String,
      leadType: String
    ) {
        swiperefresh.isRefreshing = true
        offset = 0
        // An empty start date clears both ranges. Otherwise a start of "D1" and end of "D2" are
        // sent as "D1 00:00:01" and "D2 23:59:59" to cover both full days.
        if (startDatee.isNotEmpty()) {
            filterEndDate = endDate
            filterStartDate = startDatee
            startDate = "$startDatee 00:00:01"
            this.endDate = "$endDate 23:59:59"
        } else {
            filterEndDate = ""
            filterStartDate = ""
            startDate = ""
            this.endDate = ""
        }
        // A type of 0 means no status filter, so status_id is left out of the request.
        finalStatusId = if (type != 0) {
            type.toString()
        } else {
            ""
        }
        this.gmvValue = gmvValue
        this.leadType = leadType

        hitLeadListApi()
    }

    /**
     * Direct-order rows read remark fields from the nested order; other rows read them from the
     * lead. The order-status remark is always passed as empty.
     */
    override fun showRemarks(position: Int, remarks: String?, isTitleChange: Boolean) {
        val orderEscationRemarks: String?
        val ccEscalationRemark: String?
        val initialProblem: String?
        val customerRemarksText: String?
        val orderStatusRemarks: String
        if(isDirectOrder ==1) {
            orderEscationRemarks = leadListData[position].order?.orderEscationRemarks
            ccEscalationRemark = leadListData[position].order?.ccEscalationRemark
            initialProblem = leadListData[position].order?.initialProblem
            customerRemarksText = leadListData[position].order?.customerOrderRemark
        }else {
            orderEscationRemarks = leadListData[position].orderEscationRemarks
            ccEscalationRemark = leadListData[position].ccEscalationRemark
            initialProblem = leadListData[position].initialProblem
            customerRemarksText = leadListData[position].customerRemarksText

        }
        orderStatusRemarks = ""

        activity?.let {
            val escalationRemarksDialog =  EscalationRemarksDialog(orderEscationRemarks,ccEscalationRemark,
            initialProblem,customerRemarksText,orderStatusRemarks, it )
            escalationRemarksDialog.show()
        }

    }

    companion object {
        const val ORDER = 1
    }
}
