/*
 * Lists insurance companies from an activity-scoped view model and reports the one the user taps
 * through the default EventBus. The list is read once when the activity is created and passed to
 * the adapter along with this fragment as its click listener. A click closes the fragment and
 * posts an InsuranceCompanyEvent carrying the list title, company id and company name.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.InsuranceCompanyListAdapter
import cyvirel.executive.fragments.viewmodel.InsuranceCompanyListViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.InsuranceCompanyEvent
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.utils.CommonUtils
import kotlinx.android.synthetic.main.fragment_user_list.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class InsuranceCompanyListFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    private lateinit var insuranceCompanyListAdapter: InsuranceCompanyListAdapter
    override fun getFragmentLayout(): Int = R.layout.fragment_user_list

    /**
     * sharedViewModel resolves the instance from the host activity's scope, so other fragments in
     * the same activity work with the same view model and its list.
     */
    val viewModel: InsuranceCompanyListViewModel by sharedViewModel()
    private lateinit var dataList: List<InsuranceCompany>
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list is read once here, and this fragment never pushes later changes in the view
        // model to the adapter.
        dataList = viewModel.geInsuranceCompanyList()
        insuranceCompanyListAdapter = InsuranceCompanyListAdapter(dataList, this)
        userList.layoutManager = LinearLayoutManager(activity)
        userList.adapter = insuranceCompanyListAdapter

    }


    override fun onRecyclerItemClicked(view: View?, position: Int, `object`: Any?) {
        if (`object` != null) {
            // Any non-null clicked object dismisses the fragment before the event is sent. Only an
            // InsuranceCompany leads to an event; any other type closes the list silently.
            dismiss()
            `object`?.let {
                CommonUtils.let {
                    (`object` as? InsuranceCompany)?.let { company ->
                        EventBus.getDefault().post(
                            InsuranceCompanyEvent(
                                getString(R.string.insurance_company_list),
                                company.id,
                                company.companyName
                            )
                        )
                    }
                }
            }

        }
    }
}
