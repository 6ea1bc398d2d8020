/*
 * Shows a searchable, sorted list of fleet entries and opens an order list for a tapped entry. On
 * creation it attaches an adapter to the recycler view, registers observers on the activity-scoped
 * view model and then asks it for the fleet list. Data from either observed stream is copied into
 * two lists: allFleetList keeps every entry, and recyclerViewList holds what is displayed. Typing
 * in the search bar rebuilds recyclerViewList from allFleetList, and tapping the bar's end icon
 * restores the full list.
 */
package cyvirel.executive.fragments.views.fleet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.filter.FleetAdapter
import cyvirel.executive.fragments.viewmodel.FleetFilterViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CollectionsUtil
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FleetFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * sharedViewModel gives the activity-scoped instance, so other fragments of the same activity
     * share this list data.
     */
    private val fleetFilterViewModel by sharedViewModel<FleetFilterViewModel>()
    private lateinit var fleetListAdapter: FleetAdapter
    /**
     * Entries currently shown; each search replaces it with a new list that is then passed to the
     * adapter.
     */
    private lateinit var recyclerViewList: ArrayList<FleetDetails>
    /**
     * Unfiltered, sorted copy of the last non-empty result, used as the source for every search
     * and for clearing.
     */
    private lateinit var allFleetList: ArrayList<FleetDetails>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        allFleetList = arrayListOf()
        recyclerViewList = arrayListOf()
        fleetListAdapter = FleetAdapter(recyclerViewList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.fleetListRv).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = fleetListAdapter
        }

        // Observers are registered before the request so its result reaches setDataInFleetList.
        setObserver()
        fleetFilterViewModel.getFleetList()
        setEventListeners()
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_fleet

    private fun setObserver() {
        with(fleetFilterViewModel) {
            fleetListLiveData.observe(this@FleetFragment, { fleetListFromRepo ->
                requireView().findViewById<ProgressBar>(R.id.pbFleetList).visibility = View.GONE
                setDataInFleetList(fleetListFromRepo)
            })

            // Each result hides the spinner. A Success with null data shows a no-data toast, and
            // non-list data is dropped without a message.
            fleetListApiLiveData.observe(this@FleetFragment, EventObserver { result ->
                requireView().findViewById<ProgressBar>(R.id.pbFleetList).visibility = View.GONE
                when (result) {
                    is ResultState.Success -> {
                        result.data?.let { fleetListFromRepo ->
                            (fleetListFromRepo as? List<FleetDetails>)?.let {
                                setDataInFleetList(it)
                            }
                        } ?: run {
                            CommonUtils.showToast(activity, getString(R.string.no_data_found))
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, result.errorMessage)
                    }
                }
            })

        }
    }

    private fun setDataInFleetList(fleetListFromRepo: List<FleetDetails>) {
        // An empty list is ignored, so the entries already displayed stay in place.
        if (fleetListFromRepo.isNotEmpty()) {
            allFleetList.clear()
            recyclerViewList.clear()

            allFleetList.addAll(fleetListFromRepo)
            // Both lists are sorted in FleetDetails' natural order, so positions follow that order
            // rather than the order received.
            allFleetList.sort()
            recyclerViewList.addAll(fleetListFromRepo)
            recyclerViewList.sort()

            fleetListAdapter.notifyDataSetChanged()
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        val fragment = Bundle().apply {
            putString("LEAD_ORDER_TYPE", "FleetListDetail")
            putString("TOOLBAR_TEXT", "Order List")
            // position indexes recyclerViewList, the list last given to the adapter, so after a
            // search it picks from the filtered entries.
            putLong("id", recyclerViewList[position].id.toLong())
            putInt("COUNT_TYPE", 111)
        }.let {
            FragmentFactory.fragment("ORDER_LEAD_LIST", it)
        }

        addFragmentUtil(activity, fragment)
    }

    private fun setEventListeners() {
        requireView().findViewById<AppCompatEditText>(R.id.fleetListSearchBar).requestFocus()
        // A tap on the end drawable of the search bar clears the search and shows the whole list
        requireView().findViewById<AppCompatEditText>(R.id.fleetListSearchBar)
            .setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    // A tap hits the end drawable when its x lies within that drawable's width of
                    // the field's right edge. For example, with right 1000 and width 60, any x
                    // from 940 counts.
                    if (event.rawX >= requireView().findViewById<AppCompatEditText>(R.id.fleetListSearchBar).right - requireView().findViewById<AppCompatEditText>(
                            R.id.fleetListSearchBar
                        ).compoundDrawables[2].bounds.width()
                    ) {
                        // The field is cleared only when it holds text, but the touch is consumed
                        // either way.
                        if (requireView().findViewById<AppCompatEditText>(R.id.fleetListSearchBar).text.toString().isEmpty().not()) {
                            requireView().findViewById<AppCompatEditText>(R.id.fleetListSearchBar)
                                .setText("")
                            // setText also fires afterTextChanged below, and this fresh copy of
                            // allFleetList then becomes the list shown.
                            recyclerViewList = ArrayList(allFleetList)
                            fleetListAdapter.updateList(recyclerViewList)
                        }
                        return@setOnTouchListener true
                    }
                }
                false
            }

        requireView().findViewById<AppCompatEditText>(R.id.fleetListSearchBar)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    val searchTerm = editable.toString()
                    // Each edit filters the complete list, not the one currently shown, so
                    // deleting characters widens the results again.
                    recyclerViewList = CollectionsUtil.filterFleets(searchTerm,allFleetList)
                    fleetListAdapter.updateList(recyclerViewList)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

        requireView().findViewById<AppCompatEditText>(R.id.fleetListSearchBar).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // Losing focus hides the keyboard.
                CommonUtils.hideKeyboard(activity)
            }
        }
    }
}
