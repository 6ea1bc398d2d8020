/*
 * Shows two lists that come from one status request: entries with a tomorrow-assignment flag, and
 * today's entries that can be marked online. Both adapters wrap this fragment's own ArrayLists, so
 * each response clears and refills those same lists in place and then notifies the adapters.
 * Clicks reach onRecyclerItemClicked, which sends the shared view model either a mark-online map
 * or a JSON array of RoasterDataModel. Each result observer shows errors, and on success it calls
 * onRefresh to reload both lists. The clicked row index is kept in position so that a failed
 * update can undo its toggle.
 */
package cyvirel.executive.fragments.views.roastermanagement

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RoasterManagement : BaseFragment(), RecyclerItemClickListener,
    SwipeRefreshLayout.OnRefreshListener {


    private lateinit var roasterManagementAdapter: RoasterManagementAdapter
    private lateinit var tomorrowAttendanceList: ArrayList<RoasterModel>
    private lateinit var offlineCrList: ArrayList<RoasterModel>
    private lateinit var rosterOfflineCrAdapter: RoasterofflineCrAdapter
    /**
     * Row index of the last tomorrow-list toggle. It is -1 until a toggle is clicked, and the
     * update-failure branch reads it to revert that row.
     */
    private var position = -1
    /**
     * sharedViewModel scopes the view model to the host activity, so its LiveData outlives this
     * fragment's view.
     */
    private val roasterManagementViewModel : RoasterManagementViewModel by sharedViewModel()

    override fun getFragmentLayout() = R.layout.fragment_roaster_management
    /**
     * Request buffer that is reused. It is cleared and refilled with a single entry on each toggle
     * before it is serialised.
     */
    private lateinit var roasterModel: ArrayList<RoasterDataModel>



    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // The lists must exist before the adapters are built, because the adapters hold these same
        // instances and later notifyDataSetChanged calls rely on that.
        tomorrowAttendanceList = ArrayList()
        offlineCrList = ArrayList()
        roasterModel = ArrayList()
        roasterManagementAdapter = RoasterManagementAdapter(tomorrowAttendanceList, activity, this)
        rosterOfflineCrAdapter = RoasterofflineCrAdapter(offlineCrList, activity, this)

        requireView().findViewById<RecyclerView>(R.id.rvRoasterManagement).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = roasterManagementAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.rvOfflineCrs).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = rosterOfflineCrAdapter
        }


        // Observers are registered before the first fetch below, so its result is delivered to
        // them.
        setObserver()
        setToolbarClick()

        roasterManagementViewModel.getCrOnlineStatus()



    }

    private fun setToolbarClick() {

        // The toolbar gets a second navigation listener below, and the later
        // setNavigationOnClickListener call replaces this one, so back navigation pops the back
        // stack.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(this)
        requireView().findViewById<Toolbar?>(R.id.toolbar).setNavigationOnClickListener {
            popBackStack()
        }

    }

    private fun setObserver() {
        roasterManagementViewModel.crOnlineStatusLiveData.observe(this, EventObserver {
            // Every status response hides the progress bar and the refresh spinner first, whatever
            // the outcome.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                false
            when (it) {
                is ResultState.Success -> {
                    // A null payload leaves the current lists and views untouched.
                    it.data?.let {
                        tomorrowAttendanceList.clear()
                        offlineCrList.clear()
                        (it as? RoasterManagmentParentKey)?.tomorrowCr?.let{crs->
                            tomorrowAttendanceList.addAll(crs)
                        }
                        (it as? RoasterManagmentParentKey)?.todayCrs?.let{crs->
                            offlineCrList.addAll(crs)
                            // In this fragment the header is only ever made visible and never
                            // hidden again.
                            if(offlineCrList.size > 0) {
                                requireView().findViewById<TextView>(R.id.tvOfflineCrs).setVisibility(View.VISIBLE)
                            }
                        }
                        rosterOfflineCrAdapter.notifyDataSetChanged()
                        roasterManagementAdapter.notifyDataSetChanged()
                    }
                }
                is ResultState.Failure -> {
                    // Error code 105 also opens the session dialog, and the toast is shown on
                    // every failure.
                    if (it.errorCode == 105)
                        showSessionDialog()
                    CommonUtils.showToast(activity, it.errorMessage)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                        false
                }
            }
        })

        roasterManagementViewModel.markOnline.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE
            when(it){
                is ResultState.Success->{
                    // Success triggers a full reload instead of editing offlineCrList locally.
                    onRefresh()

                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105)
                        showSessionDialog()
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                        false
                    CommonUtils.showToast(activity, it.errorMessage)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                            false
                        if (it.errorCode == 105)
                            showSessionDialog()

                }
            }
        })

        roasterManagementViewModel.updateStatusLiveData.observe(this, EventObserver {
            when(it){
                is ResultState.Success->{
                    // The spinner stays up while onRefresh reloads, and the status observer clears
                    // it when the reload answers.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                        true
                    onRefresh()
                }
                is ResultState.Failure -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                        false
                    if (it.errorCode == 105)
                        showSessionDialog()
                    CommonUtils.showToast(activity, it.errorMessage)
                    // Revert the toggle since the update failed
                    if (tomorrowAttendanceList[position].isAssignTomorrow == 1) {
                        tomorrowAttendanceList[position].isAssignTomorrow = 0
                    } else
                        tomorrowAttendanceList[position].isAssignTomorrow = 1
                    // Example: if row 2 holds isAssignTomorrow = 1 when the failure arrives, it
                    // becomes 0 and only row 2 is redrawn.
                    roasterManagementAdapter.notifyItemChanged(position)
                }
            }
        })
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        // Only the mark-online button is told apart by view id. Every other click is treated as a
        // tomorrow toggle, and its extra must be a Boolean or the cast throws.
        if (view?.id == R.id.tvMarkOnline) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                true
            val map = HashMap<String, String>()
            map["is_assign_today"] = "1"
            // Here position indexes offlineCrList. The map sends one id as cr_ids, with
            // is_assign_today set to "1".
            map["cr_ids"] = offlineCrList[position].id.toString()
            roasterManagementViewModel.markOnline(map)
        } else {
            val isAssignTomorrow = extra as Boolean
            roasterModel.clear()
            var model = RoasterDataModel()
            // Saved so that the failure observer can revert this same row.
            this.position = position
            model.id = tomorrowAttendanceList[position].id
            if (isAssignTomorrow) {
                model.isAssign = 1
            } else
                model.isAssign = 0
            roasterModel.add(model)

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                true
            val gson = Gson()
            // Gson uses the SerializedName keys, so turning on the entry with id 42 gives
            // [{"cr_id":42,"is_assign_tomorrow":1}].
            val modelJson = gson.toJson(roasterModel)
            roasterManagementViewModel.updateStatus(modelJson)

        }

    }

    /**
     * Called by swipe-to-refresh and by the success paths of the mark-online and update observers.
     */
    override fun onRefresh() {
        roasterManagementViewModel.getCrOnlineStatus()
    }

}
