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
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

// Filter screen that wires up the car type, fleet and assigned-CR lists,
// their search boxes and their loading state.
class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {
    private lateinit var commonFilterAdapter: CommonFilterAdapter

    /**
     * Only the lists for the flow that was set up get assigned; reading another flow's lists
     * throws.
     */
    private lateinit var allFleetList: ArrayList<FleetDetails>
    private lateinit var allCRInClusterList: ArrayList<CrData>
    private lateinit var allCarTypeList: ArrayList<CarTypeResponse>

    private lateinit var filteredFleetList: ArrayList<FleetDetails>
    private lateinit var filteredCRInClusterList: ArrayList<CrData>
    private lateinit var filteredCarTypeList: ArrayList<CarTypeResponse>

    private lateinit var allDataList: ArrayList<CommonFilterData>
    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>

    private lateinit var fleetSelectionFlowType: String

    private fun initializeCarFilter() {
        allCarTypeList = ArrayList()
        filteredCarTypeList = ArrayList()

        // recyclerViewDataList and allDataList must already be assigned here; reading an
        // unassigned lateinit throws UninitializedPropertyAccessException.
        commonFilterAdapter = CommonFilterAdapter(items = recyclerViewDataList, activity = activity, itemClick = this)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }

        getCommonFilerViewModel().getCarTypeListLiveData().observe(this) {
            setDataInList(it)
        }

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // The search swaps in a new list object, so the adapter no longer holds the list
                // it was built with; updateList hands it the new one.
                recyclerViewDataList = CommonFilterUtil.filterCarTypeList(p0.toString(), allDataList)
                commonFilterAdapter.updateList(items = recyclerViewDataList)
                // The raw filtered list uses the same query as the visible list, so both stay in
                // step.
                filteredCarTypeList = CommonFilterUtil.filterAllCarTypeList(p0.toString(), allCarTypeList)
            }
        })

        // The progress bar is shown before the request, so it stays up until the observer above
        // gets a non-empty list.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().getCarTypeList()
    }

    private fun setDataInList(carTypeList: List<CarTypeResponse>) {
        // An empty result adds nothing and leaves the progress bar showing.
        if (carTypeList.isNotEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            allCarTypeList.addAll(carTypeList)
            val convertedList: List<CommonFilterData> = CommonFilterUtil.convertCarTypeListToCommonList(carTypeList)
            allDataList.addAll(convertedList)
            filteredCarTypeList.addAll(carTypeList)
            recyclerViewDataList.addAll(convertedList)
            commonFilterAdapter.notifyDataSetChanged()
        }
    }

    private fun initializeFleetSearchFilter() {
        // Throws NullPointerException if the arguments lack a "FLOW_TYPE" string, so this flow
        // must be opened with it set.
        fleetSelectionFlowType = arguments?.getString("FLOW_TYPE")!!
        filteredFleetList = ArrayList()
        allFleetList = ArrayList()
        commonFilterAdapter = CommonFilterAdapter(items = recyclerViewDataList, activity = activity, itemClick = this, isFleetSearch = true)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }

        getCommonFilerViewModel().getFleetListLiveData().observe(this) {
            // Unlike the car type flow, the progress bar is hidden on every emission, including an
            // empty list.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            setDataInFleetList(it)
        }

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                recyclerViewDataList.clear()
                recyclerViewDataList = CommonFilterUtil.filterFleetList(p0.toString(), allDataList)
                commonFilterAdapter.updateList(items = recyclerViewDataList)
                filteredFleetList = CommonFilterUtil.filterAllFleetList(p0.toString(), allFleetList)
            }

        })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().getFleetList()
    }

    private fun initializeAssignedLeadsCr() {
        allCRInClusterList = ArrayList()
        filteredCRInClusterList = ArrayList()
        commonFilterAdapter = CommonFilterAdapter(items = recyclerViewDataList, activity = activity, itemClick = this)

        requireView().findViewById<RecyclerView>(R.id.commonListFilter).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }

        // The progress bar is hidden for every result state, including those handled by the empty
        // else branch.
        getCommonFilerViewModel().getAssignedLeadCrList().observe(this, EventObserver{
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // Only null data shows the no-data toast; an empty list goes through the add
                    // path and shows nothing.
                    it.data?.let {crList->
                        allCRInClusterList.addAll(crList as List<CrData>)
                        // Before any search, the filtered list holds every CR, as the visible list
                        // does.
                        filteredCRInClusterList.addAll(allCRInClusterList)
                        val convertedList: List<CommonFilterData> = CommonFilterUtil.convertCrDaraListToCommonList(allCRInClusterList, 0)
                        allDataList.addAll(convertedList)
                        recyclerViewDataList.addAll(convertedList)
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: run {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
                else -> {}
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                recyclerViewDataList = CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)
                commonFilterAdapter.updateList(items = recyclerViewDataList)
                filteredCRInClusterList = CommonFilterUtil.filterCrDataList(p0.toString(), allCRInClusterList)
            }
        })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().hitAssignedLeadCrsList()
    }

    private fun setDataInFleetList(fleetListFromRepo: List<FleetDetails>) {
        // Each emission appends to the existing lists without clearing them, so the same items
        // sent again appear twice.
        if (fleetListFromRepo.isNotEmpty()) {
            val convertedList: List<CommonFilterData> = CommonFilterUtil.convertFleetListToCommonList(fleetListFromRepo)
            allFleetList.addAll(fleetListFromRepo)
            // Each list is sorted after appending, so the raw and converted lists share one order.
            // This needs FleetDetails and CommonFilterData to be Comparable.
            allFleetList.sort()
            allDataList.addAll(convertedList)
            allDataList.sort()
            filteredFleetList.addAll(fleetListFromRepo)
            filteredFleetList.sort()
            recyclerViewDataList.addAll(convertedList)
            recyclerViewDataList.sort()
            commonFilterAdapter.notifyDataSetChanged()
        }
    }
}
