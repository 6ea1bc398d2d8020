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
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

/**
 * This fragment fills one RecyclerView from either insurance company addresses or insurance
 * brokers. Each source comes from the database or the API, and item taps go to the
 * RecyclerItemClickListener.
 */
class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {
    private lateinit var allInsuranceCompanyAddressList: ArrayList<InsuranceCompanyAddress>
    private lateinit var filteredInsuranceCompanyAddressList: ArrayList<InsuranceCompanyAddress>

    private lateinit var allInsuranceCompanyList: ArrayList<InsuranceCompany>
    private lateinit var filterInsuranceCompanyList: ArrayList<InsuranceCompany>

    private lateinit var allInsuranceBrokerList: ArrayList<InsuranceBroker>

    private lateinit var allDataList: ArrayList<CommonFilterData>
    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>
    private lateinit var commonFilterAdapter: CommonFilterAdapter

    private fun initInsuranceCompanyList(
        commonList: Collection<CommonFilterData>,
        insuranceCompanyList: List<InsuranceCompany>
    ) {
        // sort() needs InsuranceCompany and CommonFilterData to be Comparable. All four lateinit
        // lists and the adapter must already be assigned, or this throws
        // UninitializedPropertyAccessException.
        allInsuranceCompanyList.addAll(insuranceCompanyList)
        allInsuranceCompanyList.sort()

        allDataList.addAll(commonList)
        allDataList.sort()

        filterInsuranceCompanyList.addAll(insuranceCompanyList)
        filterInsuranceCompanyList.sort()

        recyclerViewDataList.addAll(commonList)
        recyclerViewDataList.sort()
        commonFilterAdapter.notifyDataSetChanged()
    }

    private fun initializeInsuranceAddressList() {
        allInsuranceCompanyAddressList = arrayListOf()
        filteredInsuranceCompanyAddressList = arrayListOf()

        // recyclerViewDataList and allDataList must be assigned before this method runs, because
        // the adapter, the observers and the search filter all read them.
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val linearLayoutManager1 = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = linearLayoutManager1
            adapter = commonFilterAdapter
        }

        commonFilerViewModel.insuranceCompanyAddressListLiveData.observe(this, {
            // The spinner is hidden on every emission, even an empty one. An empty list leaves the
            // screen blank with no toast.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            if (it.isEmpty().not()) {
                val commonList = CommonFilterUtil.convertShopAddressListToCommonList(it)
                initInsuranceCompanyAddressList(commonList, it)
            }
        })

        commonFilerViewModel.insuranceCompanyAddressListAPItLiveData.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // A null result from this chain shows the "no data" toast. That happens when
                    // data is null or is not a List. Because of erasure, `as?` checks only List,
                    // not the element type.
                    if (it.data?.let { data ->
                            (data as? List<InsuranceCompanyAddress>)?.let { achList ->
                                val commonList =
                                    CommonFilterUtil.convertShopAddressListToCommonList(achList)
                                initInsuranceCompanyAddressList(commonList, achList)
                                // This saves the whole accumulated allInsuranceCompanyAddressList,
                                // including anything added earlier from the database, not just
                                // achList.
                                commonFilerViewModel.insertInsuranceCompanyAddressListInDb(
                                    allInsuranceCompanyAddressList
                                )
                            }
                        } == null) {
                        CommonUtils.showToast(
                            activity, getString(R.string.no_data_found)
                        )
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // recyclerViewDataList is reassigned to the filtered result. The adapter was
                    // built with the previous list, so updateList is what hands it the new one.
                    // Later addAll calls append to this filtered list.
                    recyclerViewDataList =
                        CommonFilterUtil.filterListByHeading(s.toString(), allDataList)
                    commonFilterAdapter.updateList(recyclerViewDataList)

                    filteredInsuranceCompanyAddressList =
                        CommonFilterUtil.filterAllAddressList(s.toString(),
                            allInsuranceCompanyAddressList)
                }
            })

        // The observers are attached above before the request starts, so its result reaches them.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        commonFilerViewModel.checkInsuranceCompanyAddressListFromApiOrDb()
    }

    private fun initInsuranceCompanyAddressList(
        commonList: ArrayList<CommonFilterData>,
        insuranceCompanyAddressList: List<InsuranceCompanyAddress>
    ) {
        // Each call appends and never clears, so repeated deliveries accumulate. Unlike
        // initInsuranceCompanyList, nothing is sorted here, so the received order is kept.
        allInsuranceCompanyAddressList.addAll(insuranceCompanyAddressList)

        allDataList.addAll(commonList)

        filteredInsuranceCompanyAddressList.addAll(insuranceCompanyAddressList)

        recyclerViewDataList.addAll(commonList)

        commonFilterAdapter.notifyDataSetChanged()
    }

    private fun initializeInsuranceBrokerList() {
        allInsuranceBrokerList = arrayListOf()

        // recyclerViewDataList must already be assigned. requireView() throws if no view exists
        // yet.
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val linearLayoutManager1 = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = linearLayoutManager1
            adapter = commonFilterAdapter
        }

        commonFilerViewModel.insuranceBrokerListLiveData.observe(this, {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            if (it.isEmpty().not()) {
                val commonList = CommonFilterUtil.convertInsuranceBrokerListToCommonList(it)
                initBrokerList(commonList, it)
            }
        })

        commonFilerViewModel.insuranceBrokerListApiLiveData.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    if (it.data?.let { data ->
                            (data as? List<InsuranceBroker>)?.let { achList ->
                                val commonList =
                                    CommonFilterUtil.convertInsuranceBrokerListToCommonList(achList)
                                initBrokerList(commonList, achList)
                                // This stores allInsuranceBrokerList rather than achList, so it
                                // saves whatever initBrokerList has collected.
                                commonFilerViewModel.insertInsuranceBrokerListInDb(
                                    allInsuranceBrokerList
                                )
                            }
                        } == null) {
                        CommonUtils.showToast(
                            activity, getString(R.string.no_data_found)
                        )
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        commonFilerViewModel.checkInsuranceBrokerListFromApiOrDb()

        // The broker list has no TextWatcher, so the search field is hidden.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }
}
