/*
 * Searches for leads and orders matching the number typed in the search field, shows each kind in
 * its own list, and hands the chosen lead on to other screens through EventBus. The IME search
 * action asks the shared view model for matches, and the first observer refills `leadsList` and
 * `orderList` in place and shows or hides each section. When nothing matches, the query itself is
 * posted as a `NewLeadAddEvent`. Tapping a lead either posts it at once or first creates a new
 * lead, whose result reaches the second observer. Observers are registered when the view holder is
 * created, and the lists are bound to their RecyclerViews later, in `onActivityCreated`.
 */
package cyvirel.executive.fragments.views.createorder

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.createorder.CreateOrderLeadAdapter
import cyvirel.executive.fragments.viewmodel.LeadOrderSearchViewModel
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.createorder.Lead
import cyvirel.executive.models.createorder.Order
import cyvirel.executive.models.createorder.OrderLeadListModel
import cyvirel.executive.models.eventbus.NewLeadAddEvent
import cyvirel.executive.models.eventbus.NewLeadCreatedEvent
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import kotlinx.android.synthetic.main.fragment_lead_order_search.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LeadOrderSearchFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * Obtained through Koin's `sharedViewModel`, so it is scoped to the hosting activity rather
     * than to this fragment.
     */
    private val leadOrderSearchViewModel by sharedViewModel<LeadOrderSearchViewModel>()

    /**
     * Owned by the fragment and mutated in place by the search observer; the adapter is handed
     * this same list.
     */
    private lateinit var leadsList: ArrayList<Lead>

    private lateinit var orderList: ArrayList<Order>

    private lateinit var leadListAdapter: CreateOrderLeadAdapter

    private lateinit var orderListAdapter: CreateOrderLeadAdapter

    override fun onFragmentViewHolderCreated(baseFragmentViewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(baseFragmentViewHolder, savedInstanceState)

        // The adapters built below are replaced in `initializeLeadList` and `initializeOrderList`,
        // which pair each list with its own adapter and RecyclerView.
        leadsList = ArrayList()
        orderList = ArrayList()
        orderListAdapter = CreateOrderLeadAdapter(leadsList, this, WORK_IN_PROGRESS)
        leadListAdapter = CreateOrderLeadAdapter(orderList, this, WORK_IN_PROGRESS)

        initializeViews()
    }

    /**
     * Runs after the view exists, so the synthetic RecyclerView references can be resolved here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initializeLeadList()
        initializeOrderList()
    }

    private fun initializeViews() {
        setObserver()
        setEventListeners()
    }

    private fun initializeLeadList() {
        leadListAdapter = CreateOrderLeadAdapter(leadsList, this, WORK_IN_PROGRESS)
        leadSearchList.layoutManager = LinearLayoutManager(requireContext())
        leadSearchList.adapter = leadListAdapter
    }

    private fun initializeOrderList() {
        orderListAdapter = CreateOrderLeadAdapter(orderList, this, WORK_IN_PROGRESS)
        orderSearchList.layoutManager = LinearLayoutManager(requireContext())
        orderSearchList.adapter = orderListAdapter
    }

    private fun setEventListeners() {

        searchInCreateOrder.requestFocus()

        // Tapping the right compound drawable clears the search text
        searchInCreateOrder.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // `compoundDrawables` is ordered left, top, right, bottom, hence `DRAWABLE_RIGHT`.
                // With `right` at 1000 and a 48‑pixel drawable, a release at `rawX` 952 or more
                // clears the text.
                if (event.rawX >= (searchInCreateOrder.right - searchInCreateOrder.compoundDrawables[DRAWABLE_RIGHT].bounds.width())) {
                    searchInCreateOrder.setText("")
                }
            }
            // Returning false leaves the touch unconsumed, so the field still gets its normal
            // focus and cursor handling.
            false
        }


        // Posts the raw query as a new-lead request; the same event is posted automatically when a
        // search finds nothing.
        addLead.setOnClickListener {
            if (searchInCreateOrder.text.toString().isEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.error_mobile_number))
                return@setOnClickListener
            }

            EventBus.getDefault().post(NewLeadAddEvent(searchInCreateOrder.text.toString()))
        }

        searchInCreateOrder.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus.not()) {
                CommonUtils.hideKeyboard(activity)
            }
        }

        // Only the search action is consumed (returns true). Other editor actions return false and
        // keep their default behaviour.
        searchInCreateOrder.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                CommonUtils.hideKeyboard(activity)
                if (searchInCreateOrder.text?.toString().isNullOrEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.error_mobile_number))
                    return@setOnEditorActionListener true
                } else {
                    showLoader()

                    // The loader shown above is hidden by the observer of `getOrderLeadDetail()`
                    // once a `Success` or `Failure` arrives.
                    leadOrderSearchViewModel.getOrderLeadDetail(searchInCreateOrder.text?.toString())
                    return@setOnEditorActionListener true
                }
            }
            false
        }
    }

    private fun setObserver() {
        leadOrderSearchViewModel.getOrderLeadDetail().observe(this, EventObserver<ResultState> {
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        val orderLeadListModel = it.data as OrderLeadListModel
                        // Both lists are cleared before refilling, and `updateList` runs in both
                        // branches below, so results from an earlier search never linger in either
                        // section.
                        leadsList.clear()
                        orderList.clear()

                        if (orderLeadListModel.lead.isNotEmpty()) {
                            leadsList.addAll(orderLeadListModel.lead)
                            leadSearchLabel.visibility = View.VISIBLE
                            leadSearchList.visibility = View.VISIBLE
                            leadListAdapter.updateList(leadsList)
                        } else {
                            leadSearchLabel.visibility = View.GONE
                            leadSearchList.visibility = View.GONE
                            leadListAdapter.updateList(leadsList)
                        }

                        if (orderLeadListModel.order.isNotEmpty()) {
                            orderList.addAll(orderLeadListModel.order)
                            orderSearchLabel.visibility = View.VISIBLE
                            orderSearchList.visibility = View.VISIBLE
                            orderListAdapter.updateList(orderList)
                        } else {
                            orderSearchLabel.visibility = View.GONE
                            orderSearchList.visibility = View.GONE
                            orderListAdapter.updateList(orderList)
                        }

                        // With zero leads and zero orders, the search falls through to the
                        // new-lead flow using the current text.
                        if (orderLeadListModel.lead.isEmpty() && orderLeadListModel.order.isEmpty()) {
                            EventBus.getDefault().post(NewLeadAddEvent(searchInCreateOrder.text.toString()))
                        }

                    } else {
                        // A `Success` that carries null data is reported as no data, not as an
                        // error.
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }

                    hideLoader()
                }

                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })


        // Receives the outcome of `addNewLead(params)`. On success, the created `Lead` is posted
        // together with the search text. A `Success` with null data posts nothing.
        leadOrderSearchViewModel.addNewLead().observe(this, EventObserver<ResultState> {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        val leadModel: Lead = it.data as Lead
                        EventBus.getDefault().post(NewLeadCreatedEvent(searchInCreateOrder.text.toString(), leadModel))
                    }
                    hideLoader()
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred))
                }
            }
        })
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_lead_order_search

    override fun onRecyclerItemClicked(view: View?, position: Int, data: Any?) {
        when (data) {
            is Lead -> {

                // For leads whose `statusId` is 700 or 1300, a new lead is created first, and the
                // event is posted only when the second observer gets the result. A null
                // `statusObj` fails both comparisons, so that lead is posted directly.
                if (data.statusObj?.statusId == 700 || data.statusObj?.statusId == 1300) {
                    addNewLead(data)
                } else {
                    EventBus.getDefault().post(NewLeadCreatedEvent(searchInCreateOrder.text.toString(), data))
                }

            }

            is Order -> {

                // Orders whose `version` is 0 ignore the tap. Other orders are logged through
                // `postUserActivity` and then opened by id.
                if(data.version != 0) {
                    orderListClickLister("Order list item click",data.orderId)
                    val intent = Intent(activity, OrderWrapperActivity::class.java)
                    intent.putExtra("order_id", data.orderId)
                    activity?.startActivity(intent)
                }
            }
        }
    }

    /**
     * Packs the event type and order id into the map that `postUserActivity` sends.
     */
    private fun orderListClickLister(eventType: String, orderId: String?) {
        val params: HashMap<String, Any?> = HashMap()
        params["EVENT_TYPE"] = eventType
        params["REFERENCE_ID"] = orderId
        leadOrderSearchViewModel.postUserActivity(params)
    }


    /**
     * The mobile number comes from the search field, not from the tapped lead. Only `source_id` is
     * taken from the lead, and it is null when `sourceObj` is null.
     */
    private fun addNewLead(lead: Lead) {
        val params: HashMap<String, Any?> = HashMap()
        params["name"] = "Customer"
        params["mobile"] = searchInCreateOrder.text.toString()
        params["status_id"] = 800
        params["source_id"] = lead.sourceObj?.id
        params["lead_type"] = "General"
        params["tto_from_cr_app"] = true
        params["remark"] = "Direct order from CRApp"
        // Hidden again by the `addNewLead()` observer on either `Success` or `Failure`.
        showLoader()

        leadOrderSearchViewModel.addNewLead(params)
    }

    companion object {
        /**
         * Passed as the third constructor argument of every `CreateOrderLeadAdapter` built here.
         */
        const val WORK_IN_PROGRESS: Int = 0
        const val DRAWABLE_RIGHT: Int = 2
    }
}
