/*
 * Shows a lead and order dashboard, filled from cluster data that the view model loads. On view
 * creation it registers LiveData observers, sets the lead/order switch from a stored preference,
 * builds the adapter over the shared ordersData list and requests data. Each result rebuilds
 * ordersData as a title row plus its rows for up to two sections, then refreshes the adapter. A CR
 * picked through the event bus adds a filter key to later requests. Search opens a results screen,
 * and a row tap opens a slot or list screen with a bundle built from that row.
 */
package cyvirel.executive.fragments.views.leadsection.leadstatuslist

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.NewDashBoardViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.CrSelectionDashBoard
import cyvirel.executive.models.eventbus.FilterByCREvent
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.models.orders.response.ClusterData
import cyvirel.executive.models.orders.response.MyLead
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.ManagePermissions

import org.koin.androidx.viewmodel.ext.android.viewModel

class LeadDashboardFragment : BaseFragment(), RecyclerItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Created in initialization(); the switch listener and the cluster observer use it only after
     * that.
     */
    private lateinit var orderListAdapter: LeadDashboardAdapter
    /**
     * Backing list for the adapter, holding title and data rows together; observers clear and
     * refill it in place.
     */
    private lateinit var ordersData: ArrayList<MyLead>
    /**
     * Filter label and clear button come from a FilterByCREvent, so they stay null until that
     * event arrives.
     */
    private var filterByCRView: AppCompatTextView? = null
    private var clearFilterByCRView: AppCompatImageView? = null
    /**
     * CR chosen through the event bus; null means requests go out unfiltered.
     */
    private var selectedCr: CrData? = null
    private val newDashBoardViewModel: NewDashBoardViewModel by viewModel()
    private lateinit var managePermissions: ManagePermissions
    /**
     * Contact permissions that ManagePermissions checks before a row tap is handled.
     */
    val list = listOf<String>(
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.READ_CONTACTS
    )


    /**
     * LEAD and ORDER are the values sent as DIRECT_ORDERS when a row is opened;
     * permissionsRequestCode is passed to ManagePermissions.
     */
    companion object {
        const val LEAD = 0
        const val ORDER = 1
        const val permissionsRequestCode = 123
    }


    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragment.BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        // Observers are registered before hitApi() so the first response is delivered.
        // checkRetailOrAnother() runs before initialization(), so the adapter is built with the
        // switch state already set. It also runs before setSwitchListener(), so setting isChecked
        // there fires no extra request.
        observerLiveData()
        checkRetailOrAnother()
        initialization()
        setSwitchListener()
        setEditTextListeners()
        hitApi()
        managePermissions = ManagePermissions(requireContext(), list, permissionsRequestCode);

    }

    /**
     * An empty "cr_type" preference locks the screen to leads: the switch is forced on, its
     * container hidden and the toolbar titled as leads. Otherwise the toggle is shown and starts
     * unchecked, which means orders.
     */
    private fun checkRetailOrAnother() {
        if (newDashBoardViewModel.getStringSharedPreference("cr_type").isEmpty()) {
            view!!.findViewById<Switch>(R.id.switch1).isChecked = true
            view!!.findViewById<ConstraintLayout>(R.id.switchParentView).visibility = View.GONE
            view!!.findViewById<Toolbar>(R.id.toolbar).title =
                resources.getString(R.string.text_leads)
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.switchParentView).visibility = View.VISIBLE
            view!!.findViewById<Switch>(R.id.switch1).isChecked = false
        }

    }

    /**
     * Only the IME search action is consumed. Other actions return false and keep their default
     * handling.
     */
    private fun setEditTextListeners() {
        view!!.findViewById<AppCompatEditText>(R.id.searchBarLeadDashBoard)
            .setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtils.hideKeyboard(activity)
                    doSearch()
                    return@OnEditorActionListener true
                }
                false
            })
    }

    /**
     * The raw search text is sent as typed, including when empty; the result arrives through the
     * getleadSearch() observer.
     */
    private fun doSearch() {
        showLoader()
        newDashBoardViewModel.getLeadSearchListApi(view!!.findViewById<AppCompatEditText>(R.id.searchBarLeadDashBoard).text.toString())
    }

    private fun setSwitchListener() {

        // Each toggle passes the new mode to the adapter, reloads with the current CR filter and
        // shows the refresh spinner, which the cluster observer clears.
        view!!.findViewById<Switch>(R.id.switch1)
            .setOnCheckedChangeListener { _, isChecked ->
                orderListAdapter.isChecked = isChecked

                hitApi()
                view!!.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = true
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Toolbar back navigation pops this fragment off the back stack.
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            popBackStack()
        }
    }

    private fun observerLiveData() {
        newDashBoardViewModel.getClusterDataLiveData().observe(this@LeadDashboardFragment, EventObserver<ResultState> {
            // Spinners and the loader are cleared before the result is checked, so both success
            // and failure stop them.
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            hideLoader()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    // ordersData is cleared only when data is non-null. For example, 2 myLeads and
                    // 3 myTeamLeads give 7 rows: title, 2 ROW_LEAD rows, title, 3 MY_TEAM_ROW
                    // rows. If myLeads is null, the first section's title is left out as well.
                    it.data?.let { result ->
                        ordersData.clear()
                        (result as? ClusterData)?.myLeads?.let { list ->
                            val title = MyLead()
                            title.type = AppENUM.ClusterRowType.LEAD_TITLE
                            title.section = AppENUM.ClusterRowType.FIRST_SECTION
                            // Title text follows the switch state when the response arrives, not
                            // when the request was made.
                            title.status = if (view!!.findViewById<Switch>(R.id.switch1).isChecked) {
                                getString(R.string.text_my_lead)
                            } else {
                                getString(R.string.text_my_order)
                            }
                            ordersData.add(title)
                            list.forEach { lead ->
                                lead.type = AppENUM.ClusterRowType.ROW_LEAD
                                lead.section = AppENUM.ClusterRowType.FIRST_SECTION
                                ordersData.add(lead)
                            }
                        }
                        // The warning banner shows only for non-empty warningText and is hidden
                        // again on later responses without it.
                        if (!(result as? ClusterData)?.warningText.isNullOrEmpty()) {
                            view!!.findViewById<ConstraintLayout>(R.id.clWarning).visibility =
                                View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tvWaringText).text = (result as? ClusterData)?.warningText
                        } else {
                            view!!.findViewById<ConstraintLayout>(R.id.clWarning).visibility =
                                View.GONE
                        }
                        (result as? ClusterData)?.myTeamLeads?.let { myTeamList ->
                            val title = MyLead()
                            title.type = AppENUM.ClusterRowType.MY_TEAM_TITLE
                            title.status =
                                if (view!!.findViewById<Switch>(R.id.switch1).isChecked) {
                                    getString(R.string.text_my_cluster_lead)
                                } else {
                                    getString(R.string.text_my_cluster_order)
                                }
                            title.section = AppENUM.ClusterRowType.SECOND_SECTION
                            ordersData.add(title)

                            myTeamList.forEach { myTeamLead ->
                                myTeamLead.type = AppENUM.ClusterRowType.MY_TEAM_ROW
                                myTeamLead.section = AppENUM.ClusterRowType.SECOND_SECTION
                                ordersData.add(myTeamLead)
                            }
                        }

                        // A full refresh follows, since the whole list was rebuilt.
                        orderListAdapter.notifyDataSetChanged()
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    // An errorCode of 105 also opens the session dialog, after the toast.
                    if (it.errorCode == 105)
                        showSessionDialog()
                }
            }
        })

        // Search results: a non-empty list opens the search results screen; an empty or non-list
        // result shows a no-records toast.
        newDashBoardViewModel.getleadSearch().observe(this, EventObserver<ResultState> {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    it.data?.let { result ->
                        (result as? ArrayList<MyLead>)?.let { searchList ->
                            if (searchList.size > 0) {
                                val bundle = Bundle()
                                bundle.putString(
                                    "TOOLBAR_TEXT",
                                    requireContext().getString(R.string.text_search_data)
                                )
                                // The query text is read into the bundle before the search bar is
                                // cleared below; reversing these steps would pass an empty query.
                                bundle.putString(
                                    AppENUM.DATA,
                                    view!!.findViewById<AppCompatEditText>(R.id.searchBarLeadDashBoard).text.toString()
                                )
                                bundle.putString(
                                    "TOOLBAR_TEXT",
                                    requireContext().getString(R.string.text_search_data)
                                )
                                bundle.putParcelableArrayList(
                                    "FLEET_LIST",
                                    searchList
                                )
                                view!!.findViewById<AppCompatEditText>(R.id.searchBarLeadDashBoard)
                                    .setText("")
                                addFragmentUtil(
                                    activity,
                                    FragmentFactory.fragment("SEARCH_LEAD_LIST", bundle)
                                )
                            } else {
                                CommonUtils.showToast(activity, getString(R.string.no_records))
                            }
                        } ?: kotlin.run {
                            hideLoader()
                            CommonUtils.showToast(activity, getString(R.string.no_records))
                        }
                    }
                }
                is ResultState.Failure -> {
                    // On failure the search bar is cleared as well as the error being shown.
                    view!!.findViewById<AppCompatEditText>(R.id.searchBarLeadDashBoard).setText("")
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105)
                        showSessionDialog()

                }
            }
        })

        // CR list responses only hide the progress bar and report failures; the success data is
        // not used here.
        newDashBoardViewModel.getCrListLiveData().observe(this, EventObserver<ResultState> {
            view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105)
                        showSessionDialog()
                }
            }
        })
    }

    private fun initialization() {
        // The list is created once and handed to the adapter; observers change it in place and
        // then notify the adapter.
        ordersData = ArrayList()
        view!!.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener(this)

        view!!.findViewById<RecyclerView>(R.id.rv_dash_board).apply {
            layoutManager =
                LinearLayoutManager(activity)
            // The adapter gets the switch state at build time; later changes reach it through its
            // isChecked property in the switch listener.
            orderListAdapter = LeadDashboardAdapter(
                view!!.findViewById<Switch>(R.id.switch1).isChecked,
                ordersData,
                this@LeadDashboardFragment,
                "orders",
                activity
            )
            adapter = orderListAdapter

        }
    }

    /**
     * With a CR selected, the map holds one entry, the CR's type as key and its crId as value;
     * with none, an empty map is sent. Both calls pass the switch state as the lead/order flag.
     */
    private fun hitApi() {
        selectedCr?.let {
            val map = HashMap<String, Any>()
            val selectedCr = selectedCr
            val key = selectedCr?.type
            val value = selectedCr?.crId
            // The selected CR's type and id go in as they are, even when missing
            val params = map as HashMap<String?, Any?>
            params[key] = value
            // This path leaves out the "is_direct_order" entry that onMessageEvent() adds, so
            // refreshes send only the type-to-crId entry.
            newDashBoardViewModel.getClusterData(map, view!!.findViewById<Switch>(R.id.switch1).isChecked)


        } ?: kotlin.run {
            val map = HashMap<String, Any>()
            newDashBoardViewModel.getClusterData(map, view!!.findViewById<Switch>(R.id.switch1).isChecked)


        }
    }

    override fun getFragmentLayout() = R.layout.lead_dashboard_fragment

    /**
     * Child screens are opened with this fragment as target (request code 1). Any returned result,
     * whatever its code, reloads the dashboard while this fragment is visible and attached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (isVisible && isAdded) {
            onRefresh()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = true
        }

    }

    /**
     * On Android M and later, a tap goes ahead only when checkPermissions() returns true;
     * otherwise this method does nothing further.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check permissions
            if (managePermissions.checkPermissions()) {
                // Execute the code that requires the permission
                leadDashBoardClick(position)
            }
        } else {
            // For devices below Android M, execute the code that requires the permission
            leadDashBoardClick(position)
        }

    }

    /**
     * A row whose key is 1 opens the slot section screen; any other key, including title rows,
     * opens the lead list screen. Both get the same bundle. rowType is ORDER (1) when the switch
     * is off and LEAD (0) when it is on.
     */
    private fun leadDashBoardClick(position: Int) {
        val status = ordersData[position].key
        val rowType =  if(!view!!.findViewById<Switch>(R.id.switch1).isChecked) ORDER else LEAD
        if (status == 1) {
            val bundle = Bundle()
            bundle.putString("title", ordersData[position].status)
            bundle.putInt("LEAD_ORDER_TYPE", ordersData[position].type)
            bundle.putInt("STATUS_KEY", status)
            bundle.putInt("DIRECT_ORDERS", rowType)
            selectedCr?.let { cr ->
                bundle.putString("cr_id", cr.crId)
                bundle.putString("SELECTED_TYPE", cr.type)
            }
            bundle.putInt("SECTION", ordersData[position].section)
            val fragment = FragmentFactory.fragment("LEAD_SLOT_SECTION", bundle)
            // Request code 1 routes the child's result back to onActivityResult(), which triggers
            // a refresh.
            fragment?.setTargetFragment(this@LeadDashboardFragment, 1)
            addFragmentUtil(
                activity,
                fragment
            )
        } else {
            val bundle = Bundle()
            bundle.putString("title", ordersData[position].status)
            bundle.putInt("LEAD_ORDER_TYPE", ordersData[position].type)
            bundle.putInt("STATUS_KEY", status)
            bundle.putInt("DIRECT_ORDERS", rowType)
            selectedCr?.let { cr ->
                bundle.putString("cr_id", cr.crId)
                bundle.putString("SELECTED_TYPE", cr.type)
            }
            bundle.putInt("SECTION", ordersData[position].section)
            val fragment = FragmentFactory.fragment("LEAD_LIST_FRAGMENT", bundle)
            fragment?.setTargetFragment(this@LeadDashboardFragment, 1)
            addFragmentUtil(
                activity,
                fragment
            )
        }
    }

    /**
     * Swipe-to-refresh reloads with the current CR filter, if one is set.
     */
    override fun onRefresh() {
        hitApi()
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        // A CR pick stores the CR, then requests data with two entries: its type mapped to crId,
        // and "is_direct_order" mapped to crId. It then shows the CR name on the filter label and
        // reveals the clear button.
        if (event is CrSelectionDashBoard) {
            showLoader()
            selectedCr = (event as? CrSelectionDashBoard)!!.crData
            val map = HashMap<String, Any>()
            val key = selectedCr?.type
            val value = selectedCr?.crId
            // The selected CR's type and id go in as they are, even when missing
            val params = map as HashMap<String?, Any?>
            params[key] = value
            params["is_direct_order"] = selectedCr?.crId
            newDashBoardViewModel.getClusterData(map, view!!.findViewById<Switch>(R.id.switch1).isChecked)
            this.filterByCRView?.text = (event as? CrSelectionDashBoard)?.crData!!.name
            clearFilterByCRView?.visibility = View.VISIBLE

        } else if (event is FilterByCREvent) {
            // The filter views come from the event, so the label and clear button work only after
            // a FilterByCREvent.
            this.filterByCRView = event.filterByCRView
            this.clearFilterByCRView = event.clearFilerView
            // Clearing drops the stored CR, resets the label text, reloads without a filter and
            // hides the clear button itself.
            clearFilterByCRView?.setOnClickListener {
                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                selectedCr = null
                this.filterByCRView?.setText(R.string.text_filter_by_cr)
                val map = HashMap<String, Any>()
                newDashBoardViewModel.getClusterData(map, view!!.findViewById<Switch>(R.id.switch1).isChecked)
                it.visibility = View.GONE
            }
            // Each FilterByCREvent also opens the common filter dialog in CR-in-cluster mode; a CR
            // chosen there comes back as a CrSelectionDashBoard event.
            val bundle = Bundle()
            bundle.putString("FRAGMENT_TYPE", "CR_IN_CLUSTER_DASHBOARD")
            FragmentFactory.fragment(
                "COMMON_FILTER_FRAGMENT",
                bundle
            )?.let { filterFragment ->
                filterFragment.show(requireFragmentManager(), filterFragment.javaClass.name)
            }

        }
    }

}
