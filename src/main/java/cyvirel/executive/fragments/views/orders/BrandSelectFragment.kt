/*
 * Lets the user pick one brand, or one detail entry under a brand, for a single sub-part, then
 * writes that choice into the sub-part and posts it over EventBus. The brand list either arrives
 * in the arguments with a sub-part list and an index, or is requested through the shared view
 * model, with a one-entry placeholder list receiving the choice. dataList is the same list the
 * adapter renders, so checked and collapsed flags set here appear after each notifyItemChanged.
 * The adapter is built in onFragmentViewHolderCreated and attached in onActivityCreated, so that
 * order is needed. Click handlers keep the selection in the position fields, and onClick reads
 * them when the add view is pressed.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.BrandSelectAdapter
import cyvirel.executive.fragments.eventbus.EditSubPartUpdateEvent
import cyvirel.executive.fragments.eventbus.SubPartUpdateEvent
import cyvirel.executive.fragments.viewmodel.BrandSelectViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.jobcard.BrandDetails
import cyvirel.executive.models.orders.jobcard.BrandList
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Row clicks arrive through RecyclerItemClickListener, because the adapter is given this fragment;
 * the add view arrives through View.OnClickListener.
 */
class BrandSelectFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    /**
     * In the passed-list case this is the sub-part's own brandsList, so the checked flags set here
     * are written into that model too.
     */
    private lateinit var dataList: ArrayList<BrandList>
    private val brandSelectViewModel: BrandSelectViewModel by sharedViewModel()
    private lateinit var brandSelectAdapter: BrandSelectAdapter
    /**
     * Index that was currentPosition before the latest detail pick; used to uncheck the old
     * detail.
     */
    private var lastPosition: Int = -1
    /**
     * Parent brand index of the latest detail pick; onClick reads brand name and extra price from
     * this row.
     */
    private var parentPosition: Int = -1
    /**
     * Parent index of the previous detail pick; compared with parentPosition to clear a pick under
     * another brand.
     */
    private var lastParentPosition: Int = -1
    private var currentParentPosition: Int = -1
    /**
     * Holds a brand index after a brand-level pick and a detail index after a detail pick;
     * isBrandSelectWithoutList tells which.
     */
    private var currentPosition: Int = -1
    /**
     * True when the list was fetched here; it picks the event type and the number of back-stack
     * pops.
     */
    private var isApiHit: Boolean = false
    /**
     * Index in replacedSubPart of the entry that receives the choice; 0 for the fetched-list
     * placeholder.
     */
    private var replacedPosition: Int = -1
    private var replacedSubPart: ArrayList<SelectedServiceModel>? = null
    /**
     * True when the current pick is a brand with no details rather than a detail entry.
     */
    private var isBrandSelectWithoutList: Boolean = false
    private var isBrandWithoutListLastPosition: Int = -1
    /**
     * Detail entry currently picked; null after a brand-level pick, and onClick then clears
     * purchaseItemId.
     */
    private var selectedBrand: BrandDetails? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_brand_select
    }

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        dataList = arrayListOf()

        arguments?.let {
            // isListLoaded is non-null only when the passed list has a brandsList at position; if
            // that entry's brandsList is null, the fetch path below still runs and replaces
            // replacedSubPart.
            val isListLoaded = if (it.getParcelableArrayList<SelectedServiceModel?>(AppENUM.DATA) != null) {
                replacedSubPart =
                    it.getParcelableArrayList<SelectedServiceModel>(AppENUM.DATA)!!
                // Bundle.getInt gives 0 when "position" is absent.
                replacedPosition = it.getInt("position")

                this.replacedSubPart?.get(replacedPosition)
                    ?.brandsList?.let { listDetails ->
                    dataList = listDetails
                }
            } else null

            // Without a passed brand list, the brands are fetched from the server
            if (isListLoaded == null) {
                val packageId = it.getString("package_id")

                val dataMap = hashMapOf<String, String?>().apply {
                    this["car_id"] = it.getString("car_id")
                    this["deal_id"] = it.getString("deal_id")
                    this["work_done"] = it.getString("work_done")
                    this["gm_num"] = it.getString("gm_num")
                    this["service_name"] = it.getString("service_name")
                    this["version"] = "1"
                    // A package_id of "0" is left out of the request; any other value, null
                    // included, is put in the map.
                    if (packageId != "0") this["package_id"] = packageId
                }

                // A single empty model stands in for the sub-part, so onClick can fill index 0 the
                // same way as in the passed-list case.
                replacedSubPart = arrayListOf()
                replacedSubPart?.add(SelectedServiceModel())
                replacedPosition = 0

                // The observer hides this dialog on every result state it receives.
                showCircularProgressDialog(requireContext().getString(R.string.text_please_wait))

                brandSelectViewModel.getBrandListData(dataMap)
                isApiHit = true
            }
        }
        // Built on both paths from dataList; in the fetch path the list is still empty and the
        // observer fills it in place.
        brandSelectAdapter =
            BrandSelectAdapter(dataList, this)
    }

    private fun setObserver() {
        brandSelectViewModel.brandSelectViewModelLivedata
            .observe(this, EventObserver<ResultState> { it ->
                hideCircularProgressDialog()
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let { data ->
                            (data as? ArrayList<BrandList>)?.let { brands ->
                                dataList.addAll(brands)
                                // In the fetch path dataList starts empty, so the inserted range
                                // is exactly the new rows; six brands give positions 0 through 5.
                                brandSelectAdapter.notifyItemRangeInserted(
                                    0, dataList.size
                                )
                            }
                        }
                    }

                    is ResultState.Failure -> {
                        it.errorMessage.let { errorMessage ->
                            CommonUtils.showToast(activity, errorMessage)
                        }
                    }

                    else -> {}

                }
            })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The request was sent earlier in onFragmentViewHolderCreated; LiveData hands its latest
        // value to a newly active observer, so a result that is already posted still arrives.
        setObserver()
        requireView().findViewById<RecyclerView>(R.id.brandList).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = brandSelectAdapter
        }

        requireView().findViewById<Toolbar>(R.id.toolBarBrandSelect).setNavigationOnClickListener(this)
        requireView().findViewById<Toolbar>(R.id.toolBarBrandSelect)
            .setNavigationOnClickListener {
                // Toolbar back goes through backPop, the same exit as a confirmed pick.
                backPop()
            }

        requireView().findViewById<AppCompatTextView>(R.id.add).setOnClickListener(this)
        // setOnClickListener makes a view clickable, so the flag is cleared after it; the first
        // selection turns it back on.
        requireView().findViewById<AppCompatTextView>(R.id.add).isClickable = false

    }

    /**
     * Pops one back-stack entry when the list was fetched here, and two when it was passed in.
     */
    private fun backPop() {
        if (isApiHit)
            popBackStack()
        else {
            popBackStack()
            popBackStack()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            requireView().findViewById<AppCompatTextView>(R.id.add).id -> {
                // After a detail pick the brand row is parentPosition; after a brand-level pick it
                // is currentPosition. A pick of detail 2 under brand 1 reads dataList[1].
                var positionData = parentPosition
                if (isBrandSelectWithoutList) {
                    positionData = currentPosition
                }
                val brand = dataList[positionData].brand_name
                val price = dataList[positionData].extra_price
                if (brand != null) {
                    replacedSubPart?.get(replacedPosition)?.brand = brand
                }
                if (price != null) {
                    replacedSubPart?.get(replacedPosition)?.extraPrice = price
                }
                if (selectedBrand != null) {
                    replacedSubPart?.get(replacedPosition)?.purchaseItemId = selectedBrand?.id
                    replacedSubPart?.get(replacedPosition)?.price = selectedBrand?.price
                    replacedSubPart?.get(replacedPosition)?.crMaxPrice = selectedBrand?.crMaxPrice
                    replacedSubPart?.get(replacedPosition)?.total = selectedBrand?.total
                    // Both parts are nullable here, and a null part is joined in as the text
                    // "null".
                    replacedSubPart?.get(replacedPosition)?.warranty =
                        selectedBrand?.warranty + " " + selectedBrand?.warrantyText

                    // Uses tyreSize when it is non-empty and falls back to ampere otherwise.
                    if (selectedBrand?.tyreSize.isNullOrEmpty())
                        replacedSubPart?.get(replacedPosition)?.size = selectedBrand?.ampere
                    else replacedSubPart?.get(replacedPosition)?.size = selectedBrand?.tyreSize
                } else {
                    replacedSubPart?.get(replacedPosition)?.purchaseItemId = null
                }

                // A missing tag is sent as an empty string.
                val sendEventBus = arguments?.getString("event_bus_msg", "") ?: ""
                this.replacedSubPart?.let {
                    // The whole replacedSubPart list is posted, not only the edited entry.
                    if (isApiHit) EventBus.getDefault()
                        .post(EditSubPartUpdateEvent(sendEventBus, replacedSubPart!!))
                    else EventBus.getDefault()
                        .post(SubPartUpdateEvent(sendEventBus, replacedSubPart!!))
                }
                backPop()
            }

            else -> {}
        }

    }

    /**
     * position is the row clicked; for detail clicks it is the detail index and extra carries the
     * parent brand index.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        when (view?.id) {
            R.id.tvBrandName, R.id.rbParentBrand, R.id.ivDropDown -> {
                // Every click on the name, radio or dropdown flips the collapse state, so a brand
                // with details is only expanded or collapsed here.
                val isClickOpen = dataList[position].isCollapsed
                dataList[position].isCollapsed = !isClickOpen
                brandSelectAdapter.notifyItemChanged(position)
                // Only a brand with no detail entries can be picked as a whole.
                if (dataList[position].brandDetails.size == 0) {
                    selectedBrand = null
                    // Clicking a brand that is already checked changes no selection.
                    if (!dataList[position].isChecked) {
                        // Holds the prior currentPosition. After a detail pick, it is -1, since
                        // currentPosition is then a detail index.
                        isBrandWithoutListLastPosition = if (isBrandSelectWithoutList) currentPosition else -1

                        // A detail picked before is unchecked through its parent row, so only one
                        // pick stays marked.
                        if (!isBrandSelectWithoutList && parentPosition > -1 && currentPosition > -1) {
                            dataList[parentPosition].brandDetails[currentPosition].run {
                                isChecked = false
                            }
                            brandSelectAdapter.notifyItemChanged(parentPosition)
                        }
                        isBrandSelectWithoutList = true
                        dataList[position].isChecked = true
                        // After brand 3 and then brand 5 are picked, this unchecks row 3 before
                        // row 5 is marked and stored.
                        if (isBrandWithoutListLastPosition > -1) {
                            dataList[isBrandWithoutListLastPosition].isChecked = false
                            brandSelectAdapter.notifyItemChanged(isBrandWithoutListLastPosition)
                        }
                        brandSelectAdapter.notifyItemChanged(position)
                        currentPosition = position

                        // The add view is enabled on the first pick and stays enabled afterwards.
                        if (!requireView().findViewById<AppCompatTextView>(R.id.add).isClickable) {
                            requireView().findViewById<AppCompatTextView>(R.id.add).run {
                                isClickable = true
                                isEnabled = true
                                alpha = 1f
                            }
                        }

                        isBrandSelectWithoutList = true
                        dataList[position].isChecked = true
                        if (isBrandWithoutListLastPosition > -1) {
                            dataList[isBrandWithoutListLastPosition].isChecked = false
                            brandSelectAdapter.notifyItemChanged(isBrandWithoutListLastPosition)
                        }
                        brandSelectAdapter.notifyItemChanged(position)
                        currentPosition = position

                        if (!requireView().findViewById<AppCompatTextView>(R.id.add).isClickable) {
                            requireView().findViewById<AppCompatTextView>(R.id.add).run {
                                isClickable = true
                                isEnabled = true
                                alpha = 1f
                            }
                        }
                    }
                }
            }

            R.id.rbBrand, R.id.clBrandDetails -> {
                // Any exception here, such as an index out of range, is caught and ignored, and
                // the steps already run stay applied.
                try {
                    // A brand-level pick is unchecked before a detail becomes the selection.
                    if (isBrandSelectWithoutList) {
                        dataList[currentPosition].isChecked = false
                        brandSelectAdapter.notifyItemChanged(currentPosition)

                    }
                    // A non-Int extra throws a ClassCastException, which the catch below absorbs.
                    parentPosition = extra as Int
                    lastPosition = currentPosition
                    currentPosition = position
                    lastParentPosition = currentParentPosition
                    currentParentPosition = parentPosition
                    isBrandSelectWithoutList = false
                    // After detail 1 under brand 0 is picked, picking detail 1 under brand 2
                    // unchecks dataList[0].brandDetails[1] here.
                    if (lastParentPosition >= 0 && parentPosition != lastParentPosition) {
                        if ((dataList[lastParentPosition].brandDetails.size) > lastPosition) {
                            dataList[lastParentPosition].brandDetails[lastPosition].run {
                                isChecked = false
                                selectedBrand = null
                                brandSelectAdapter.notifyItemChanged(lastParentPosition)
                            }
                        }
                    }

                    if (lastPosition >= 0 && currentPosition != lastPosition) {
                        // The old detail index is checked against the size of the current parent's
                        // detail list before it is cleared.
                        if ((dataList[parentPosition].brandDetails.size) > lastPosition) {
                            dataList[parentPosition].brandDetails[lastPosition].run {
                                isChecked = false
                            }
                        }

                        dataList[parentPosition].brandDetails[position].isChecked = true
                        selectedBrand = dataList[parentPosition].brandDetails[position]
                        brandSelectAdapter.notifyItemChanged(parentPosition)
                    } else {
                        // On a first pick or a repeat of the same index, the detail is checked
                        // again; it is never toggled off.
                        dataList[parentPosition].brandDetails[position].isChecked = true
                        selectedBrand = dataList[parentPosition].brandDetails[position]
                        brandSelectAdapter.notifyItemChanged(parentPosition)
                    }
                    // The add view becomes usable once a detail is chosen, as in the brand-level
                    // path.
                    if (!requireView().findViewById<AppCompatTextView>(R.id.add).isClickable) {
                        requireView().findViewById<AppCompatTextView>(R.id.add).run {
                            isClickable = true
                            isEnabled = true
                            alpha = 1f
                        }
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

}
