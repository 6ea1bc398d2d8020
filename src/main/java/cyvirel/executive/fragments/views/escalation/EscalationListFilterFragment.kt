/*
 * Builds the escalation filter screen, which has four tabs: garage, follow-up date, status and
 * city. The current EscalationFilterModel is restored from saved state or from the arguments. Its
 * comma-separated id strings are turned into per-tab counts, and they tick the matching items once
 * each list arrives from the view models observed in initializeFilter. Item clicks toggle
 * isChecked, adjust the tab counters and re-sort so checked items come first. Apply writes the
 * checked ids and the date labels back into the model, posts it as an
 * EscalationFilterSelectedEvent and pops the back stack. The comparators must exist before
 * initializeFilter runs, because its observers and search watcher sort with them.
 */
package cyvirel.executive.fragments.views.escalation

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.filters.EscalationFilterModel
import cyvirel.executive.fragments.adapters.escalation.CityFilterItemAdapter
import cyvirel.executive.fragments.adapters.escalation.EscalationStatusFilterItemAdapter
import cyvirel.executive.fragments.adapters.escalation.GarageFilterItemAdapter
import cyvirel.executive.fragments.eventbus.EscalationFilterSelectedEvent
import cyvirel.executive.fragments.viewmodel.GarageListViewModel
import cyvirel.executive.fragments.viewmodel.HomeViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.createorder.StatusObj
import cyvirel.executive.models.eventbus.DateSelectedEvent
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.login.response.CityDetails
import cyvirel.executive.utils.CommonUtils

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * Bundle key used both for the incoming arguments and for the saved instance state, so one read
 * path in onViewCreated handles both.
 */
private const val ARG_SELECTED_FILTER = "selected_filter"

/**
 * Acts as its own click listener for every tab, date and clear control, and as the
 * RecyclerItemClickListener that all three filter adapters report item taps to.
 */
class EscalationListFilterFragment : BaseFragment(), RecyclerItemClickListener {

    companion object {
        /**
         * Timber tags used in the apply branch when a list was never loaded.
         */
        private const val TAG_FILTER = "garage_filter"
        private const val TAG_STATUS_FILTER = "status_filter"
        private const val TAG_CITY_FILTER = "city_filter"
    }

    /**
     * Counters shown in the four tab labels. The follow-up counter ranges 0 to 2 (one per date
     * set), and the others equal the number of checked ids.
     */
    private var selectedFollowupCount = 0
    private var selectedGarageCount = 0
    private var selectedStatusCount = 0
    private var selectedCityCount = 0

    /**
     * Only updated from the lists and date labels when apply is pressed; until then it holds the
     * restored selection that the observers use to pre-check items.
     */
    private var selectedFilter: EscalationFilterModel? = null

    private val homeViewModel by viewModel<HomeViewModel>()
    private val garageListViewModel by viewModel<GarageListViewModel>()

    /**
     * Every garage received from the view model, kept sorted by garageComparator.
     */
    private val garagesList = ArrayList<GarageDetails>()
    /**
     * The garages the adapter actually shows: either the whole of garagesList or the subset
     * matching the search text. Adapter positions index this list, not garagesList.
     */
    private val searchedGaragesList = ArrayList<GarageDetails>()
    private val statusList = ArrayList<StatusObj>()
    private val cityList = ArrayList<CityDetails>()

    /**
     * Shared by all three loads. It is set true before any request and cleared by whichever
     * observer fires next, and while it is true the list tabs refuse to switch.
     */
    private var isLoading = false

    private lateinit var garageFilterListAdapter: GarageFilterItemAdapter
    private lateinit var statusFilterListAdapter: EscalationStatusFilterItemAdapter
    private lateinit var cityDetailsFilterListAdapter: CityFilterItemAdapter

    /**
     * All three comparators use the same order: checked before unchecked, then name compared
     * lowercase in the default locale, then id with a null id treated as -1.
     */
    private lateinit var garageComparator: Comparator<GarageDetails>
    private lateinit var statusComparator: Comparator<StatusObj>
    private lateinit var cityComparator: Comparator<CityDetails>

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_escalation_list_filter
    }

    /**
     * Saves the filter as last restored or applied. Checks toggled since then live only in the
     * list items and are not written here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(ARG_SELECTED_FILTER, selectedFilter)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // Saved state wins over the arguments. A missing parcelable in either bundle falls
            // back to an empty EscalationFilterModel.
            selectedFilter = savedInstanceState.getParcelable(ARG_SELECTED_FILTER)
                ?: EscalationFilterModel()
        } else {
            arguments?.let {
                selectedFilter = it.getParcelable(ARG_SELECTED_FILTER)
                    ?: EscalationFilterModel()
            }
        }
        // The count is the number of comma-separated ids, e.g. "12,40,7" gives 3. The empty check
        // is needed because splitting "" would still yield one element.
        selectedGarageCount = if (selectedFilter?.selectedGarageIds.isNullOrEmpty()) {
            0
        } else {
            selectedFilter?.selectedGarageIds?.split(",")?.size ?: 0
        }

        // 0 when neither date is set, 2 when both are, and 1 when exactly one is.
        selectedFollowupCount = if (
            selectedFilter?.followUpFromDate.isNullOrEmpty()
            && selectedFilter?.followUpToDate.isNullOrEmpty()
        ) {
            0
        } else if (!selectedFilter?.followUpFromDate.isNullOrEmpty()
            && !selectedFilter?.followUpToDate.isNullOrEmpty()
        ) {
            2
        } else {
            1
        }

        selectedStatusCount = if (selectedFilter?.selectedStatusIds.isNullOrEmpty()) {
            0
        } else {
            selectedFilter?.selectedStatusIds?.split(",")?.size ?: 0
        }

        selectedCityCount = if (selectedFilter?.selectedCityIds.isNullOrEmpty()) {
            0
        } else {
            selectedFilter?.selectedCityIds?.split(",")?.size ?: 0
        }

        // Example: a checked "Zenith" sorts before an unchecked "Alpha". Two checked garages both
        // named "north" fall through to their ids, so 5 sorts before 9.
        garageComparator = Comparator { lhs, rhs ->
            return@Comparator if (lhs.isChecked && rhs.isChecked) {
                lhs.name?.lowercase(Locale.getDefault())
                    .orEmpty().compareTo(rhs.name?.lowercase(Locale.getDefault()).orEmpty()).takeIf {
                        it != 0
                    } ?: (lhs.id ?: -1L).compareTo((rhs.id ?: -1L))
            } else if (!lhs.isChecked && !rhs.isChecked) {
                lhs.name?.lowercase(Locale.getDefault())
                    .orEmpty().compareTo(rhs.name?.lowercase(Locale.getDefault()).orEmpty()).takeIf {
                        it != 0
                    } ?: (lhs.id ?: -1L).compareTo((rhs.id ?: -1L))
            } else if (lhs.isChecked && !rhs.isChecked) {
                -1
            } else {
                1
            }
        }

        // Same rule as garageComparator, applied to StatusObj.
        statusComparator = Comparator { lhs, rhs ->
            return@Comparator if (lhs.isChecked && rhs.isChecked) {
                lhs.name?.lowercase(Locale.getDefault())
                    .orEmpty().compareTo(rhs.name?.lowercase(Locale.getDefault()).orEmpty()).takeIf {
                        it != 0
                    } ?: (lhs.id ?: -1L).compareTo((rhs.id ?: -1L))
            } else if (!lhs.isChecked && !rhs.isChecked) {
                lhs.name?.lowercase(Locale.getDefault())
                    .orEmpty().compareTo(rhs.name?.lowercase(Locale.getDefault()).orEmpty()).takeIf {
                        it != 0
                    } ?: (lhs.id ?: -1L).compareTo((rhs.id ?: -1L))
            } else if (lhs.isChecked && !rhs.isChecked) {
                -1
            } else {
                1
            }
        }

        // Same rule for cities; the id fallback here is written as -1 instead of -1L.
        cityComparator = Comparator { lhs, rhs ->
            return@Comparator if (lhs.isChecked && rhs.isChecked) {
                lhs.name?.lowercase(Locale.getDefault())
                    .orEmpty().compareTo(rhs.name?.lowercase(Locale.getDefault()).orEmpty()).takeIf {
                        it != 0
                    } ?: (lhs.id ?: -1).compareTo((rhs.id ?: -1))
            } else if (!lhs.isChecked && !rhs.isChecked) {
                lhs.name?.lowercase(Locale.getDefault())
                    .orEmpty().compareTo(rhs.name?.lowercase(Locale.getDefault()).orEmpty()).takeIf {
                        it != 0
                    } ?: (lhs.id ?: -1).compareTo((rhs.id ?: -1))
            } else if (lhs.isChecked && !rhs.isChecked) {
                -1
            } else {
                1
            }
        }

        // Tab labels start with the counts derived above; later toggles and date changes rewrite
        // them.
        view.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF).text =
            getString(R.string.garage_count_placeholder, selectedGarageCount)
        view.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF).text =
            getString(R.string.followup_count_placeholder, selectedFollowupCount)
        view.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF).text =
            getString(R.string.status_count_placeholder, selectedStatusCount)
        view.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF).text =
            getString(R.string.city_count_placeholder, selectedCityCount)

        // Needs the view already created and the comparators already assigned, since it binds
        // RecyclerViews and registers observers that sort.
        initializeFilter()

        // Each control routes to onClick, which dispatches on the view id.
        view.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)
            .setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvClearFilterFELF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvApplyFilterFELF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvFromDateFELF).setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvToDateFELF).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.clearSearch).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.clearFromDate).setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.clearToDate).setOnClickListener(this)
    }

    /**
     * Date labels are filled here from the filter restored in onViewCreated. Each clear icon is
     * only made visible when its date is non-empty and is never hidden here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<AppCompatTextView>(R.id.tvFromDateFELF)?.text =
            selectedFilter?.followUpFromDate ?: ""
        view?.findViewById<AppCompatTextView>(R.id.tvToDateFELF)?.text =
            selectedFilter?.followUpToDate ?: ""
        if (view?.findViewById<AppCompatTextView>(R.id.tvFromDateFELF)?.text?.isNotEmpty() == true) {
            view?.findViewById<AppCompatImageView>(R.id.clearFromDate)?.isVisible = true
        }
        if (view?.findViewById<AppCompatTextView>(R.id.tvToDateFELF)?.text?.isNotEmpty() == true) {
            view?.findViewById<AppCompatImageView>(R.id.clearToDate)?.isVisible = true
        }
    }

    /**
     * Binds each RecyclerView to an adapter over its backing list, installs the garage search
     * watcher and registers one observer per list. It then requests only the garage list; statuses
     * and cities are fetched lazily on their first tab click.
     */
    private fun initializeFilter() {
        view?.findViewById<RecyclerView>(R.id.rvGaragesFELF)?.let {
            it.layoutManager = LinearLayoutManager(activity)

            // Handing the adapter searchedGaragesList means every later clear/addAll on that list
            // plus notifyDataSetChanged changes what is displayed.
            garageFilterListAdapter = GarageFilterItemAdapter(searchedGaragesList, this)
            it.adapter = garageFilterListAdapter
        }

        view?.findViewById<RecyclerView>(R.id.rvStatusesFELF)?.let {
            it.layoutManager = LinearLayoutManager(activity)

            statusFilterListAdapter = EscalationStatusFilterItemAdapter(statusList, this)
            it.adapter = statusFilterListAdapter
        }

        view?.findViewById<RecyclerView>(R.id.rvCitiesFELF)?.let {
            it.layoutManager = LinearLayoutManager(activity)

            cityDetailsFilterListAdapter = CityFilterItemAdapter(cityList, this)
            it.adapter = cityDetailsFilterListAdapter
        }

        view?.findViewById<AppCompatEditText>(R.id.searchGarage)?.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                }

                override fun beforeTextChanged(
                    editable: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Empty input restores the full list; otherwise it keeps the garages whose name
                // contains the input, ignoring case, and re-sorts them.
                override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
                    if (input.isNullOrEmpty()) {
                        // The full list is copied back in its existing sorted order, so no extra
                        // sort is needed on this path.
                        searchedGaragesList.clear()
                        garageFilterListAdapter.notifyDataSetChanged()
                        view?.findViewById<AppCompatImageView>(R.id.clearSearch)?.isVisible = false
                        searchedGaragesList.addAll(garagesList)
                        garageFilterListAdapter.notifyDataSetChanged()

                        return
                    }

                    searchedGaragesList.clear()
                    garageFilterListAdapter.notifyDataSetChanged()
                    view?.findViewById<AppCompatImageView>(R.id.clearSearch)?.isVisible = true
                    // Both sides are uppercased, so input "mot" matches "City Motors" as "CITY
                    // MOTORS" contains "MOT". A null name becomes "" and matches nothing
                    // non-empty.
                    garagesList.forEach { garageobj ->
                        if (garageobj.name?.uppercase(Locale.getDefault()).orEmpty()
                                .contains(input.toString().uppercase(Locale.getDefault()))
                        ) {
                            searchedGaragesList.add(garageobj)
                        }
                    }
                    // Keeps checked garages at the top of the search results too.
                    Collections.sort(searchedGaragesList, garageComparator)

                    garageFilterListAdapter.notifyDataSetChanged()
                }
            })

        // Observed with the fragment as lifecycle owner. Each emission is appended to both garage
        // lists rather than replacing them.
        garageListViewModel.getGarageListLiveData().observe(this) {
            view?.findViewById<ProgressBar>(R.id.fragmentMaterialLoader)?.isVisible = false
            isLoading = false
            // Search is enabled only when at least one garage arrived; otherwise the field keeps
            // its layout state.
            if (it.isNotEmpty()) {
                view?.findViewById<AppCompatEditText>(R.id.searchGarage)?.isEnabled = true
            }
            garagesList.addAll(it)
            searchedGaragesList.addAll(it)
            // An empty id string splits to [""], which matches no garage because a null id is
            // compared as "-1". Nothing gets pre-checked in that case.
            val selectedGarageIdString = selectedFilter?.selectedGarageIds ?: ""
            // Example: "12,40" checks the garages whose ids are 12 and 40. The break stops at the
            // first garage with each id.
            selectedGarageIdString.split(",").forEach { id ->
                for (garageObj in garagesList) {
                    if ((garageObj.id ?: -1L).toString() == id) {
                        garageObj.isChecked = true
                        break
                    }
                }
            }
            // Both lists are sorted so the displayed and full lists agree on order after the
            // pre-check.
            Collections.sort(searchedGaragesList, garageComparator)
            Collections.sort(garagesList, garageComparator)
            garageFilterListAdapter.notifyDataSetChanged()
        }

        // Only statuses with isDisplay equal to 1 are kept; a null isDisplay counts as 0 and is
        // dropped.
        homeViewModel.escalationStatusListLiveData.observe(this) { statuses ->
            view?.findViewById<ProgressBar>(R.id.fragmentMaterialLoader)?.isVisible = false
            isLoading = false
            statuses.forEach {
                if ((it.isDisplay ?: 0) == 1) {
                    statusList.add(it)
                }
            }
            // Pre-checks statuses from the saved comma-separated ids, using the same matching as
            // for garages.
            val selectedStatusist = selectedFilter?.selectedStatusIds ?: ""
            selectedStatusist.split(",").forEach { id ->
                for (statusObj in statusList) {
                    if ((statusObj.id ?: -1L).toString() == id) {
                        statusObj.isChecked = true
                        break
                    }
                }
            }
            Collections.sort(statusList, statusComparator)
            statusFilterListAdapter.notifyDataSetChanged()
        }

        // Cities are appended without any display filter, then pre-checked from selectedCityIds
        // the same way.
        homeViewModel.getCityListLiveData().observe(this) {
            view?.findViewById<ProgressBar>(R.id.fragmentMaterialLoader)?.isVisible = false
            isLoading = false
            cityList.addAll(it)
            val selectedCitiesList = selectedFilter?.selectedCityIds ?: ""
            selectedCitiesList.split(",").forEach { id ->
                for (cityObj in cityList) {
                    if ((cityObj.id ?: -1).toString() == id) {
                        cityObj.isChecked = true
                        break
                    }
                }
            }
            Collections.sort(cityList, cityComparator)
            cityDetailsFilterListAdapter.notifyDataSetChanged()
        }

        // The spinner and isLoading are set before the request so the observer above can clear
        // them when the list arrives.
        view?.findViewById<ProgressBar>(R.id.fragmentMaterialLoader)?.isVisible = true
        isLoading = true
        // The search text is wrapped in % on both sides; with an empty box the pattern is "%%".
        garageListViewModel.getGarageList("%" + view?.findViewById<AppCompatEditText>(R.id.searchGarage)?.text + "%")
    }

    /**
     * Each tab click bolds its own label and gives it the pale grey background, resets the other
     * three labels, and shows either the date panel or the list panel with only the matching
     * RecyclerView visible.
     */
    override fun onClick(v: View) {
        // Either font may come back null, in which case that typeface change is skipped and the
        // label keeps its current font.
        val boldTf = ResourcesCompat.getFont(requireActivity(), R.font.roboto_bold)
        val regularTf = ResourcesCompat.getFont(requireActivity(), R.font.roboto_regular)
        when (v.id) {
            // The date tab needs no data, so unlike the list tabs it ignores isLoading.
            R.id.tvFilterByFollowupDateFELF -> {
                if (boldTf != null) {
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.typeface =
                        boldTf
                }
                if (regularTf != null) {
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF)?.typeface =
                        regularTf
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF)?.typeface =
                        regularTf
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF)?.typeface =
                        regularTf
                }
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.background =
                    ContextCompat.getDrawable(v.context, R.color.color_pale_grey)
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF)?.background = null
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF)?.background = null
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF)?.background = null

                view?.findViewById<ConstraintLayout>(R.id.dateFilterBodyWrapperFELF)?.isVisible = true
                view?.findViewById<ConstraintLayout>(R.id.listFilterBodyWrapper)?.isVisible = false
            }
            R.id.tvFilterByStatusFELF -> {
                // Refuses to switch tabs while any list is loading, so the panel never switches to
                // a list that is still being filled.
                if (isLoading) {
                    CommonUtils.showToast(activity, "Please wait for loading to finish")
                    return
                }
                // Fetched only the first time (or while still empty). The panel switches at once
                // and the observer fills the list when data arrives.
                if (statusList.isEmpty()) {
                    view?.findViewById<ProgressBar>(R.id.fragmentMaterialLoader)?.isVisible = true
                    isLoading = true
                    homeViewModel.getEscalationStatus()
                }
                if (boldTf != null) {
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF)?.typeface =
                        boldTf
                }
                if (regularTf != null) {
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.typeface =
                        regularTf
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF)?.typeface =
                        regularTf
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF)?.typeface =
                        regularTf
                }
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF)?.background =
                    ContextCompat.getDrawable(v.context, R.color.color_pale_grey)
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.background =
                    null
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF)?.background = null
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF)?.background = null

                view?.findViewById<ConstraintLayout>(R.id.dateFilterBodyWrapperFELF)?.isVisible = false
                view?.findViewById<ConstraintLayout>(R.id.listFilterBodyWrapper)?.isVisible = true

                view?.findViewById<AppCompatEditText>(R.id.searchGarage)?.isVisible = false
                view?.findViewById<RecyclerView>(R.id.rvGaragesFELF)?.isVisible = false
                view?.findViewById<RecyclerView>(R.id.rvStatusesFELF)?.isVisible = true
                view?.findViewById<RecyclerView>(R.id.rvCitiesFELF)?.isVisible = false
            }
            R.id.tvFilterByGarageFELF -> {
                if (isLoading) {
                    CommonUtils.showToast(activity, "Please wait for loading to finish")
                    return
                }
                // Garages are requested again only if the first load left the list empty.
                if (garagesList.isEmpty()) {
                    view?.findViewById<ProgressBar>(R.id.fragmentMaterialLoader)?.isVisible = true
                    isLoading = true
                    garageListViewModel.getGarageList("%" + view?.findViewById<AppCompatEditText>(R.id.searchGarage)?.text + "%")
                }
                if (boldTf != null) {
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF)?.typeface =
                        boldTf
                }
                if (regularTf != null) {
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.typeface =
                        regularTf
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF)?.typeface =
                        regularTf
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF)?.typeface =
                        regularTf
                }
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF)?.background =
                    ContextCompat.getDrawable(v.context, R.color.color_pale_grey)
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.background =
                    null
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF)?.background = null
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF)?.background = null

                view?.findViewById<ConstraintLayout>(R.id.dateFilterBodyWrapperFELF)?.isVisible = false
                view?.findViewById<ConstraintLayout>(R.id.listFilterBodyWrapper)?.isVisible = true

                // Only the garage tab shows the search box.
                view?.findViewById<AppCompatEditText>(R.id.searchGarage)?.isVisible = true
                view?.findViewById<RecyclerView>(R.id.rvGaragesFELF)?.isVisible = true
                view?.findViewById<RecyclerView>(R.id.rvStatusesFELF)?.isVisible = false
                view?.findViewById<RecyclerView>(R.id.rvCitiesFELF)?.isVisible = false
            }
            R.id.tvFilterByCityFELF -> {
                if (isLoading) {
                    CommonUtils.showToast(activity, "Please wait for loading to finish")
                    return
                }
                if (cityList.isEmpty()) {
                    view?.findViewById<ProgressBar>(R.id.fragmentMaterialLoader)?.isVisible = true
                    isLoading = true
                    homeViewModel.getCityList()
                }
                if (boldTf != null) {
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF)?.typeface = boldTf
                }
                if (regularTf != null) {
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.typeface =
                        regularTf
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF)?.typeface =
                        regularTf
                    view?.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF)?.typeface =
                        regularTf
                }
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF)?.background =
                    ContextCompat.getDrawable(v.context, R.color.color_pale_grey)
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.background =
                    null
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF)?.background = null
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF)?.background = null

                view?.findViewById<ConstraintLayout>(R.id.dateFilterBodyWrapperFELF)?.isVisible = false
                view?.findViewById<ConstraintLayout>(R.id.listFilterBodyWrapper)?.isVisible = true

                view?.findViewById<AppCompatEditText>(R.id.searchGarage)?.isVisible = false
                view?.findViewById<RecyclerView>(R.id.rvGaragesFELF)?.isVisible = false
                view?.findViewById<RecyclerView>(R.id.rvStatusesFELF)?.isVisible = false
                view?.findViewById<RecyclerView>(R.id.rvCitiesFELF)?.isVisible = true
            }
            // Posts a brand-new empty model, discarding any checks and dates on screen, then
            // leaves the screen.
            R.id.tvClearFilterFELF -> {
                EventBus.getDefault().post(EscalationFilterSelectedEvent(EscalationFilterModel()))
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.tvApplyFilterFELF -> {
                // The dates come from the labels, which the date picker and the clear icons edit
                // directly.
                selectedFilter?.followUpFromDate =
                    view?.findViewById<AppCompatTextView>(R.id.tvFromDateFELF)?.text.toString()
                selectedFilter?.followUpToDate =
                    view?.findViewById<AppCompatTextView>(R.id.tvToDateFELF)?.text.toString()
                // Each checked id is written with a leading comma and the first comma is removed
                // afterwards. For example, checks on 12 and 40 give ",12,40", which becomes
                // "12,40", and no checks give "" so that filter is cleared.
                val garageString = StringBuilder("")
                val statusString = StringBuilder("")
                val cityString = StringBuilder("")
                // If this list was never loaded, the previous selectedGarageIds is left untouched,
                // so a restored selection survives an apply made without opening the tab.
                if (garagesList.size > 0) {
                    garagesList.forEach {
                        if (it.isChecked) {
                            garageString.append(","
                            )
                            garageString.append(it.id)
                        }
                    }
                    if (garageString.isNotEmpty()) {
                        garageString.deleteCharAt(0)
                    }
                    selectedFilter?.selectedGarageIds = "$garageString"
                } else {
                    Timber.tag(TAG_FILTER).d("filter was never even opened")
                }
                // Same rule as for garages: an unloaded status list leaves selectedStatusIds as it
                // was.
                if (statusList.size > 0) {
                    statusList.forEach {
                        if (it.isChecked) {
                            statusString.append(","
                            )
                            statusString.append(it.id)
                        }
                    }
                    if (statusString.isNotEmpty()) {
                        statusString.deleteCharAt(0)
                    }
                    selectedFilter?.selectedStatusIds = "$statusString"
                } else {
                    Timber.tag(TAG_STATUS_FILTER).d("filter was never even opened")
                }
                // Same rule for cities.
                if (cityList.size > 0) {
                    cityList.forEach {
                        if (it.isChecked) {
                            cityString.append(","
                            )
                            cityString.append(it.id)
                        }
                    }
                    if (cityString.isNotEmpty()) {
                        cityString.deleteCharAt(0)
                    }
                    selectedFilter?.selectedCityIds = "$cityString"
                } else {
                    Timber.tag(TAG_CITY_FILTER).d("filter was never even opened")
                }
                // Posts the same model instance that was mutated above, then leaves the screen.
                EventBus.getDefault().post(EscalationFilterSelectedEvent(selectedFilter!!))
                activity?.supportFragmentManager?.popBackStack()
            }
            // The picker gets the label to write into and the activity, both as WeakReferences,
            // with the dd-MM-yyyy pattern. Counts are refreshed when a DateSelectedEvent reaches
            // onMessageEvent.
            R.id.tvFromDateFELF -> {
                CommonUtils.showDatePickerForEscalation(
                    "dd-MM-yyyy",
                    WeakReference(view?.findViewById<AppCompatTextView>(R.id.tvFromDateFELF)),
                    WeakReference(activity)
                )
            }
            R.id.tvToDateFELF -> {
                CommonUtils.showDatePickerForEscalation(
                    "dd-MM-yyyy",
                    WeakReference(view?.findViewById<AppCompatTextView>(R.id.tvToDateFELF)),
                    WeakReference(activity)
                )
            }
            // Setting "" triggers the watcher's empty-input path, which restores the full garage
            // list and hides this icon.
            R.id.clearSearch -> {
                view?.findViewById<AppCompatEditText>(R.id.searchGarage)?.setText("")
            }
            // The decrement relies on the icon being visible only while the from-date is set, so
            // each clear removes exactly one counted date.
            R.id.clearFromDate -> {
                view?.findViewById<AppCompatTextView>(R.id.tvFromDateFELF)?.text = ""
                view?.findViewById<AppCompatImageView>(R.id.clearFromDate)?.isVisible = false
                selectedFollowupCount -= 1
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.text =
                    getString(R.string.followup_count_placeholder, selectedFollowupCount)
            }
            R.id.clearToDate -> {
                view?.findViewById<AppCompatTextView>(R.id.tvToDateFELF)?.text = ""
                view?.findViewById<AppCompatImageView>(R.id.clearToDate)?.isVisible = false
                selectedFollowupCount -= 1
                view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.text =
                    getString(R.string.followup_count_placeholder, selectedFollowupCount)
            }
            else -> {
            }
        }
    }

    /**
     * Recounts the dates from both labels instead of incrementing, so picking a date for a field
     * that already has one does not raise the count. Clear icons are shown for set dates but not
     * hidden here.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is DateSelectedEvent) {
            selectedFollowupCount = 0
            if (view?.findViewById<AppCompatTextView>(R.id.tvFromDateFELF)?.text?.isNotEmpty() == true) {
                view?.findViewById<AppCompatImageView>(R.id.clearFromDate)?.isVisible = true
                selectedFollowupCount += 1
            }
            if (view?.findViewById<AppCompatTextView>(R.id.tvToDateFELF)?.text?.isNotEmpty() == true) {
                view?.findViewById<AppCompatImageView>(R.id.clearToDate)?.isVisible = true
                selectedFollowupCount += 1
            }
            view?.findViewById<AppCompatTextView>(R.id.tvFilterByFollowupDateFELF)?.text =
                getString(R.string.followup_count_placeholder, selectedFollowupCount)
        }
    }

    /**
     * Only clicks on an item root whose id equals filter_root_item are handled. The extra string
     * selects the list: "garage" or "status"; null is ignored; and any other string is treated as
     * a city tap.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        if (view != null && view.id == this.view?.findViewById<ConstraintLayout>(R.id.filter_root_item)?.id) {
            when (extra as? String) {
                "garage" -> {
                    // The position indexes searchedGaragesList because that is the list the garage
                    // adapter shows, including while a search is active.
                    searchedGaragesList[position].isChecked = !searchedGaragesList[position].isChecked

                    if (searchedGaragesList[position].isChecked) {
                        // The counter moves by one per toggle, so it stays equal to the number of
                        // checked garages as long as it started from the restored id count.
                        selectedGarageCount += 1
                        this.view?.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF)?.text =
                            getString(R.string.garage_count_placeholder, selectedGarageCount)
                    } else {
                        selectedGarageCount -= 1
                        this.view?.findViewById<AppCompatTextView>(R.id.tvFilterByGarageFELF)?.text =
                            getString(R.string.garage_count_placeholder, selectedGarageCount)
                    }
                    // Copies the new state onto the garage with the same id in the full list (null
                    // ids compare as -1), so apply sees it even when the item was toggled inside a
                    // search result.
                    for (garage in garagesList) {
                        if ((garage.id ?: -1L) == (searchedGaragesList[position].id ?: -1L)) {
                            garage.isChecked = searchedGaragesList[position].isChecked
                            break
                        }
                    }
                    // Re-sorting moves the toggled garage into the checked or unchecked group. Its
                    // position may change, so the whole list is redrawn.
                    Collections.sort(searchedGaragesList, garageComparator)
                    Collections.sort(garagesList, garageComparator)
                    garageFilterListAdapter.notifyDataSetChanged()
                }
                "status" -> {
                    // Status positions index statusList directly, since the status list has no
                    // search subset.
                    statusList[position].isChecked = !statusList[position].isChecked

                    if (statusList[position].isChecked) {
                        selectedStatusCount += 1
                        this.view?.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF)?.text =
                            getString(R.string.status_count_placeholder, selectedStatusCount)
                    } else {
                        selectedStatusCount -= 1
                        this.view?.findViewById<AppCompatTextView>(R.id.tvFilterByStatusFELF)?.text =
                            getString(R.string.status_count_placeholder, selectedStatusCount)
                    }
                    // Re-sort and redraw so the toggled status moves into its checked/unchecked
                    // group.
                    Collections.sort(statusList, statusComparator)
                    statusFilterListAdapter.notifyDataSetChanged()
                }
                null -> {
                }
                else -> {
                    // City positions index cityList directly; the counter and re-sort follow the
                    // same pattern as for statuses.
                    cityList[position].isChecked = !cityList[position].isChecked

                    if (cityList[position].isChecked) {
                        selectedCityCount += 1
                        this.view?.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF)?.text =
                            getString(R.string.city_count_placeholder, selectedCityCount)
                    } else {
                        selectedCityCount -= 1
                        this.view?.findViewById<AppCompatTextView>(R.id.tvFilterByCityFELF)?.text =
                            getString(R.string.city_count_placeholder, selectedCityCount)
                    }
                    Collections.sort(cityList, cityComparator)
                    cityDetailsFilterListAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
