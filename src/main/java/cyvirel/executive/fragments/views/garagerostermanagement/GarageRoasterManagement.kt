/*
 * Shows garages filtered by online or offline status, lets the user toggle a garage's status or
 * send a mark-online request, and reloads the list after each change. Setup creates a list, hands
 * that same list to the adapter, registers observers on a shared view model and then requests
 * data. Results come back on three event streams; each handler clears the progress indicators and
 * then either refills the list, reloads it or shows an error toast. The active filter lives only
 * in which of two indicator images is visible, and every reload reads it. A status toggle is
 * applied to the row before its request and reverted at the stored position if the request fails.
 */
package cyvirel.executive.fragments.views.garagerostermanagement

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.roastermanagement.RoasterDataModel
import cyvirel.executive.fragments.views.roastermanagement.RoasterManagementViewModel
import cyvirel.executive.fragments.views.roastermanagement.RoasterModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class GarageRoasterManagement : BaseFragment(), RecyclerItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Obtained with Koin's sharedViewModel, so it is scoped to the host activity rather than to
     * this fragment.
     */
    private val roasterManagementViewModel: RoasterManagementViewModel by sharedViewModel()
    private var roasterModel: ArrayList<RoasterDataModel>? = null
    /**
     * Index of the row whose status toggle was last sent, read by the failure handler to undo that
     * toggle; stays -1 until the first toggle.
     */
    private var position: Int = -1

    /**
     * The adapter holds this same instance, so results are copied into it in place; assigning a
     * new list would leave the adapter showing the old rows.
     */
    private lateinit var garageOnlineOfflineList: ArrayList<RoasterModel>
    private lateinit var roasterManagementAdapter: GarageRoasterManagementAdapter

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_garage_roaster_management
    }

    override fun onFragmentViewHolderCreated(baseFragmentViewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(baseFragmentViewHolder, savedInstanceState)
        garageOnlineOfflineList = ArrayList()
        roasterModel = ArrayList<RoasterDataModel>()
        // The list must already exist here because the adapter takes it as its data.
        roasterManagementAdapter = GarageRoasterManagementAdapter(garageOnlineOfflineList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.rvWorkshop).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvWorkshop).adapter = roasterManagementAdapter
        setObserver()
        setToolbarClick()
        // The first load uses whichever indicator image the layout leaves visible to pick the
        // filter.
        getGarageData()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Selecting a tab moves the visible indicator before reloading, because getGarageData
            // decides the filter from that visibility.
            requireView().findViewById<TextView>(R.id.tvOnline).id -> {
                requireView().findViewById<ImageView>(R.id.ivRectangleOnline).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivRectangleOffline).visibility = View.INVISIBLE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                onRefresh()
            }
            requireView().findViewById<TextView>(R.id.tvOffline).id -> {
                requireView().findViewById<ImageView>(R.id.ivRectangleOnline).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.ivRectangleOffline).visibility = View.VISIBLE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                onRefresh()
            }
        }
    }

    private fun setToolbarClick() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(this)
        requireView().findViewById<TextView>(R.id.tvOnline).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOffline).setOnClickListener(this)
        // This replaces the navigation listener set above, so the navigation icon pops the back
        // stack instead of reaching onClick.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { popBackStack() }
    }

    private fun setObserver() {

        // Handles the garage list result for the current filter.
        roasterManagementViewModel.crOnlineStatusLiveData.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    // A success with null data leaves the current rows untouched.
                    it.data?.let {
                        (garageOnlineOfflineList).clear()
                        CommonUtils.addData(garageOnlineOfflineList, it)
                        roasterManagementAdapter.notifyDataSetChanged()
                    }
                }
                is ResultState.Failure -> {
                    // Error code 105 also opens the session dialog; the toast is shown either way.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    CommonUtils.showToast(activity, it.errorMessage)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }
            }

        })

        roasterManagementViewModel.markOnline.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // The reload keeps the current filter, because getGarageData reads the visible
                    // indicator again.
                    onRefresh()
                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }

                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    CommonUtils.showToast(activity, it.errorMessage)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }

        })
        roasterManagementViewModel.updateRosterStatusLiveData.observe(this, EventObserver {
            // Clears both the pull-to-refresh spinner and the dialog opened when the toggle was
            // sent.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    // The spinner was cleared just above, so it is shown again for the reload that
                    // brings the list in line with the server.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                    onRefresh()
                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }

                    CommonUtils.showToast(activity, it.errorMessage)
                    // Undo the status toggle applied before the request
                    if (garageOnlineOfflineList[position].status == 1) {
                        garageOnlineOfflineList[position].status = 0
                    } else {
                        garageOnlineOfflineList[position].status = 1
                    }

                    roasterManagementAdapter.notifyItemChanged(position)

                }
            }

        })

    }

    /**
     * A click on tvMakeOnline sends a mark-online request; a click on any other view toggles the
     * status of the row at position.
     */
    override fun onRecyclerItemClicked(v: View?, position: Int, any: Any?) {
        when (v?.id) {
            R.id.tvMakeOnline -> {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                val map = HashMap<String?, String?>()
                map["is_assign_today"] = "1"
                roasterManagementViewModel.markOnline(map)
            }
            else -> {
                showCircularProgressDialog(getString(R.string.text_please_wait))
                val map = HashMap<String?, String?>()
                // The server identifies the garage by the row's id, sent as a string.
                map["garage_id"] = garageOnlineOfflineList[position].id.toString()
                // Status 1 sends "0" and sets the row to 0 at once; any other value, such as 0,
                // sends "1" and sets the row to 1.
                if (garageOnlineOfflineList[position].status == 1) {
                    map["status"] = "0"
                    garageOnlineOfflineList[position].status = 0
                } else {
                    map["status"] = "1"
                    garageOnlineOfflineList[position].status = 1
                }
                // Stored so the failure handler can revert this row, because the response does not
                // carry the index.
                this.position = position
                roasterManagementViewModel.updateRosterStatus(map)
            }
        }
    }

    /**
     * Called by pull-to-refresh, by the tab clicks and after successful updates; each path reloads
     * the current filter.
     */
    override fun onRefresh() {

        getGarageData()
    }

    private fun getGarageData() {
        // A visible online indicator requests status "1"; otherwise status "0" is requested.
        if (requireView().findViewById<ImageView>(R.id.ivRectangleOnline).visibility == View.VISIBLE) {
            roasterManagementViewModel.getGarageOnlineStatus("1")
        } else {
            roasterManagementViewModel.getGarageOnlineStatus("0")
        }
    }

}
