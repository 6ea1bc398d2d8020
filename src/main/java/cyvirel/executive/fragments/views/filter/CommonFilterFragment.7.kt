package cyvirel.executive.fragments.views.filter

import android.text.Editable
import android.text.TextWatcher
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.CommonFilterAdapter
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.commonfilter.CommonFilterData
import cyvirel.executive.models.createorder.DiscountCouponObj
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

/**
 * Shows one selectable list, such as coupons, GSTINs, order types, priorities or insurance
 * companies, with an optional text search over it.
 */
class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {

    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>
    private lateinit var allDataList: ArrayList<CommonFilterData>
    private lateinit var commonFilterAdapter: CommonFilterAdapter

    //couponList
    private lateinit var allCouponList: ArrayList<DiscountCouponObj>
    private lateinit var filteredCouponList: ArrayList<DiscountCouponObj>
    private lateinit var gSTINList: ArrayList<CommonFilterData>
    private lateinit var orderOfList: ArrayList<CommonFilterData>
    private lateinit var allInsuranceCompanyList: ArrayList<InsuranceCompany>
    private lateinit var filterInsuranceCompanyList: ArrayList<InsuranceCompany>
    private lateinit var orderPriorityList: ArrayList<CommonFilterData>

    /**
     * Loads coupons for the model and type passed in the arguments, then keeps a full copy and a
     * filtered copy for search.
     */
    private fun initializeCouponCodeList() {
        val modelId = arguments?.getString("model_id")
        val typeId = arguments?.getString("type_id")
        allCouponList = arrayListOf()
        filteredCouponList = arrayListOf()
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManger = LinearLayoutManager(activity)
        val commonListFilter = requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        commonListFilter.layoutManager = layoutManger
        commonListFilter.adapter = commonFilterAdapter

        commonFilerViewModel.couponList.observe(this, EventObserver<ResultState> {
            // The loader and progress bar are hidden on success and on failure alike.
            hideLoader()
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { data ->
                        allCouponList.addAll(data as List<DiscountCouponObj>)
                        allCouponList.sort()
                        val commonList = CommonFilterUtil.convertCouponListToCommonList(allCouponList)
                        // allDataList must already be initialized before this runs. It stays
                        // unfiltered and is the source for every search.
                        allDataList.addAll(commonList)
                        allDataList.sort()
                        filteredCouponList.addAll(allCouponList)
                        // This fills, in place, the same list the adapter was built on, so
                        // notifyDataSetChanged shows the new rows.
                        recyclerViewDataList.addAll(commonList)
                        recyclerViewDataList.sort()
                        commonFilterAdapter.notifyDataSetChanged()
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(p0: Editable?) {
                    // The result is a new list built from allDataList, so every search starts from
                    // the full set and an empty query returns all items. The adapter is handed the
                    // new list because it was built on the old one.
                    recyclerViewDataList =
                        CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)
                    commonFilterAdapter.updateList(recyclerViewDataList)
                    // filteredCouponList is replaced together with the visible list so that both
                    // reflect the same query.
                    filteredCouponList =
                        CommonFilterUtil.filterCouponList(p0.toString(), allCouponList)
                }
            })
        // The observer and search listener are registered before the request, so an immediate
        // result is not missed.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = VISIBLE
        // Both ids must be numeric when present: toInt throws on other text, while a missing id
        // passes null.
        commonFilerViewModel.getCouponList(modelId?.toInt(), typeId?.toInt())
    }

    private fun initializeGSTINList() {
        gSTINList = CommonFilterUtil.getGSTINList()
        commonFilterAdapter = CommonFilterAdapter(gSTINList, activity, this)
        val layoutManger = LinearLayoutManager(activity)
        val commonListFilter = requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        commonListFilter.layoutManager = layoutManger
        commonListFilter.adapter = commonFilterAdapter
        // The GSTIN list is fixed, so the search box is hidden.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = GONE
    }

    private fun initializeOrderOfList() {
        // The arguments bundle must be set, or the !! throws. A missing "createOrder" key reads as
        // false.
        val createOrder = arguments?.getBoolean("createOrder", false)!!
        orderOfList = CommonFilterUtil.getOrderOfList(createOrder)
        commonFilterAdapter = CommonFilterAdapter(orderOfList, activity, this)
        val layoutManger = LinearLayoutManager(activity)
        val commonListFilter = requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        commonListFilter.layoutManager = layoutManger
        commonListFilter.adapter = commonFilterAdapter
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = GONE
    }

    private fun initializeOrderPriorityList() {
        orderPriorityList = CommonFilterUtil.getOrderPriorityList()
        commonFilterAdapter = CommonFilterAdapter(orderPriorityList, activity, this)
        val layoutManger = LinearLayoutManager(activity)
        val commonListFilter = requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        commonListFilter.layoutManager = layoutManger
        commonListFilter.adapter = commonFilterAdapter
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = GONE
    }

    /**
     * Shows insurance companies from whichever source the view model picks, and keeps them
     * searchable by heading.
     */
    private fun initializeInsuranceCompanyList() {
        allInsuranceCompanyList = arrayListOf()
        filterInsuranceCompanyList = arrayListOf()
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManger = LinearLayoutManager(activity)
        val commonListFilter = requireView().findViewById<RecyclerView>(R.id.commonListFilter)
        commonListFilter.layoutManager = layoutManger
        commonListFilter.adapter = commonFilterAdapter

        commonFilerViewModel.insuranceCompanyListLiveData.observe(this) { insuranceCompanyList ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = GONE
            // An empty list from this source leaves the screen unchanged, though the progress bar
            // is still hidden.
            if (insuranceCompanyList.isNotEmpty()) {
                initInsuranceCompanyList(
                    CommonFilterUtil.convertInsuranceCompanyListToCommonList(insuranceCompanyList),
                    insuranceCompanyList
                )
            }
        }

        commonFilerViewModel.insuranceCompanyListApiLiveData.observe(this, EventObserver<ResultState> {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = GONE
            when (it) {
                is ResultState.Success -> {
                    (it.data as? List<InsuranceCompany>)?.let { data ->
                        initInsuranceCompanyList(
                            CommonFilterUtil.convertInsuranceCompanyListToCommonList(data),
                            data
                        )
                        // This runs after initInsuranceCompanyList, so the database receives
                        // allInsuranceCompanyList as that call leaves it. Only the API path writes
                        // to the database.
                        commonFilerViewModel.insertInsuranceCompanyListInDb(allInsuranceCompanyList)
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(p0: Editable?) {
                    recyclerViewDataList =
                        CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)
                    commonFilterAdapter.updateList(recyclerViewDataList)
                    filterInsuranceCompanyList =
                        CommonFilterUtil.filterInsuranceCompanyList(p0.toString(), allInsuranceCompanyList)
                }
            })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = VISIBLE
        // Both observers are attached first, because the result may come from either source.
        commonFilerViewModel.checkInsuranceCompanyListFromApiOrDb()
    }

}
