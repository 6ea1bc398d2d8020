/*
 * Shows the addresses from the activity-shared CyvirelAddressListViewModel in a plain list. It
 * returns the tapped address by closing itself and then posting a CyvirelAddressEvent on the
 * default EventBus. The list is read once, when the activity is created, so later changes in the
 * view model are not shown.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.CyviRelAddressListAdapter
import cyvirel.executive.fragments.viewmodel.CyvirelAddressListViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.CyvirelAddressEvent
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import kotlinx.android.synthetic.main.fragment_user_list.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Lists the Cyvirel addresses stored on the device; the one tapped is posted as a
 * CyvirelAddressEvent tagged with the cyvirel_address_list string, and the list closes.
 */
class CyviRelAddressFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    private lateinit var cyviRelAddressListAdapter: CyviRelAddressListAdapter
    override fun getFragmentLayout(): Int = R.layout.fragment_user_list

    /**
     * sharedViewModel returns the activity's instance, which the screen that opened this list uses
     * as well.
     */
    val viewModel: CyvirelAddressListViewModel by sharedViewModel()
    private lateinit var dataList: List<InsuranceCompanyAddress>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model's list is used as it is, with no fallback for a missing list.
        dataList = viewModel.cyvirelAddressList
        cyviRelAddressListAdapter = CyviRelAddressListAdapter(dataList, this)
        userList.layoutManager = LinearLayoutManager(activity)
        userList.adapter = cyviRelAddressListAdapter
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, `object`: Any?) {
        (`object` as? InsuranceCompanyAddress)?.let { address ->
            dismiss()
            // Receivers match on the string-resource tag to recognise this picker's result. The
            // payload is the address id and the first address line only.
            EventBus.getDefault().post(
                CyvirelAddressEvent(getString(R.string.cyvirel_address_list), address.id, address.address1)
            )
        }
    }
}
