package cyvirel.executive.fragments.views.filter

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.CommonFilterAdapter
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.commonfilter.CommonFilterData
import cyvirel.executive.models.home.response.CarVariant
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * Holds every row for the current mode. Search filters from this list, so clearing the query
     * brings back the full set. It must be initialised before initCarVariantList or the order
     * observer adds to it.
     */
    private lateinit var allDataList: ArrayList<CommonFilterData>

    /**
     * The list the adapter shows. It is filled in place for new data and replaced by a filtered
     * copy on each search.
     */
    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>

    private lateinit var commonFilterAdapter: CommonFilterAdapter

    private lateinit var addressList: ArrayList<InsuranceCompanyAddress>

    private lateinit var filteredOrderDetailsList: ArrayList<OrderDetails>

    private lateinit var allOrderDetailsList: ArrayList<OrderDetails>

    private lateinit var filteredCarVariantList: ArrayList<CarVariant>

    private lateinit var allCarVariantList: ArrayList<CarVariant>

    @SuppressLint("NotifyDataSetChanged")
    private fun initializeCompanyAddress() {

        // first check whether list of company address is provided or not
        addressList = arrayListOf()

        // Throws if the fragment was created without arguments.
        arguments!!.let {

            if (it.containsKey("addresses")) {
                val gson = Gson()
                val listType = object : TypeToken<ArrayList<InsuranceCompanyAddress>>() {}.type
                addressList = gson.fromJson(
                    arguments?.getString("addresses"), listType
                )
                recyclerViewDataList =
                    CommonFilterUtil.convertAddresslistToCommonList(addressList)

                // The address adapter gets a fourth argument of true, unlike the variant and order
                // adapters.
                commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this, true)
                val layoutManager = LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
                    this.layoutManager = layoutManager
                    adapter = commonFilterAdapter
                }

            } else {
                // List of address is not provided, request the list on here.
                getSaveOrderViewModel().insuranceCompanyAddress.observe(this, EventObserver {

                    // The progress bar is hidden before the branch, so it clears on success and
                    // failure alike.
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                    when (it) {
                        is ResultState.Success -> {


                            it.data?.let { addresses ->

                                addressList = addresses as ArrayList<InsuranceCompanyAddress>

                                recyclerViewDataList =
                                    CommonFilterUtil.convertAddresslistToCommonList(addressList)

                                commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this, true)
                                val layoutManager = LinearLayoutManager(activity)
                                requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
                                    this.layoutManager = layoutManager
                                    adapter = commonFilterAdapter
                                }

                            }

                        }
                        is ResultState.Failure -> {

                            // The toast is shown first, so the message still appears when the
                            // session dialog follows.
                            CommonUtils.showToast(activity, it.errorMessage, true)

                            if (it.errorCode == 105) {
                                showSessionDialog()
                            }

                        }
                        else -> {

                        }
                    }

                })

                // getInt returns 0 when the key is absent, so the request then goes out with id 0.
                val insuranceCompanyId = arguments?.getInt("insuranceCompanyId")
                // The observer above is registered before the request is sent.
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                getSaveOrderViewModel().getInsuranceCompanyAddress(
                    insuranceCompanyId?.toLong(), "IOBJ"
                )

            }

        }

        // Addresses are shown without the search field.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
    }

    private fun initializeCarVariant() {

        allCarVariantList = arrayListOf()
        filteredCarVariantList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            adapter = commonFilterAdapter
        }

        // get list of car variant from the db first
        getCommonFilerViewModel().carVariantListLiveData.observe(this) {

            // Hide the progress bar
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

            it?.let { list ->

                val carVariant = list as ArrayList<CarVariant>

                val commonList = CommonFilterUtil.convertVariantListToCommonList(carVariant)

                initCarVariantList(commonList, carVariant)

            }

        }

        // Get car variant list from the api
        getCommonFilerViewModel().carVariantListListAPItLiveData.observe(this, EventObserver {

            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

            when (it) {
                is ResultState.Success -> {

                    (it.data as? List<*>)?.let { list ->

                        val carVariantList = list as ArrayList<CarVariant>

                        initCarVariantList(
                            CommonFilterUtil.convertVariantListToCommonList(carVariantList),
                            carVariantList
                        )

                        // Stores the merged, sorted list so the database can serve it next time.
                        getCommonFilerViewModel().insertCarVariantListInDb(allCarVariantList)

                    } ?: run {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
                else -> {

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

                    // The filter always runs on allDataList rather than the last result, so a
                    // shorter query widens the list again.
                    recyclerViewDataList =
                        CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)

                    filteredCarVariantList =
                        CommonFilterUtil.filterVariantDetailsList(
                            p0.toString(),
                            allCarVariantList
                        )

                    // The adapter takes the new list object. Later in-place additions go to this
                    // filtered list.
                    commonFilterAdapter.updateList(recyclerViewDataList)

                }

            })

        // Shown before the check starts and hidden by whichever observer answers first.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().checkCarVariantListFromApiOrDb()
    }

    /**
     * Appends and sorts each list by its own natural order, so CarVariant and CommonFilterData
     * must be Comparable. For example, one database delivery of 10 variants and one API delivery
     * of 10 variants leave 20 entries.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initCarVariantList(
        commonList: Collection<CommonFilterData>,
        carVariantList: ArrayList<CarVariant>
    ) {
        allCarVariantList.addAll(carVariantList)
        allCarVariantList.sort()

        allDataList.addAll(commonList)
        allDataList.sort()

        filteredCarVariantList.addAll(allCarVariantList)
        filteredCarVariantList.sort()

        recyclerViewDataList.addAll(commonList)
        recyclerViewDataList.sort()

        // The adapter holds the same recyclerViewDataList object, so the in-place additions appear
        // after a full refresh.
        commonFilterAdapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initializeOrderStatus() {

        val orderType = arguments?.getInt("order_type")

        allOrderDetailsList = arrayListOf()
        filteredOrderDetailsList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            this.layoutManager = layoutManager
            adapter = commonFilterAdapter
        }

        // Every emission appends to all four lists, so repeated emissions accumulate rows.
        getCommonFilerViewModel().orderDetailsListLiveData.observe(this) {

            it?.let { list ->

                val commonList = CommonFilterUtil.convertOrderStatusListToCommonList(list)

                allOrderDetailsList.addAll(list)
                allOrderDetailsList.sort()

                filteredOrderDetailsList.addAll(allOrderDetailsList)
                filteredOrderDetailsList.sort()

                allDataList.addAll(commonList)
                allDataList.sort()

                recyclerViewDataList.addAll(commonList)
                recyclerViewDataList.sort()

                commonFilterAdapter.notifyDataSetChanged()
            }


        }

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun afterTextChanged(p0: Editable?) {

                    // The filter runs on the full list each time, so deleting characters restores
                    // earlier matches.
                    recyclerViewDataList =
                        CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)

                    commonFilterAdapter.updateList(recyclerViewDataList)

                    filteredOrderDetailsList =
                        CommonFilterUtil.filterOrderDetailsList(
                            p0.toString(),
                            allOrderDetailsList
                        )

                }

            })

        // getInt gives 0 when the key is missing, so this throws only when arguments is null.
        getCommonFilerViewModel().getOrderDetailsList(orderType!!)
    }

}
