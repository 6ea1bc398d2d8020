/*
 * Shows a searchable, filterable list of escalations that loads in pages of 50 from
 * EscalationViewModel. The offset of each request is the number of rows already held in dataList,
 * and the LiveData observer appends each page to that list. Scrolling to the last row asks for the
 * next page. Typing in the search bar, pull-to-refresh and a filter event from the event bus each
 * cancel pending jobs, empty the list and start again from offset zero. All these paths share
 * isLoading, hasMoreData, epoch and dataList, and each reset sets them together.
 */
package cyvirel.executive.fragments.views.escalation

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.filters.EscalationFilterModel
import cyvirel.executive.fragments.adapters.escalation.EscalationListAdapter
import cyvirel.executive.fragments.eventbus.EscalationFilterSelectedEvent
import cyvirel.executive.fragments.viewmodel.EscalationViewModel
import cyvirel.executive.fragments.views.leadsection.customdialog.EscalationRemarksDialog
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.escalation.EscalationListModel
import cyvirel.executive.models.escalation.EscalationListResponseModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.setSafeOnClickListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The fragment registers itself as the adapter's item click listener and as the swipe-refresh
 * listener, so those callbacks arrive in onRecyclerItemClicked and onRefresh below.
 */
class EscalationFragment :
    BaseFragment(),
    RecyclerItemClickListener,
    View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Resolved lazily through Koin on first access; its escalationListLiveData is the only place
     * list results come from on this screen.
     */
    private val escalationViewModel by viewModel<EscalationViewModel>()

    private lateinit var escalationAdapter: EscalationListAdapter
    /**
     * Created once in onFragmentViewHolderCreated and handed to the adapter; every clear or addAll
     * here is followed by notifyDataSetChanged. Its size is also the offset sent with the next
     * page request.
     */
    lateinit var dataList: ArrayList<EscalationListModel>

    /**
     * Sent as "epoch" only when non-empty; every reset path sets it back to empty.
     */
    var epoch = ""

    /**
     * Holds the debounce coroutine from the search watcher, or the launch started by a refresh or
     * filter change; cancelled before each new search.
     */
    private var searchJob: Job? = null
    /**
     * Whatever getEscalationList returns is kept here so a new search can cancel it first.
     */
    private var requestJob: Job? = null
    /**
     * Stops repeated scroll callbacks from starting the same page twice; the observer clears it
     * when any result arrives.
     */
    var isLoading = false
    /**
     * Turns false once a page returns fewer than 50 rows or none, which stops scroll paging; each
     * reset sets it true again.
     */
    var hasMoreData = true
    /**
     * Starts as an empty model and is replaced only by an EscalationFilterSelectedEvent; it is
     * also passed to the filter screen in its bundle.
     */
    var selectedFilter = EscalationFilterModel()

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_escalation
    }

    /**
     * The adapter is built here but attached to the RecyclerView in onActivityCreated, so this
     * must run first.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        dataList = ArrayList()
        escalationAdapter = EscalationListAdapter(dataList, this)
        requireView()
            .findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
            .setOnRefreshListener(this)
        setObserver()
        initializeEventListener()
        requireView()
            .findViewById<RecyclerView>(R.id.escalationListRv)
            .addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val layoutManager = requireView()
                            .findViewById<RecyclerView>(R.id.escalationListRv)
                            .layoutManager as LinearLayoutManager
                        // Example: with 50 rows loaded, position 49 fully visible equals size - 1,
                        // so offset 50 is requested if nothing is in flight. With an empty list
                        // both sides are -1.
                        val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                        if (lastPosition == dataList.size - 1 && !isLoading && hasMoreData) {
                            apiCall()
                            // Set after apiCall, not before, because apiCall itself checks
                            // !isLoading and would skip the request if the flag were already true.
                            isLoading = true
                        }
                    }
                }
            )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val escalationListRv = requireView()
            .findViewById<RecyclerView>(R.id.escalationListRv)
        // Must be a LinearLayoutManager because the scroll listener above casts the layout manager
        // to that type.
        escalationListRv.layoutManager = LinearLayoutManager(activity)
        escalationListRv.adapter = escalationAdapter
    }

    override fun onResume() {
        super.onResume()
        // Loads only when the list is empty, so returning to this screen keeps the rows already
        // loaded without a new request.
        if (dataList.size == 0) {
            showLoader()
            apiCall()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Hides the loader so it is not left showing once the fragment leaves its activity.
        hideLoader()
    }

    /**
     * Every result hides the loader, stops the refresh spinner and clears isLoading, whatever its
     * outcome. A Failure or a null or unexpected payload only shows a toast and leaves hasMoreData
     * unchanged, so reaching the end of the list again retries the same offset.
     */
    fun setObserver() {
        escalationViewModel.escalationListLiveData
            .observe(
                this,
                EventObserver<ResultState> {
                    hideLoader()
                    requireView()
                        .findViewById<SwipeRefreshLayout>(R.id.swiperefresh)
                        .isRefreshing = false
                    isLoading = false
                    when (it) {
                        is ResultState.Success -> {
                            when {
                                it.data == null -> {
                                    CommonUtils.showToast(
                                        this.activity,
                                        this.getString(R.string.no_data_found)
                                    )
                                }
                                else -> {
                                    when {
                                        it.data is EscalationListResponseModel -> {
                                            when {
                                                it.data.escalation_list.isNotEmpty() -> {
                                                    // Example: a page of 30 rows is appended and ends
                                                    // paging, while a full page of 50 leaves hasMoreData
                                                    // true for the next scroll.
                                                    if (it.data.escalation_list.size < 50) {
                                                        hasMoreData = false
                                                    }
                                                    dataList.addAll(it.data.escalation_list)
                                                    escalationAdapter.notifyDataSetChanged()
                                                }
                                                else -> {
                                                    CommonUtils.showToast(
                                                        this.activity,
                                                        this.getString(R.string.no_data_found)
                                                    )
                                                    // An empty page also ends paging, so scrolling no
                                                    // longer requests anything until a reset.
                                                    hasMoreData = false
                                                }
                                            }
                                        }
                                        else -> {
                                            CommonUtils.showToast(
                                                this.activity,
                                                this.getString(R.string.no_data_found)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        is ResultState.Failure -> {
                            CommonUtils.showToast(
                                this.activity,
                                it.errorMessage
                            )
                        }
                    }
                }
            )
    }

    /**
     * Builds one page request from the current state. The offset equals the rows already loaded,
     * so the second page starts at 50. Each optional key is added only when its value is
     * non-empty.
     */
    private fun apiCall() {
        val requestData = hashMapOf<String, Any>(
            "limit" to 50,
            "offset" to dataList.size
        )
        val searchString = requireView()
            .findViewById<AppCompatEditText>(R.id.escalation_search_bar).text.toString()
        when {
            searchString.isNotEmpty() -> {
                requestData["search_string"] = searchString
            }
        }
        when {
            selectedFilter.selectedGarageIds.isNotEmpty() -> {
                requestData["garage_ids"] = selectedFilter.selectedGarageIds
            }
        }
        when {
            selectedFilter.selectedStatusIds.isNotEmpty() -> {
                requestData["status_ids"] = selectedFilter.selectedStatusIds
            }
        }
        when {
            selectedFilter.selectedCityIds.isNotEmpty() -> {
                requestData["location_ids"] = selectedFilter.selectedCityIds
            }
        }

        when {
            selectedFilter.followUpFromDate.isNotEmpty() -> {
                // The from-date gets the start of the day and the to-date the end, so picking the
                // same day for both covers that whole day.
                requestData["follow_up_from_date"] = "${selectedFilter.followUpFromDate} 00:00:00"
            }
        }

        when {
            selectedFilter.followUpToDate.isNotEmpty() -> {
                requestData["follow_up_to_date"] = "${selectedFilter.followUpToDate} 23:59:59"
            }
        }

        when {
            epoch.isNotEmpty() -> {
                requestData["epoch"] = epoch
            }
        }
        when {
            // The request goes out only when no page is in flight and more data may exist.
            // isLoading is set inside the coroutine after getEscalationList returns.
            !isLoading && hasMoreData -> {
                lifecycle.coroutineScope.launch {
                    requestJob = escalationViewModel.getEscalationList(requestData)
                    isLoading = true
                }
            }
        }
    }

    /**
     * The position indexes dataList directly; the size check ignores clicks while the list is
     * empty.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        when {
            dataList.size > 0 -> {
                val dataModel = dataList[position]
                when (view?.id) {
                    R.id.orderRow -> {
                        val bundle = Bundle()
                        // The detail fragment receives the id, the whole model and the order id
                        // under these keys.
                        bundle.putString("escalation_id", dataModel.escalationId)
                        bundle.putParcelable("escalation_model", dataModel)
                        bundle.putString("order_id", dataModel.orderId)
                        addFragmentUtil(
                            this.activity,
                            FragmentFactory
                                .fragment(
                                    "ESCALATION_DETAIL_FRAGMENT",
                                    bundle
                                )
                        )
                    }
                    R.id.tvEscRemarks -> {
                        val hostActivity: FragmentActivity? = activity
                        // Both the dialog and its host need the activity, so nothing happens once
                        // the fragment is detached.
                        when {
                            hostActivity != null -> {
                                when {
                                    // The dialog is shown only when a remark exists; its other
                                    // four arguments are always blank here.
                                    !dataModel.chatOrderEscalationRemark.isNullOrEmpty() -> {
                                        EscalationRemarksDialog(
                                            dataModel.chatOrderEscalationRemark,
                                            "",
                                            "",
                                            "",
                                            "",
                                            hostActivity
                                        ).show()
                                    }
                                }
                            }
                            else -> return
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The debounce job runs in the fragment's lifecycle scope, which outlives the view.
        // Cancelling it stops requireView() from running after the view is gone, where it would
        // throw.
        searchJob?.cancel()
    }

    private fun initializeEventListener() {
        requireView()
            .findViewById<AppCompatImageView>(R.id.clearSearch)
            .setSafeOnClickListener {
                // Clearing the text fires the TextWatcher below, which resets the list and starts
                // a new unfiltered-text search.
                requireView()
                    .findViewById<AppCompatEditText>(R.id.escalation_search_bar)
                    .setText("")
            }
        requireView()
            .findViewById<AppCompatImageButton>(R.id.filterSearch)
            .setSafeOnClickListener {
                val bundle = Bundle()
                // The current filter goes to the filter screen. The chosen filter comes back
                // through onMessageEvent as an EscalationFilterSelectedEvent.
                bundle.putParcelable("selected_filter", selectedFilter)
                addFragmentUtil(
                    activity,
                    FragmentFactory
                        .fragment(
                            "ESCALATION_FILTER_FRAGMENT",
                            bundle
                        )
                )
            }
        requireView()
            .findViewById<AppCompatEditText>(R.id.escalation_search_bar)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    when {
                        // A null sequence makes s?.length null, which is not 0, so the clear
                        // button is shown in that case too.
                        s?.length != 0 -> {
                            requireView()
                                .findViewById<AppCompatImageView>(R.id.clearSearch)
                                .visibility = View.VISIBLE
                        }
                        else -> {
                            requireView()
                                .findViewById<AppCompatImageView>(R.id.clearSearch)
                                .visibility = View.GONE
                        }
                    }
                    // Every keystroke empties the list at once and restarts the debounce, so rows
                    // from an earlier query never mix with the new one. The observer hides the
                    // loader later.
                    showLoader()
                    searchJob?.cancel()
                    requestJob?.cancel()
                    epoch = ""
                    dataList.clear()
                    hasMoreData = true
                    escalationAdapter.notifyDataSetChanged()
                    // Debounce: wait before querying so fast typing cancels the previous search
                    searchJob = lifecycle.coroutineScope.launch {
                        s?.let {
                            // delay is cancellable. Example: typing "a" then "b" within a second
                            // cancels the "a" job during its wait, so only the "ab" request is
                            // sent.
                            delay(1000L)
                            // The list was just cleared, so the offset here is normally 0.
                            val requestData = hashMapOf<String, Any>(
                                "limit" to 50,
                                "offset" to dataList.size
                            )
                            // Reads the field again rather than using s, so the request carries
                            // the text as it stands after the wait.
                            val searchString = requireView()
                                .findViewById<AppCompatEditText>(R.id.escalation_search_bar)
                                .text.toString()
                            when {
                                searchString.isNotEmpty() -> {
                                    requestData["search_string"] = searchString
                                }
                            }
                            when {
                                selectedFilter.selectedGarageIds.isNotEmpty() -> {
                                    requestData["garage_ids"] =
                                        selectedFilter.selectedGarageIds
                                }
                            }
                            when {
                                selectedFilter.selectedStatusIds.isNotEmpty() -> {
                                    requestData["status_ids"] =
                                        selectedFilter.selectedStatusIds
                                }
                            }

                            when {
                                selectedFilter.selectedCityIds.isNotEmpty() -> {
                                    requestData["location_ids"] =
                                        selectedFilter.selectedCityIds
                                }
                            }

                            when {
                                selectedFilter.followUpFromDate.isNotEmpty() -> {
                                    requestData["follow_up_from_date"] =
                                        "${selectedFilter.followUpFromDate} 00:00:00"
                                }
                            }

                            when {
                                selectedFilter.followUpToDate.isNotEmpty() -> {
                                    requestData["follow_up_to_date"] =
                                        "${selectedFilter.followUpToDate} 23:59:59"
                                }
                            }

                            when {
                                epoch.isNotEmpty() -> {
                                    requestData["epoch"] = epoch
                                }
                            }
                            // Forced false so a page request still marked in flight cannot block
                            // the new search; hasMoreData was set true by the reset above.
                            isLoading = false
                            when {
                                !isLoading && hasMoreData -> {
                                    lifecycle.coroutineScope.launch {
                                        requestJob = escalationViewModel.getEscalationList(requestData)
                                        isLoading = true
                                    }
                                }
                            }
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
    }

    override fun onRefresh() {
        // Performs the same reset as a new search, but without a debounce. isLoading is false, so
        // apiCall sends offset 0 at once, and the observer stops the spinner.
        searchJob?.cancel()
        requestJob?.cancel()
        isLoading = false
        epoch = ""
        dataList.clear()
        hasMoreData = true
        escalationAdapter.notifyDataSetChanged()
        searchJob = lifecycle.coroutineScope.launch {
            apiCall()
        }
    }

    // OnMessageEvent
    override fun onMessageEvent(event: BaseEventBusModel) {
        // A filter event replaces selectedFilter and reloads from the first page. The search text
        // is kept, so it is combined with the new filter. Other event types are ignored.
        when (event) {
            is EscalationFilterSelectedEvent -> {
                showLoader()
                selectedFilter = event.selectedFilterModel
                searchJob?.cancel()
                requestJob?.cancel()
                isLoading = false
                epoch = ""
                dataList.clear()
                hasMoreData = true
                escalationAdapter.notifyDataSetChanged()
                searchJob = lifecycle.coroutineScope.launch {
                    apiCall()
                }
            }
        }
    }
}
