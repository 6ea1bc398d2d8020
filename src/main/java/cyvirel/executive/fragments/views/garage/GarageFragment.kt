/*
 * Shows a garage list fetched through a view model shared with the host activity, with a search
 * bar that filters it as the user types. On view creation the adapter is bound to
 * recyclerViewList, the observer is registered and the fetch starts, and the progress bar stays
 * visible until a list arrives. garageList keeps the full sorted data and is the source for every
 * search, while recyclerViewList holds the rows the adapter shows. Tapping an item only shows an
 * under-development toast.
 */
package cyvirel.executive.fragments.views.garage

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
import cyvirel.executive.fragments.adapters.orders.GarageAdapter
import cyvirel.executive.fragments.viewmodel.GarageListViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.utils.CollectionsUtil
import cyvirel.executive.utils.CommonUtils
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

open class GarageFragment : BaseFragment(), RecyclerItemClickListener {
    /**
     * Full copy of the latest non-empty result, sorted; every search filters from it, never from
     * the shown rows.
     */
    private var garageList = ArrayList<GarageDetails>()
    /**
     * Rows currently given to the adapter; replaced by the filtered list on each text change.
     */
    private var recyclerViewList = ArrayList<GarageDetails>()
    private val viewModel: GarageListViewModel by sharedViewModel()
    private lateinit var garageAdapter: GarageAdapter

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // New lists are made each time the view is created, so the new adapter does not share rows
        // with an earlier view.
        garageList = ArrayList()
        recyclerViewList = ArrayList()
        garageAdapter = GarageAdapter(
            recyclerViewList,
            activity,
            this,
            arguments?.get("GARAGE_LIST    ") as Boolean?
        )
        view?.findViewById<RecyclerView>(R.id.garageListRv)?.layoutManager =
            LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.garageListRv)?.adapter = garageAdapter
        // Registered before the fetch, so the list it receives hides the progress bar made visible
        // just below.
        setObserver()
        view?.findViewById<ProgressBar>(R.id.pbGarageList)?.visibility = View.VISIBLE
        viewModel.getGarageList()
        setEventListeners()
    }

    private fun setObserver() {
        // Observes with the fragment as lifecycle owner. An empty list hides the progress bar and
        // shows a toast but leaves the rows already on screen.
        viewModel.getGarageListLiveData().observe(this) { list ->
            view?.findViewById<ProgressBar>(R.id.pbGarageList)?.visibility = View.GONE
            if (list.isEmpty())
                CommonUtils.showToast(activity, getString(R.string.no_data_found))
            else
                this.setDataInGarageList(list)

        }
    }

    private fun setDataInGarageList(garageListFromRepo: List<GarageDetails>) {
        if (garageListFromRepo.isNotEmpty()) {
            garageList.clear()
            recyclerViewList.clear()
            garageList.addAll(garageListFromRepo)
            // Both lists are sorted by the natural ordering of GarageDetails, so the unfiltered
            // view and the search source start in the same order.
            garageList.sort()
            recyclerViewList.addAll(garageListFromRepo)
            recyclerViewList.sort()
            // A whole-list refresh, since sorting may have moved any row.
            garageAdapter.notifyDataSetChanged()
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_garage
    }

    override fun onRecyclerItemClicked(v: View?, position: Int, item: Any?) {
        CommonUtils.showToast(
            activity,
            resources.getString(R.string.Under_Development)
        )
    }

    private fun setEventListeners() {
        // Focus is requested so typing can start at once; the keyboard is hidden later when focus
        // is lost.
        view?.findViewById<AppCompatEditText>(R.id.garageListSearchBar)?.requestFocus()
        // A tap on the right drawable clears the search text, or closes the screen when it is already empty
        view?.findViewById<AppCompatEditText>(R.id.garageListSearchBar)?.setOnTouchListener { _, event ->
            val drawableRight = 2

            view?.findViewById<AppCompatEditText>(R.id.garageListSearchBar)?.let { editText ->
                if (event.action == MotionEvent.ACTION_UP)
                    // Example: with right = 1000 and a 48-pixel-wide drawable, an ACTION_UP at
                    // rawX 952 or more counts as a tap on the icon.
                    if (event.rawX >= (editText.right - editText.compoundDrawables[drawableRight].bounds.width())) {
                        if (editText.text.toString().isEmpty())
                            dismiss()
                        else
                            editText.setText("")
                        // Returning true consumes the tap; every other touch returns false so the
                        // field still moves the cursor and takes focus.
                        return@setOnTouchListener true
                    }
            }

            return@setOnTouchListener false
        }

        view?.findViewById<AppCompatEditText>(R.id.garageListSearchBar)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Runs after every edit, including the clear above, so an emptied field
                    // filters again from the full garageList.
                    recyclerViewList = CollectionsUtil.filterGarage(s.toString(), garageList)
                    garageAdapter.updateList(recyclerViewList)
                }
            })

        view?.findViewById<AppCompatEditText>(R.id.garageListSearchBar)
            ?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus)
                    CommonUtils.hideKeyboard(activity)
            }


    }
}
