/*
 * Shows a lead's history entries in a pull-to-refresh list, loaded through an OrderViewModel
 * shared with the host activity. The backing list, adapter and status observer are set up when the
 * view holder is created, and the views are wired once the activity exists. Each status update
 * hides the loaders and then either refills the list or shows a toast.
 */
package cyvirel.executive.fragments.views.leadsection.leaddetail

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderHistoryAdapter
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.models.orders.response.OrderHistoryModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LeadHistoryFragment : BaseFragment() {
    private lateinit var leadId: String

    /**
     * Taken from the host activity's ViewModelStore, so this fragment gets the same instance as
     * anything else that resolves it from that activity, and the instance outlives the fragment.
     */
    private val orderViewModel: OrderViewModel by sharedViewModel(from = {
        activity as ViewModelStoreOwner
    })

    private lateinit var orderHistoryAdapter: OrderHistoryAdapter
    /**
     * Handed to the adapter on creation and afterwards only cleared and refilled, never
     * reassigned, so the adapter keeps the list being updated.
     */
    private lateinit var dataList: ArrayList<OrderHistoryModel>

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        dataList = ArrayList()
        orderHistoryAdapter = OrderHistoryAdapter(dataList)

        arguments?.let {
            // A missing "lead_id" key falls back to an empty id, which is still sent with each
            // request.
            leadId = it.getString("lead_id") ?: ""
        }

        setOrderObserver()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_lead_history
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.leadHistoryRv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.leadHistoryRv).adapter = orderHistoryAdapter
        requireView().findViewById<Toolbar>(R.id.toolbarLeadFragment).setNavigationOnClickListener(this)
        // A Toolbar keeps only one navigation listener, so this lambda replaces the one set just
        // above, and navigation pops the back stack.
        requireView().findViewById<Toolbar>(R.id.toolbarLeadFragment).setNavigationOnClickListener {
            popBackStack()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.leadHistorySwipeRefresh).setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.black)
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.leadHistorySwipeRefresh).setOnRefreshListener {
            orderViewModel.getLeadHistoryList(leadId)
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching only while the list is empty keeps loaded rows when the user returns; after an
        // empty result, each resume asks again.
        if (dataList.isEmpty()) {
            orderViewModel.getLeadHistoryList(leadId)
        }
    }

    private fun setOrderObserver() {
        orderViewModel.getLeadHistoryListStatus().observe(this, EventObserver {
            // The loaders are cleared before branching, so both success and failure stop the
            // first-load spinner and any pull-to-refresh.
            requireView().findViewById<ProgressBar>(R.id.progressBarHistory).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.leadHistorySwipeRefresh).isRefreshing = false

            when (it) {
                is ResultState.Success -> {
                    (it.data as? List<OrderHistoryModel>)?.let { list ->
                        dataList.clear()
                        dataList.addAll(list)

                        orderHistoryAdapter.notifyDataSetChanged()

                        if (dataList.size == 0) {
                            requireView().findViewById<TextView>(R.id.tvNoDataHistory).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<TextView>(R.id.tvNoDataHistory).visibility = View.GONE
                        }
                    } ?: run {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }
}
