/*
 * Shows the history of one order in a swipe-to-refresh list backed by the OrderViewModel shared
 * with the host activity. The order id is read from the "order_id" argument. A fetch starts on
 * resume while the list is still empty, and again on each swipe. Each result arrives through
 * orderHistoryListStatus and first hides both loading indicators. A failure shows a toast, and a
 * success replaces the rows. The adapter holds the same dataList instance, so rows change only
 * through in-place mutation followed by notifyDataSetChanged.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderHistoryAdapter
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.models.orders.response.OrderHistoryModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import kotlinx.android.synthetic.main.fragment_order_history.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OrderHistoryFragment : BaseFragment() {

    /**
     * Koin's sharedViewModel scopes this instance to the hosting activity, so other fragments of
     * that activity get the same object and the same orderHistoryListStatus.
     */
    private val orderViewModel : OrderViewModel by sharedViewModel()
    private lateinit var orderHistoryAdapter: OrderHistoryAdapter
    /**
     * Handed to the adapter once; it must be cleared and refilled in place rather than reassigned,
     * or the adapter keeps drawing the old list.
     */
    private lateinit var dataList: ArrayList<OrderHistoryModel>
    private lateinit var orderId: String

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        dataList = arrayListOf()
        orderHistoryAdapter = OrderHistoryAdapter(dataList)
        arguments?.let {
            // A missing key gives an empty id, and that empty id is still sent with every history
            // request.
            orderId = it.getString("order_id") ?: ""
        }
        // The fragment is the lifecycle owner, so results are delivered only while it is at least
        // started.
        setOrderObserver()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        orderHistoryRv.layoutManager = LinearLayoutManager(
                activity
        )
        orderHistoryRv.adapter = orderHistoryAdapter
        orderHistorySwipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(
                activity!!,
                R.color.black
            )
        )
        orderHistorySwipeRefresh.setOnRefreshListener {
            orderViewModel.getOrderHistoryList(orderId)
        }
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_order_history

    override fun onResume() {
        super.onResume()
        // Once rows are loaded, returning to the screen does not refetch; an empty result leaves
        // the list empty, so the next resume asks again.
        if (dataList.isEmpty()) {
            orderViewModel.getOrderHistoryList(orderId)
        }
    }

    private fun setOrderObserver() {
        orderViewModel.orderHistoryListStatus.observe(this, EventObserver {
            // Both indicators are cleared before the branch, so they stop on failure as well as on
            // success.
            progressBarHistory.visibility = View.GONE
            orderHistorySwipeRefresh.isRefreshing = false

            when(it) {
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
                is ResultState.Success -> {
                    (it.data as? List<OrderHistoryModel>)?.let { it ->
                        dataList.clear()
                        dataList.addAll(it)
                        orderHistoryAdapter.notifyDataSetChanged()

                        // An empty success shows the empty-state text instead of a toast.
                        if (dataList.size == 0) {
                            tvNoDataHistory!!.visibility = View.VISIBLE
                        } else {
                            tvNoDataHistory!!.visibility = View.GONE
                        }
                    } ?: CommonUtils.showToast(activity, getString(R.string.no_data_found))
                }
            }
        })
    }
}
