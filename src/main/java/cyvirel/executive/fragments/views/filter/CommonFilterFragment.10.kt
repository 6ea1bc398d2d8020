package cyvirel.executive.fragments.views.filter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.CommonFilterAdapter
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.commonfilter.CommonFilterData
import cyvirel.executive.models.login.response.CityDetails
import cyvirel.executive.models.orders.response.CarVariantListModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

// This file is an excerpt of CommonFilterFragment, covering the setup of the car variant,
// assigned driver and city list screens and their data observers.
// Member used here but declared elsewhere in the class:
//   private fun getCommonFilerViewModel(): CommonFilterViewModel
class CommonFilterFragment : BaseFragment() , RecyclerItemClickListener{

    private lateinit var commonFilterAdapter: CommonFilterAdapter
    private lateinit var allDataList: ArrayList<CommonFilterData>
    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>
    private lateinit var carVariantDataList: ArrayList<CarVariantListModel>
    private lateinit var allCityListData: ArrayList<CityDetails>

    private fun initCarVariant() {
        carVariantDataList = ArrayList()
        // A missing "car_id" argument gives null, which is passed as-is to getCarVariantData.
        val carId = arguments?.getString("car_id")
        // requireView() throws IllegalStateException outside the fragment's view lifecycle. The
        // observer callbacks call it too.
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
        // recyclerViewDataList and allDataList are lateinit and must be assigned before any init
        // function runs. Otherwise the first access throws UninitializedPropertyAccessException.
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }
        // The observer is registered before the request at 73 so the response is not missed. The
        // progress bar shown at 72 is hidden on every result, success or failure.
        getCommonFilerViewModel().carVariantDataObserver.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // The cast is unchecked. If the data is not a List it is skipped without a
                    // toast or a "no data" message, but the progress bar stays hidden.
                    it.data.let {
                        (it as? List<CarVariantListModel>)?.let { cList ->
                            cList.apply {
                                val dataList = CommonFilterUtil.convertCarVariantListData(cList)

                                // The empty check uses the raw response. The converted list is
                                // still appended and sorted when it is empty.
                                if (cList.isEmpty()) {
                                    requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                                }
                                // carVariantDataList is replaced on each result, while
                                // recyclerViewDataList is appended to and keeps any entries it
                                // already held.
                                carVariantDataList.clear()
                                carVariantDataList.addAll(cList)
                                recyclerViewDataList
                                    .addAll(dataList)
                                // sort() only compiles because CommonFilterData is Comparable. The
                                // adapter is notified only after sorting, so rows appear in sorted
                                // order.
                                recyclerViewDataList.sort()
                                commonFilterAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().getCarVariantData(carId)

    }
    private fun initAssignDriver() {
        allCityListData = ArrayList()
        val garageId = arguments?.getString("garage_id")
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }
        getCommonFilerViewModel().assignerDriver.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data.let {
                        (it as? List<CityDetails>)?.let { cList ->

                            val dataList = CommonFilterUtil.convertCityListToCommonList(cList)
                            if (cList.isEmpty()) {
                                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility =
                                    View.GONE
                            }
                            allCityListData.addAll(cList)
                            // sort() needs CityDetails to be Comparable.
                            allCityListData.sort()
                            // The same converted items go into allDataList and
                            // recyclerViewDataList, each sorted on its own. Both lists end up in
                            // the same order.
                            allDataList.addAll(dataList)
                            allDataList.sort()
                            recyclerViewDataList.addAll(dataList)
                            recyclerViewDataList.sort()
                            commonFilterAdapter.notifyDataSetChanged()
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().getAssignDriver(garageId)
    }

    private fun initCityList() {
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
        allCityListData = ArrayList()
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }
        // This observer receives a plain list, not a ResultState, so there is no failure toast. An
        // empty list only hides the progress bar and does not show tvNoDataFound.
        getCommonFilerViewModel().cityListObserver.observe(this) { cList ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            cList.let {

                if (it.isNotEmpty()) {
                    val dataList = CommonFilterUtil.convertCityListToCommonList(it)
                    allCityListData.addAll(it)
                    allCityListData.sort()
                    allDataList.addAll(dataList)
                    allDataList.sort()
                    recyclerViewDataList.addAll(dataList)
                    recyclerViewDataList.sort()
                    commonFilterAdapter.notifyDataSetChanged()
                }
            }
        }
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().checkCityListFromApiOrDb()
    }

    private fun initInsCompanyName() {
        requireView().findViewById<AppCompatEditText>(R.id.searchInList).visibility = View.GONE
        allCityListData = ArrayList()
        commonFilterAdapter = CommonFilterAdapter(recyclerViewDataList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = commonFilterAdapter
        }
        // This uses the same cityListObserver and checkCityListFromApiOrDb call as initCityList,
        // so it fills the list with city entries the same way.
        getCommonFilerViewModel().cityListObserver.observe(this) { cList ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            cList.let {

                if (it.isNotEmpty()) {
                    val dataList = CommonFilterUtil.convertCityListToCommonList(it)
                    allCityListData.addAll(it)
                    allCityListData.sort()
                    allDataList.addAll(dataList)
                    allDataList.sort()
                    recyclerViewDataList.addAll(dataList)
                    recyclerViewDataList.sort()
                    commonFilterAdapter.notifyDataSetChanged()
                }
            }
        }
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().checkCityListFromApiOrDb()
    }
}
