/*
 * Displays a list of orders that arrives ready-made in the fragment arguments, reusing the
 * orders/leads list layout with several of its views hidden and swipe-to-refresh turned off.
 * onActivityCreated runs its steps in a fixed order: it reads the list, hides the unused views,
 * builds the adapter over that list, then sets the toolbar title and back navigation. Tapping a
 * card looks up the entry at the tapped position and starts OrderWrapperActivity with that entry's
 * order id.
 */
package cyvirel.executive.fragments.views.searchorderlist

import android.content.Intent
import android.os.Bundle
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.interfaces.RecyclerItemClickListener

class SearchOrderListFragment : BaseFragment(), RecyclerItemClickListener,
    View.OnClickListener {
    /**
     * Filled from the arguments and passed by reference to the adapter, so adapter positions index
     * straight into it.
     */
    private lateinit var dataList: ArrayList<SearchOrderListModel>

    /**
     * Turning off the SwipeRefreshLayout stops the pull gesture, since this list comes only from
     * the arguments.
     */
    private fun setVisibility() {
        requireView().findViewById<AppCompatEditText>(R.id.searchBar).visibility =
            View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.clCrWise).visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.clGarageWise).visibility =
            View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
            View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isEnabled =
            false
    }

    /**
     * The arguments must carry the list under FLEET_LIST; if it is absent, the cast of null fails
     * in onActivityCreated.
     */
    private fun getIntentData() {
        dataList = arguments?.getParcelableArrayList<SearchOrderListModel>("FLEET_LIST")
                as ArrayList<SearchOrderListModel>
    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoader()
    }

    /**
     * Every tap reaches the order lookup below, and an entry whose orderId is null opens nothing.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        if (view?.id == requireView().findViewById<ImageView>(R.id.ivOptions).id) {
            val popup = PopupMenu(requireContext(), view)
            val inflater: MenuInflater = popup.menuInflater
            inflater.inflate(R.menu.order_menu, popup.menu)
        }

        dataList[position].orderId?.let {
            openOrder(it)
        }
    }

    /**
     * The id is sent under the order_id key for OrderWrapperActivity to read.
     */
    private fun openOrder(orderId: String) {
        val intent = Intent(activity, OrderWrapperActivity::class.java)
        intent.putExtra("order_id", orderId)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This has to run before setAdapter, because the adapter is built over the lateinit
        // dataList.
        getIntentData()
        setVisibility()
        setAdapter()

        // If TOOLBAR_TEXT is missing, the title becomes the text "null", since toString is called
        // on a nullable value.
        requireView().findViewById<Toolbar>(R.id.toolbar).title =
            arguments?.get("TOOLBAR_TEXT").toString()
        requireView().findViewById<Toolbar>(R.id.toolbar).let {
            it.setNavigationOnClickListener(this)
        }
        // This listener replaces the one set just above, so tapping the navigation icon pops the
        // back stack.
        requireView().findViewById<Toolbar>(R.id.toolbar).let {
            it.setNavigationOnClickListener {
                // Handle the navigation click
                popBackStack()
            }
        }
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_orders_leads_list
    /**
     * Assigned in setAdapter, which onActivityCreated calls after the list has been read.
     */
    private lateinit var orderLeadListAdapter: SearchOrderAdapter

    private fun setAdapter() {
        requireView().findViewById<RecyclerView>(R.id.orderLeadsListRv).let {
            it.layoutManager = LinearLayoutManager(activity)
            orderLeadListAdapter =
                SearchOrderAdapter(
                    dataList,
                    this
                )
            it.adapter = orderLeadListAdapter
        }
    }

    override fun onClick(v: View) {

    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
    }
}
