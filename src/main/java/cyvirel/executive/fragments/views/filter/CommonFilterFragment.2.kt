package cyvirel.executive.fragments.views.filter

import android.text.Editable
import android.text.TextWatcher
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
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonFilterUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

/**
 * Shared list screen for picking a garage or a brand, with a search box that filters the rows
 * shown.
 */
class CommonFilterFragment : BaseFragment(), RecyclerItemClickListener {

    private lateinit var commonFilterAdapter: CommonFilterAdapter

    /**
     * Full brand list as loaded, plus the subset matching the current search text.
     */
    private lateinit var allBrandList: ArrayList<GarageDetails>
    private lateinit var filterBrandList: ArrayList<GarageDetails>

    /**
     * Full garage list as loaded, plus the subset matching the current search text.
     */
    private lateinit var allGarageDetailsList: ArrayList<GarageDetails>
    private lateinit var filteredGarageDetailsList: ArrayList<GarageDetails>

    /**
     * allDataList holds every row; recyclerViewDataList holds the rows currently shown.
     */
    private lateinit var allDataList: ArrayList<CommonFilterData>

    private lateinit var recyclerViewDataList: ArrayList<CommonFilterData>

    /**
     * Wires the list, the search box and both observers for garages, then starts the load.
     */
    private fun initializeGarageLocations() {

        allGarageDetailsList = arrayListOf()
        filteredGarageDetailsList = arrayListOf()

        // recyclerViewDataList and allDataList are not assigned here, so they must already be
        // initialized or this throws.
        commonFilterAdapter = CommonFilterAdapter(
            recyclerViewDataList, activity, this
        )

        val layouManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).also {
            it.layoutManager = layouManager
            it.adapter = commonFilterAdapter
        }

        // Stored rows and the API result are observed separately, and each one hides the progress
        // bar when it arrives.
        getCommonFilerViewModel().getGarageListLiveData().observe(
            this
        ) { response ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE

            response?.let {
                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility =
                    if (it.isEmpty()) View.VISIBLE else View.GONE

                initGarageList(CommonFilterUtil.convertGarageDetailsListToCommonList(it), it)
            }
        }

        getCommonFilerViewModel().getGarageListListAPItLiveData().observe(
            this,
            EventObserver<ResultState> { data ->
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.GONE

                when (data) {
                    is ResultState.Success -> {
                        (data.data as? List<GarageDetails>)?.let { garageList ->
                            getCommonFilerViewModel().insertGarageListInDb(garageList as ArrayList<GarageDetails>)

                            // The empty check runs on the accumulated list after the add, not on
                            // this response alone.
                            allGarageDetailsList.addAll(garageList).run {
                                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility =
                                    if (allGarageDetailsList.isEmpty()) View.VISIBLE else View.GONE
                            }

                            CommonFilterUtil.convertGarageDetailsListToCommonList(allGarageDetailsList)
                                .let { convertedGarageList ->
                                    allDataList.addAll(convertedGarageList)
                                    filteredGarageDetailsList.addAll(allGarageDetailsList)
                                    recyclerViewDataList.addAll(convertedGarageList)

                                    commonFilterAdapter.notifyDataSetChanged()
                                }
                        } ?: CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }

                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, data.errorMessage)

                        // Only error code 105 opens the session dialog; every failure still shows
                        // its message.
                        if (data.errorCode == 105) {
                            showSessionDialog()
                        }
                    }

                    else -> Unit
                }
            }
        )


        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    // A null Editable turns into the text "null" here, because of Kotlin's
                    // nullable toString.
                    recyclerViewDataList = CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)
                    commonFilterAdapter.updateList(recyclerViewDataList)

                    // The raw garages are filtered with the same query as the visible rows.
                    filteredGarageDetailsList = CommonFilterUtil.filterGarageDetailsList(p0.toString(), allGarageDetailsList)
                }
            })

        // The spinner shows before the request starts and is hidden by whichever observer fires
        // first.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().getGarageList()
    }

    /**
     * Same wiring as the garage setup, but it converts brand rows and requests brands with
     * parameters taken from the arguments.
     */
    private fun initializeBrandListing() {

        // With no arguments, every value is null and is still put into the request map.
        val carId = arguments?.getString("car_id")
        val dealId = arguments?.getString("deal_id")
        val workDone = arguments?.getString("work_done")
        val gmNum = arguments?.getString("gm_num")
        val serviceName = arguments?.getString("service_name")
        val packageId = arguments?.getString("package_id")

        allBrandList = arrayListOf()
        filterBrandList = arrayListOf()

        commonFilterAdapter = CommonFilterAdapter(
            recyclerViewDataList,
            activity,
            this,
        )

        val layouManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.commonListFilter).also {
            it.layoutManager = layouManager
            it.adapter = commonFilterAdapter
        }

        getCommonFilerViewModel().getGarageListLiveData().observe(
            this
        ) { response ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE

            response?.let {
                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility =
                    if (it.isEmpty()) View.VISIBLE else View.GONE

                initGarageList(CommonFilterUtil.convertBrandDetailToCommon(it), it)
            }
        }

        getCommonFilerViewModel().getGarageListListAPItLiveData().observe(
            this,
            EventObserver<ResultState> { data ->
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.GONE

                when (data) {
                    is ResultState.Success -> {
                        (data.data as? List<GarageDetails>)?.let { brandList ->
                            getCommonFilerViewModel().insertGarageListInDb(brandList as ArrayList<GarageDetails>)

                            allBrandList.addAll(brandList).run {
                                requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility =
                                    if (allBrandList.isEmpty()) View.VISIBLE else View.GONE
                            }

                            CommonFilterUtil.convertBrandDetailToCommon(allBrandList)
                                .let { convertedBrandList ->
                                    allDataList.addAll(convertedBrandList)
                                    filterBrandList.addAll(allBrandList)
                                    recyclerViewDataList.addAll(convertedBrandList)

                                    commonFilterAdapter.notifyDataSetChanged()
                                }
                        } ?: CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }

                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, data.errorMessage)

                        if (data.errorCode == 105) {
                            showSessionDialog()
                        }
                    }

                    else -> Unit
                }
            }
        )

        requireView().findViewById<AppCompatEditText>(R.id.searchInList)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    recyclerViewDataList = CommonFilterUtil.filterListByHeading(p0.toString(), allDataList)
                    commonFilterAdapter.updateList(recyclerViewDataList)

                    // The raw brands are filtered with the same query as the visible rows.
                    filterBrandList = CommonFilterUtil.filterGarageDetailsList(p0.toString(), allBrandList)
                }
            })

        val param = HashMap<String, String?>()
        param["car_id"] = carId
        param["deal_id"] = dealId
        param["work_done"] = workDone
        param["gm_num"] = gmNum
        param["service_name"] = serviceName

        // Only the literal "0" leaves package_id out; a missing packageId is null, so it is still
        // added with a null value.
        if (packageId != "0")
            param["package_id"] = packageId

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        getCommonFilerViewModel().getBrandList(param)
    }

}
