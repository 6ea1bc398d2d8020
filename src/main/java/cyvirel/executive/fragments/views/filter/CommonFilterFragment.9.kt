package cyvirel.executive.fragments.views.filter

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.CommonFilterAdapter
import cyvirel.executive.fragments.views.delayReason.DelayReasonDataModel
import cyvirel.executive.fragments.views.mobileorders.mobileedit.MobilVariantModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.commonfilter.CommonFilterData
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

/**
 * Shows a selectable list of filter values such as Mobil variants, delay reasons,
 * insurance brokers and pickup time slots.
 */
class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * recyclerViewDataList, allDataList and allInsuranceBrokerList are never assigned in these
     * methods, so they must be set before any init method runs or access throws.
     */
    private lateinit var commonFilterAdapter: CommonFilterAdapter
    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>
    private lateinit var allDataList: ArrayList<CommonFilterData>
    private var timeSelectionType: String? = null
    private lateinit var allReasonData: ArrayList<DelayReasonDataModel>
    private lateinit var allInsuranceBrokerList: ArrayList<InsuranceBroker>
    private lateinit var allMobilOrderVariantList: ArrayList<MobilVariantModel>
    private lateinit var allPickupTimeList: Array<String>

    private fun initializeVariantList() {
        allMobilOrderVariantList = arrayListOf()

        // Each init method replaces the adapter but shares recyclerViewDataList. Items already in
        // it stay visible.
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this@CommonFilterFragment)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            this.adapter = commonFilterAdapter
        }

        commonFilerViewModel.pendingMobilOrderLiveData.observe(this, EventObserver {
            // The progress bar is hidden for every result, including Failure and unhandled states,
            // before the branch runs.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    (it.data as? List<MobilVariantModel>)?.let { variantList ->
                        val convertedList = CommonFilterUtil.convertMobilVariant(variantList)
                        // The raw variants and the converted rows are appended in the same
                        // response, so the two lists grow together.
                        allMobilOrderVariantList.addAll(variantList)
                        allDataList.addAll(convertedList)
                        recyclerViewDataList.addAll(convertedList)
                        // sort() compiles only because CommonFilterData is Comparable. Reasons (at
                        // 95) are not sorted, so they keep the order they arrive in.
                        recyclerViewDataList.sort()
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: run {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }

                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)

                else -> {}
            }

        })
        // The progress bar is shown after the observer is attached and before the request is sent.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val params = HashMap<String, String>()
        params["workshop_id"] = "507"
        commonFilerViewModel.hitMobilEditApi(params)
        // None of these list modes offers search, so the field stays hidden.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

    private fun initializeReasonList() {
        allReasonData = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this@CommonFilterFragment)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            this.adapter = commonFilterAdapter
        }

        commonFilerViewModel.hitReasonListLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    (it.data as? List<DelayReasonDataModel>)?.let { commonReasonList ->
                        val convertedList = CommonFilterUtil.convertReasonList(commonReasonList)
                        allReasonData.addAll(commonReasonList)
                        allDataList.addAll(convertedList)
                        recyclerViewDataList.addAll(convertedList)
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: run {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }

                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)

                else -> {}
            }

        })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        commonFilerViewModel.hitReasonList()
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

    /**
     * This appends and re-sorts all three lists, so the combined content stays ordered. Calling it
     * twice with the same input duplicates entries.
     */
    private fun initBrokerList(commonList: ArrayList<CommonFilterData>, insuranceBrokerList: List<InsuranceBroker>) {
        allInsuranceBrokerList.addAll(insuranceBrokerList)
        allInsuranceBrokerList.sort()
        allDataList.addAll(commonList)
        allDataList.sort()
        recyclerViewDataList.addAll(commonList)
        recyclerViewDataList.sort()
        commonFilterAdapter.notifyDataSetChanged()
    }

    private fun initMobilOrderVarient(commonList: ArrayList<CommonFilterData>, insuranceBrokerList: List<InsuranceBroker>) {
        allInsuranceBrokerList.addAll(insuranceBrokerList)
        allInsuranceBrokerList.sort()
        allDataList.addAll(commonList)
        allDataList.sort()
        recyclerViewDataList.addAll(commonList)
        recyclerViewDataList.sort()
        commonFilterAdapter.notifyDataSetChanged()
    }

    private fun initializeTimeFilter() {
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this@CommonFilterFragment)
        // This is null when the fragment was created without the TIME_TYPE_SELECTION argument.
        timeSelectionType = arguments?.getString("TIME_TYPE_SELECTION")
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            this.adapter = commonFilterAdapter
        }

        // Time slots come from AppENUM locally, so no progress bar or request is needed.
        allPickupTimeList = AppENUM.getTimeSlotList()
        val commonList = CommonFilterUtil.convertTimeSlotListToCommonList(allPickupTimeList)
        allDataList.addAll(commonList)
        recyclerViewDataList.addAll(commonList)
        commonFilterAdapter.notifyDataSetChanged()

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE


    }

}
