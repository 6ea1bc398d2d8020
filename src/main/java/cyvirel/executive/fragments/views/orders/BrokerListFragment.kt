/*
 * Shows the brokers from the activity-shared BrokerListViewModel in a plain list. It returns the
 * tapped broker by closing itself and then posting on the default EventBus. The list is read once,
 * when the activity is created, so later changes in the view model are not shown.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.BrokerListAdapter
import cyvirel.executive.fragments.viewmodel.BrokerListViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.InsuranceBrokerSelectedEvent
import cyvirel.executive.models.home.response.InsuranceBroker
import kotlinx.android.synthetic.main.fragment_user_list.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Lists the insurance brokers stored on the device; the one tapped is posted as
 * InsuranceBrokerSelectedEvent and the list closes.
 */
class BrokerListFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    private lateinit var brokerListAdapter: BrokerListAdapter
    override fun getFragmentLayout(): Int = R.layout.fragment_user_list

    /**
     * sharedViewModel returns the activity's instance, so the screen that opened this list sees
     * the same data.
     */
    val viewModel: BrokerListViewModel by sharedViewModel()
    private lateinit var dataList: List<InsuranceBroker>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null broker list is shown as an empty list.
        dataList = viewModel.getBrokerList() ?: listOf()
        brokerListAdapter = BrokerListAdapter(dataList, this)
        // userList is the RecyclerView from fragment_user_list, reached through the synthetic view
        // import.
        userList.layoutManager = LinearLayoutManager(activity)
        userList.adapter = brokerListAdapter
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, `object`: Any?) {
        (`object` as? InsuranceBroker)?.let { broker ->
            dismiss()
            EventBus.getDefault().post(InsuranceBrokerSelectedEvent(broker))
        }
    }
}
