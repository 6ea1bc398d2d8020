/*
 * Lets the user search leads and orders by the text typed in a search field, and shows the results
 * in two lists. Pressing the keyboard's search action sends the text to the shared view model. The
 * view model's detail result fills leadsList and orderList, and each list feeds its own adapter.
 * Clicking a row routes by type: some leads trigger a new-lead API call through the same view
 * model, and orders with a nonzero version open OrderWrapperActivity. The lists must exist before
 * the adapters are built, and views are looked up only after the fragment view exists.
 */
package cyvirel.executive.fragments.views.leadordersearch

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.createorder.CreateOrderLeadAdapter
import cyvirel.executive.fragments.viewmodel.LeadOrderSearchViewModel
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.createorder.Lead
import cyvirel.executive.models.createorder.Order
import cyvirel.executive.models.createorder.OrderLeadListModel
import cyvirel.executive.models.orders.response.OrderLeadBaseModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Screen fragment that also acts as the click listener for both result adapters, so row clicks
 * from either list arrive in onRecyclerItemClicked.
 */
class LeadOrderSearchFragment : BaseFragment(), RecyclerItemClickListener {
    companion object {
        const val WORK_IN_PROGRESS = 0
        /**
         * Index into compoundDrawables, whose order in Android is left, top, right, bottom, so 2
         * selects the right-hand drawable.
         */
        const val DRAWABLE_RIGHT = 2
    }

    /**
     * Backing lists are created once and then cleared and refilled on each search, so the adapters
     * keep pointing at the same list objects.
     */
    private lateinit var leadsList : ArrayList<Lead>
    private lateinit var orderList : ArrayList<Order>
    private lateinit var leadListAdapter : CreateOrderLeadAdapter
    private lateinit var orderListAdapter : CreateOrderLeadAdapter
    /**
     * Koin's sharedViewModel scopes this view model to the host activity, so other fragments of
     * that activity see the same instance and its results.
     */
    private val leadOrderSearchViewModel : LeadOrderSearchViewModel by sharedViewModel()

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_lead_order_search
    }

    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        // Initialize variable
        leadsList = ArrayList()
        orderList = ArrayList()

        // Initialize adapters
        orderListAdapter = CreateOrderLeadAdapter(leadsList, this, WORK_IN_PROGRESS)
        leadListAdapter = CreateOrderLeadAdapter(orderList, this, WORK_IN_PROGRESS)

        initializeViews()
    }

    /**
     * Lists are wired here rather than earlier because requireView() needs the fragment view to
     * already exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Initialize List
        initializeLeadList()
        initializeOrderList()
    }

    private fun initializeViews() {
        setObserver()
        setEventListeners()
    }

    private fun initializeLeadList() {
        // Builds a fresh adapter over leadsList and attaches it, replacing the leadListAdapter
        // assigned in onFragmentViewHolderCreated.
        leadListAdapter = CreateOrderLeadAdapter(leadsList, this, WORK_IN_PROGRESS)

        requireView().findViewById<RecyclerView>(R.id.leadSearchList).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = leadListAdapter
        }
    }

    private fun initializeOrderList() {
        // Likewise replaces orderListAdapter with one backed by orderList before attaching it to
        // orderSearchList.
        orderListAdapter = CreateOrderLeadAdapter(orderList, this, WORK_IN_PROGRESS)

        requireView().findViewById<RecyclerView>(R.id.orderSearchList).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = orderListAdapter
        }
    }

    private fun setEventListeners() {
        // Focus in Text View and click on right side to remove all texts
        requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder).requestFocus()
        requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder)
            .setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    // A tap counts as hitting the clear icon when its x is within the drawable's
                    // width of the field's right edge; for example, with right 1000 and an icon 48
                    // wide, any rawX of 952 or more clears the text.
                    if (event.rawX >= requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder).right
                        - requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder).compoundDrawables[DRAWABLE_RIGHT].bounds.width()
                    ) {
                        requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder).setText("")
                    }
                }
                // Returning false leaves the event unconsumed, so the field still handles the tap
                // normally for focus and cursor placement.
                return@setOnTouchListener false
            }

        // Add Lead Button
        requireView().findViewById<AppCompatButton>(R.id.addLead).setOnClickListener {
            if (requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder).text.toString().isEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.error_mobile_number))
            }
        }

        // Search Text View Focus change listener
        requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                CommonUtils.hideKeyboard(activity)
            }
        }

        // EditorAction listener for Search Text View
        requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtils.hideKeyboard(activity)

                    if (requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder).text.isNullOrEmpty()) {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.error_mobile_number)
                        )
                    } else {
                        // The loader stays up until the detail observer hides it on success or
                        // failure.
                        showLoader()

                        leadOrderSearchViewModel.getOrderLeadDetail(
                            requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder).text?.toString()
                        )
                    }

                    // Returning true consumes the search action so the keyboard does not also run
                    // its default handling.
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
    }

    private fun setObserver() {
        // Get Order Lead detail from viewModel
        leadOrderSearchViewModel.getOrderLeadDetail().observe(this, EventObserver {
            when (it){
                is ResultState.Success -> {
                    it.data?.let {data->
                        data as OrderLeadListModel
                        if(data.lead.isEmpty() && data.order.isEmpty()){

                        }
                        // Both lists are cleared and pushed to the adapters before refilling, so
                        // results from an earlier search disappear even when the new response is
                        // empty.
                        leadsList.clear()
                        orderList.clear()
                        leadListAdapter.updateList(leadsList)
                        orderListAdapter.updateList(orderList)
                        if(data.lead.isNotEmpty()){
                            leadsList.addAll(data.lead)
                            // A label and its list are made visible only when that section has
                            // data; nothing in this observer hides them again.
                            requireView().findViewById<AppCompatTextView>(R.id.leadSearchLabel).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.leadSearchList).visibility = View.VISIBLE
                            leadListAdapter.updateList(leadsList)
                        }
                        if(data.order.isNotEmpty()){
                            orderList.addAll(data.order)
                            requireView().findViewById<AppCompatTextView>(R.id.orderSearchLabel).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.orderSearchList).visibility = View.VISIBLE
                            orderListAdapter.updateList(orderList)
                        }
                    }?: CommonUtils.showToast(activity, getString(R.string.no_data_found))

                    hideLoader()
                }
                is ResultState.Failure -> {
                    hideLoader()

                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        // Add New Lead
        leadOrderSearchViewModel.addNewLead().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {

                }
                is ResultState.Failure -> {
                    hideLoader()

                    CommonUtils.showToast(
                        activity,
                        getString(R.string.sorry_error_occurred)
                    )
                }
            }

            // Runs after the when for every result, so the loader started in addNewLead is hidden
            // whichever way the call ends.
            hideLoader()
        })
    }

    // Recycler View Item Click
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        // Check if the object is Lead model or a Order Model
        CommonUtils.ifDataIsInstanceOf<OrderLeadBaseModel>(extra).let {
            if(it is Lead){
                // Only leads whose status id is 700 or 1300 post a new lead; the toast below shows
                // for every lead click.
                if(it.statusObj?.statusId == 700 || it.statusObj?.statusId == 1300){
                    it.addNewLead()
                }
                CommonUtils.showToast(activity, "LEAD_CLICKED" + it.email)
            } else if(it is Order){
                // Orders with version 0 take the bundle branch; any other version opens
                // OrderWrapperActivity with just the order id.
                if(it.version == 0){
                    val bundle = Bundle()

                    bundle.putString("ORDER_FROM", "app")
                    bundle.putInt("type", 1)
                    bundle.putParcelable("ORDER_MODEL", it as Parcelable)
                } else {
                    val intent = Intent(activity,
                        OrderWrapperActivity::class.java).apply {
                        this.putExtra("order_id", it.orderId)
                    }
                    activity?.startActivity(intent)
                }
            }
        }
    }

    // Add New Lead
    private fun Lead.addNewLead(){
        // Create Hash Map Object to be used in the API Params
        val hashMap = HashMap<String, Any?>()

        // Add required key-value
        hashMap["name"] = "Customer"
        hashMap["mobile"] = requireView().findViewById<AppCompatEditText>(R.id.searchInCreateOrder).text.toString()
        hashMap["status_id"] = 800

        // Add other key-value
        hashMap["source_id"] = sourceObj?.id
        hashMap["lead_type"] = "General"

        hashMap["tto_from_cr_app"] = true
        hashMap["remark"] = "Direct order from CRApp"

        // Shown before the call; the addNewLead observer in setObserver hides it.
        showLoader()

        // Call the API
        leadOrderSearchViewModel.addNewLead(hashMap)
    }
}
