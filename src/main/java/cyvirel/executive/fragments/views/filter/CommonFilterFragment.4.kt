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
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

/**
 * Shows a searchable list of either drivers or clusters and receives the row clicks itself.
 */
class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {

    private lateinit var commonFilterAdapter: CommonFilterAdapter
    private lateinit var allDataList: ArrayList<CommonFilterData>

    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>


    private lateinit var allCRInClusterList: ArrayList<CrData>
    private lateinit var filteredCRInClusterList: ArrayList<CrData>

    /**
     * Sets up the driver list for the garage passed in the arguments, with live search.
     */
    private fun initDriverList() {
        allCRInClusterList = ArrayList()
        filteredCRInClusterList = ArrayList()

        // recyclerViewDataList and allDataList are lateinit and not assigned here; both must be
        // set before this method runs, or this line and the success branch throw.
        commonFilterAdapter = CommonFilterAdapter(
            recyclerViewDataList,
            activity,
            this@CommonFilterFragment
        )
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

        getNewDashBoardViewModel().crListLiveData.observe(this, EventObserver {
            // Hidden before branching so the spinner disappears on success, failure and empty data
            // alike.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { it2 ->
                        allCRInClusterList.addAll(it2 as List<CrData>)
                        // The filtered list starts as a full copy, so before any typing it matches
                        // everything loaded.
                        filteredCRInClusterList.addAll(allCRInClusterList)

                        val commonList =
                            CommonFilterUtil.convertCrDaraListToCommonList(allCRInClusterList, 1)
                        // allDataList keeps every loaded row for search; recyclerViewDataList
                        // holds only what is shown. Both append, so a second success event adds
                        // rows again.
                        allDataList.addAll(commonList)
                        recyclerViewDataList.addAll(commonList)
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))

                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    // Error code 105 also opens the session dialog, on top of the toast.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    // Filtering always starts from allDataList, so deleting characters brings
                    // entries back; the result replaces the list reference the adapter was built
                    // with.
                    recyclerViewDataList = CommonFilterUtil.filterListByHeading(
                        p0.toString(),
                        allDataList
                    )
                    // The adapter still holds the old list reference, so it is handed the new one
                    // explicitly.
                    commonFilterAdapter.updateList(recyclerViewDataList)
                    filteredCRInClusterList = CommonFilterUtil.filterCrDataList(
                        p0.toString(),
                        allCRInClusterList
                    )
                }
            })

        // Plain let, not ?.let, so this block always runs; when "garage_id" is absent,
        // getDriverList receives null.
        arguments?.getString("garage_id").let {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // The search field is hidden while the driver list loads; the cluster path leaves it
            // visible.
            requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
            getNewDashBoardViewModel().getDriverList(it)
        }
    }

    private lateinit var allClusterList: ArrayList<CrData>
    private lateinit var filteredClusterList: ArrayList<CrData>

    /**
     * Same setup as initDriverList, but it loads the cluster list and needs no argument.
     */
    private fun initClusterFilter() {
        allClusterList = ArrayList()
        filteredClusterList = ArrayList()

        commonFilterAdapter = CommonFilterAdapter(
            recyclerViewDataList,
            activity,
            this@CommonFilterFragment
        )
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

        getNewDashBoardViewModel().clusterListData.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { it2 ->
                        allClusterList.addAll(it2 as List<CrData>)
                        filteredClusterList.addAll(allClusterList)

                        val commonList =
                            CommonFilterUtil.convertCrDaraListToCommonList(allClusterList, 1)
                        allDataList.addAll(commonList)
                        recyclerViewDataList.addAll(commonList)
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))

                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {
                    recyclerViewDataList = CommonFilterUtil.filterListByHeading(
                        p0.toString(),
                        allDataList
                    )
                    commonFilterAdapter.updateList(recyclerViewDataList)
                    filteredCRInClusterList = CommonFilterUtil.filterCrDataList(
                        p0.toString(),
                        allClusterList
                    )
                }
            })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getNewDashBoardViewModel().getClusterList()
    }

}
