package cyvirel.executive.fragments.views.filter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.CommonFilterAdapter
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.commonfilter.CommonFilterData
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.models.orders.orderstatus.OrderStatusType
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {

    //Variables for Common Filter Util
    private lateinit var commonFilterAdapter: CommonFilterAdapter
    /**
     * Rows currently on screen, which may be a filtered subset.
     */
    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>
    /**
     * Every row that was loaded; the source for each search.
     */
    private lateinit var allDataList: ArrayList<CommonFilterData>
    //Variables for Order status type list
    private lateinit var allOrderStatusList: ArrayList<OrderStatusType>
    //Variables for Garage list
    private lateinit var filteredGarageDetailsList: ArrayList<GarageDetails>
    private lateinit var allGarageDetailsList: ArrayList<GarageDetails>
    //Variables for CR in Cluster list
    private lateinit var allCRInClusterList: ArrayList<CrData>
    private lateinit var filteredCRInClusterList: ArrayList<CrData>

    // ================= INITIALIZING ORDER STATUS LIST ====================//
    private fun initializeOrderStatusList() {
        allOrderStatusList = arrayListOf()
        // Wraps recyclerViewDataList, so that list must already be set up before this method runs.
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val llm = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter)
            .apply {
                layoutManager = llm
                adapter = commonFilterAdapter
            }
        // Cached list path: progress is hidden on every delivery, but rows are added only when the
        // list is not empty.
        getCommonFilerViewModel().getOrderStatusListLiveData().observe(this) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            if (it.isNotEmpty()) {
                initOrderStatusTypeList(
                    CommonFilterUtil.convertOrderStatusTypeListToCommonList(it),
                    it
                )
            }
        }
        getCommonFilerViewModel().getOrderStatusListListAPItLiveData().observe(this,
            EventObserver {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (it is ResultState.Success) {
                    it.data?.let { orderStatusTypeList ->
                        initOrderStatusTypeList(
                            CommonFilterUtil.convertOrderStatusTypeListToCommonList(
                                orderStatusTypeList
                            ), orderStatusTypeList
                        )
                        // Must run after initOrderStatusTypeList, which is what fills
                        // allOrderStatusList; stored any earlier, the list would be empty.
                        getCommonFilerViewModel().insertOrderStatusListInDb(allOrderStatusList)
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                } else if (it is ResultState.Failure) {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
            })
        // Shown before the request starts; whichever observer answers first hides it.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().checkOrderStatusListFromApiOrDb()
        // The order status list offers no search, and no text watcher is attached here.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

    private fun initOrderStatusTypeList(
        commonList: ArrayList<CommonFilterData>,
        orderStatusTypeList: List<OrderStatusType>?
    ) {
        // A null source list leaves allOrderStatusList unchanged, but its rows are still added.
        orderStatusTypeList?.let { allOrderStatusList.addAll(it) }
        allDataList.addAll(commonList)
        recyclerViewDataList.addAll(commonList)
        // Rows are appended, not replaced, so every delivery grows the shown list.
        commonFilterAdapter.notifyDataSetChanged()
    }

    private fun initGarageList(
        commonList: Collection<CommonFilterData>,
        garageList: List<GarageDetails>?
    ) {
        garageList?.let { allGarageDetailsList.addAll(it) }
        // Each list is sorted right after it grows, so the full and shown lists keep the same
        // order; the elements must be Comparable.
        allGarageDetailsList.sort()
        allDataList.addAll(commonList)
        allDataList.sort()
        garageList?.let { filteredGarageDetailsList.addAll(it) }
        filteredGarageDetailsList.sort()
        recyclerViewDataList.addAll(commonList)
        recyclerViewDataList.sort()
        commonFilterAdapter.notifyDataSetChanged()
    }

    // ================= INITIALIZING CR IN CLUSTER LIST ====================//
    private fun initializeCRInClusterList() {
        allCRInClusterList = arrayListOf()
        filteredCRInClusterList = arrayListOf()
        // Built over recyclerViewDataList, which must already be set up.
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val llm = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter)
            .apply {
                layoutManager = llm
                adapter = commonFilterAdapter
            }

        getNewDashBoardViewModel().getCrListLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { crList ->
                        allCRInClusterList.addAll(crList)
                        // The filtered list starts as a full copy, since no query has been typed
                        // yet.
                        filteredCRInClusterList.addAll(allCRInClusterList)
                        val commonCRData =
                            CommonFilterUtil.convertCrDaraListToCommonList(allCRInClusterList, 1)
                        allDataList.addAll(commonCRData)
                        recyclerViewDataList.addAll(commonCRData)
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
                else -> Unit
            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // Search always filters from allDataList, never from the shown rows, so
                    // deleting text brings back rows that an earlier query hid. The result is a
                    // new list, so the adapter has to be handed it through updateList.
                    recyclerViewDataList = CommonFilterUtil.filterListByHeading(
                        editable.toString(),
                        allDataList
                    )
                    commonFilterAdapter.updateList(recyclerViewDataList)
                    // Keeps the CR list in step with the rows on screen, again filtered from the
                    // full list.
                    filteredCRInClusterList = CommonFilterUtil.filterCrDataList(editable.toString(), allCRInClusterList)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Without a cluster_id argument, the full CR list is requested instead.
        val clusterId = arguments?.getString("cluster_id")
        clusterId?.let { getNewDashBoardViewModel().getCrListWithSelectedCluster(it) }
            ?: getNewDashBoardViewModel().getCrList()
    }

}
