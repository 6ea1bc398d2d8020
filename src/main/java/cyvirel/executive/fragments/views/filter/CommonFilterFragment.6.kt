package cyvirel.executive.fragments.views.filter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.CommonFilterAdapter
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.commonfilter.CommonFilterData
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import java.lang.reflect.Type
import cyvirel.executive.R

/**
 * Shows one selectable list (orders, leads, order types, insurance types or CRs) with an optional
 * search box; each initialize* method sets up one of these modes.
 */
class CommonFilterFragment :
    BaseFragment(), RecyclerItemClickListener {

    private lateinit var commonFilterAdapter: CommonFilterAdapter

    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>
    private lateinit var allDataList: ArrayList<CommonFilterData>

    private lateinit var allUserList: ArrayList<CrData>
    private lateinit var filteredUserList: ArrayList<CrData>

    private lateinit var allOrderDetailsList: ArrayList<OrderDetails>
    private lateinit var filteredOrderDetailsList: ArrayList<OrderDetails>

    private lateinit var allLeadList: ArrayList<LeadModel>
    private lateinit var filteredLeadList: ArrayList<LeadModel>

    private lateinit var filteredFleetList: ArrayList<FleetDetails>

    private lateinit var insuranceTypeList: ArrayList<CommonFilterData>
    private lateinit var orderTypeList: ArrayList<CommonFilterData>
   
    /**
     * Appends rather than replaces, so a second call with the same data duplicates every row. An
     * empty list leaves everything, the adapter included, untouched.
     */
    private fun initializeOrderStatus(list: List<OrderDetails>) {
        if (list.isNotEmpty()) {
            allOrderDetailsList.addAll(list)

            // sort() needs OrderDetails (and CommonFilterData below) to be Comparable; the
            // converted rows follow this sorted order.
            allOrderDetailsList.sort()

            val mList = CommonFilterUtil.convertOrderDetailsListToCommonList(
                allOrderDetailsList
            )

            allDataList.addAll(mList)
            allDataList.sort()

            // Unlike allOrderDetailsList, this keeps the incoming order and is not sorted.
            filteredOrderDetailsList.addAll(list)
            recyclerViewDataList.addAll(mList)
            recyclerViewDataList.sort()

            commonFilterAdapter.notifyDataSetChanged()
        }
    }
   
     /**
      * The leads arrive as a JSON string under "leads_list" and are parsed with Gson into
      * LeadModel objects.
      */
     private fun initializeLeadList() {
        allLeadList = ArrayList()
        filteredFleetList = ArrayList()

        val gson = Gson()
        val turnsType: Type = object : TypeToken<ArrayList<LeadModel>>() {}.type
        allLeadList = gson.fromJson(arguments?.getString("leads_list"), turnsType)

        // Both names point to the same list until the first search replaces filteredLeadList.
        filteredLeadList = allLeadList

        recyclerViewDataList = CommonFilterUtil.convertLeadtListToCommonList(filteredLeadList)
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this, true)

        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each change filters the full lists again, so deleting characters brings back rows
            // that an earlier search hid.
            override fun afterTextChanged(s: Editable?) {

                recyclerViewDataList =
                    CommonFilterUtil.filterListByHeading(s.toString(), allDataList)
                commonFilterAdapter.updateList(
                    recyclerViewDataList
                )
                filteredLeadList = CommonFilterUtil.gilterLeadList(s.toString(), allLeadList)
            }
        })
    }

     /**
      * Fixed choices with no search, so the search box is hidden.
      */
     private fun initializeOrderTypeList() {
        val mList = CommonFilterUtil.getOrderTypeList(arguments?.getBoolean("language"))
        orderTypeList = mList

        commonFilterAdapter = CommonFilterAdapter(orderTypeList, activity, this)
        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

     private fun initializeInsuranceTypeList() {
        val mList: ArrayList<CommonFilterData> = CommonFilterUtil.getInsuranceTypeList()

        insuranceTypeList = mList

        commonFilterAdapter = CommonFilterAdapter(insuranceTypeList, activity, this)
        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility =
            View.GONE
    }

     /**
      * Rows can come from two sources: the CR LiveData and the one-shot API result. Both go
      * through initCrList.
      */
     private fun initializeCRList() {

        // getInt returns 0 when the key is absent, so requestType is null only when there are no
        // arguments at all.
        val requestType: Int? = arguments?.getInt("type")
        val leadOrderType: String? = arguments?.getString("LEAD_ORDER_TYPE")

        allUserList = ArrayList()
        filteredUserList = ArrayList()

        // recyclerViewDataList and allDataList must already be initialized; this method only
        // creates the user lists.
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).adapter = commonFilterAdapter

           getCommonFilerViewModel().getCRListLiveData().observe(this, Observer { crList ->

                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    // An empty CR list only hides the progress bar and leaves the list empty.
                    if (crList.isNotEmpty()) {

                        initCrList( CommonFilterUtil.convertUserListToCommonList(crList as ArrayList<CrData>), crList)
                    }
                })
            getCommonFilerViewModel().getCRListListAPItLiveData().observe(this, EventObserver<ResultState> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    when (it) {

                        is ResultState.Success -> {
                            // A response without a CR list ends in the "no data" toast
                            it.data?.let { data ->
                                (data as? List<CrData>)?.let { list ->
                                    initCrList(
                                        CommonFilterUtil.convertUserListToCommonList(list as ArrayList<CrData>),
                                        list
                                    )
                                }
                            } ?: CommonUtils.showToast(
                                activity,
                                getString(R.string.no_data_found)
                            )
                        }

                        is ResultState.Failure -> CommonUtils.showToast(
                            activity,
                            it.errorMessage
                        )
                    }
                })

        requireView().findViewById<AppCompatEditText>(R.id.searchInList).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The headings in allDataList and the users in allUserList are filtered with the same
            // text, so their results match.
            override fun afterTextChanged(s: Editable?) {

                recyclerViewDataList =
                    CommonFilterUtil.filterListByHeading(s.toString(), allDataList)
                commonFilterAdapter.updateList(
                    recyclerViewDataList
                )
                filteredUserList = CommonFilterUtil.filterUserList(s.toString(), allUserList)
            }
        })

        // Shown only after both observers are registered; whichever source answers first hides it
        // again.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // With no arguments, no request is made and the progress bar stays visible.
        requestType?.let {
            getCommonFilerViewModel().checkCrListFromApiOrDb(leadOrderType, it)
        }
    }

        /**
         * Appends to the lists without clearing them, so if both the LiveData and the API deliver,
         * their rows appear twice.
         */
        private fun initCrList(commonList: Collection<CommonFilterData>, userDetailsList: List<CrData>?) {
        userDetailsList?.let {
            allUserList.addAll(it)
        }

        // The display rows and the CrData lists grow together, so search over either set sees the
        // same entries.
        allDataList.addAll(commonList)

        userDetailsList?.let {
            filteredUserList.addAll(it)
        }
        recyclerViewDataList.addAll(commonList)
        commonFilterAdapter.notifyDataSetChanged()
    }
    


}
