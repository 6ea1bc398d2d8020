/*
 * Fetches notifications through NotificationViewModel for the selected tab's category and shows
 * them in a single list that each response replaces. Every fetch (the first load, a swipe refresh
 * or a tab change) goes through onRefresh. One observer handles every result: it stops both
 * loaders, refills the list and toggles the empty-state text. The observer is attached before the
 * first onRefresh call. A tapped entry is passed to HomeFragment, which is looked up among the
 * activity's fragments.
 */
package cyvirel.executive.fragments.views.notification

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.tabs.TabLayout

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.notification.NotificationAdapter
import cyvirel.executive.fragments.viewmodel.NotificationViewModel
import cyvirel.executive.fragments.views.home.HomeFragment
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.notification.response.NotificationResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Announcements (category 1) and alerts (category 2) from get_announcements_alerts, one tab each.
 * Tapping an entry opens what its push notification opens, through HomeFragment.handleIntent.
 */
class NotificationFragment : BaseFragment(), RecyclerItemClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * This Koin view model is scoped to this fragment, not shared with the activity.
     */
    private val notificationViewModel by viewModel<NotificationViewModel>()

    private lateinit var notificationAdapter: NotificationAdapter
    /**
     * The adapter holds this same list. It is cleared and refilled in place, so the adapter's
     * reference never goes stale.
     */
    private val notificationList = ArrayList<NotificationResponse?>()
    /**
     * Equals the tab position plus one. It starts at 1 for the first load.
     */
    private var category = 1

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_notification
    }

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // The observer creates the LiveData the request posts to, so it goes first.
        setObserver()
        requireView().findViewById<Toolbar>(R.id.toolbarNotification)
            .setNavigationOnClickListener { popBackStack() }
        notificationAdapter = NotificationAdapter(notificationList, this)
        requireView().findViewById<RecyclerView>(R.id.rvNotification).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = notificationAdapter
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNotification)
            .setOnRefreshListener(this)
        requireView().findViewById<TabLayout>(R.id.tabNotification)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Tab 0 maps to category 1 (announcements) and tab 1 to category 2 (alerts).
                    category = tab.position + 1
                    // Only a tab switch shows the progress bar; a swipe shows the refresh spinner
                    // instead.
                    requireView().findViewById<ProgressBar>(R.id.progressBarNotification).visibility =
                        View.VISIBLE
                    onRefresh()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })
        // The first load uses the category 1 set when the fragment was created.
        onRefresh()
    }

    private fun setObserver() {
        notificationViewModel.getOrderNotification().observe(this, EventObserver {
            // Both loaders are stopped on every result, since either one may have been started for
            // this request.
            requireView().findViewById<ProgressBar>(R.id.progressBarNotification).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNotification)
                .isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    // A success always clears the list first. An empty or non-list payload
                    // therefore leaves the tab empty instead of showing entries from the other
                    // category.
                    notificationList.clear()
                    @Suppress("UNCHECKED_CAST")
                    (it.data as? List<NotificationResponse?>)?.let { list ->
                        notificationList.addAll(list)
                    }
                    notificationAdapter.notifyDataSetChanged()
                }
                is ResultState.Failure -> {
                    // A failure keeps the previous entries. A failure with code 105 also opens the
                    // session dialog.
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
                else -> {}
            }
            // Runs after every result, so the empty text always matches the list, whatever the
            // outcome.
            requireView().findViewById<TextView>(R.id.tvNoDataFoundNotification).visibility =
                if (notificationList.isEmpty()) View.VISIBLE else View.GONE
        })
    }

    override fun onRefresh() {
        // Calling the view model method with a category starts the request. The form without
        // arguments returns the LiveData observed in setObserver.
        notificationViewModel.getOrderNotification(category)
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        // extra is the notification's type, the same code a push of it carries.
        val type = extra?.toString() ?: return
        // Finds HomeFragment by type among the activity's fragments. If none is attached, the tap
        // does nothing.
        val homeFragment =
            activity?.supportFragmentManager?.fragments?.firstOrNull { it is HomeFragment } as? HomeFragment
        // The Bundle carries only the TYPE key, shaped like the extras of the matching push.
        homeFragment?.handleIntent(Bundle().apply {
            putString(AppENUM.PaymentStaticValue.TYPE, type)
        }, true)
    }
}
