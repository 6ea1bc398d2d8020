/*
 * Shows lead slots for one of three day tabs (today, tomorrow, future) and reloads them from
 * LeadListViewModel whenever the tab, the search text or a pull-to-refresh changes. Setup reads
 * the fragment arguments first, because the request map and the toolbar title are built from them,
 * then subscribes to the view model before the first request is sent. Each result replaces the
 * contents of leadListData in place, and the adapter reads that same list. Tapping a row opens the
 * lead list fragment with the slot list, the chosen index and the current tab and search text.
 */
package cyvirel.executive.fragments.views.leadsection.leadslotsection

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.leadsection.leadlisting.LeadListViewModel
import cyvirel.executive.interfaces.ApplyFilterEventListener
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import kotlinx.android.synthetic.main.lead_slot_section_view.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LeadSlotSectionFragment : BaseFragment(), ApplyFilterEventListener,
    RecyclerItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private lateinit var leadListData: ArrayList<LeadSlotModel>
    private lateinit var leadSlotAdapter: LeadSlotAdapter
    private var crId = ""; private var section: Int? = 0; private var isDirectOrder: Int? = 0
    private lateinit var leadRemove: ArrayList<LeadSlotModel>
    private var key: Int? = -1; private var limit: Int? = 20; private var offset: Int? = 0
    private var value: String? = ""; private var selectedType: String? = ""
    private var currentFilter = 1
    /**
     * leadOrderType starts as offset's value, which is 0 at this point; getArgumentsData
     * overwrites it.
     */
    private var title: String? = ""; private var leadOrderType: Int? = offset
    private val leadListViewModel: LeadListViewModel by lazy { getViewModel() }
    override fun getFragmentLayout(): Int {
        return R.layout.lead_slot_section_view
    }

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // The adapter must exist before any result reaches the observer, and the arguments must be
        // read before getLeadSlotData and setToolbar use them.
        setOnClickListener(); getArgumentsData(); initAdapter(); observeData(); getLeadSlotData();  setToolbar();  setEventListeners()
    }

    private fun getArgumentsData()
    {
        // Bundle.getInt returns 0 for a missing key, so these fields become null only when there
        // are no arguments at all.
        isDirectOrder = arguments?.getInt("DIRECT_ORDERS");  section = arguments?.getInt("SECTION"); title = arguments?.getString("title")
        selectedType = arguments?.getString("SELECTED_TYPE"); crId = arguments?.getString("cr_id") ?: ""
        key = arguments?.getInt("STATUS_KEY");  leadOrderType = arguments?.getInt("LEAD_ORDER_TYPE")
    }

    private fun setEventListeners() {
        // Searching runs only on the keyboard's search action
        searchBar.setOnEditorActionListener { _, actionID, _ ->
            if (actionID == EditorInfo.IME_ACTION_SEARCH) {
                swiperefresh.isRefreshing = true
                // Formatting with "%s" turns the Editable into a plain String snapshot.
                value = String.format("%s", searchBar.text)
                getLeadSlotData(); CommonUtils.hideKeyboard(activity)
                true
            } else {
                false
            }
        }

        searchBar.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the box reloads the unfiltered list only if a search was applied, so
                // repeated empty edits send no extra requests.
                if (s != null && s.isEmpty()) {
                    if (value!!.isNotEmpty()) {
                        swiperefresh.isRefreshing = true; value = ""; getLeadSlotData() }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    private fun setOnClickListener() {
        tvTodayLeadSLot.setOnClickListener(this); tvTommorowLeadSlot.setOnClickListener(this); tvFutureDateLeadSlot.setOnClickListener(this)
        swiperefresh.setOnRefreshListener(this)
        toolbarLeadSlot.setNavigationOnClickListener(this)
        // This listener replaces the one set just above, so navigation clicks pop the back stack
        // instead of reaching onClick.
        toolbarLeadSlot.setNavigationOnClickListener {
            popBackStack()
        }
    }
    private fun setToolbar()
    {
        // Order type 1 gives "My Lead - <title>", 3 gives "My Cluster Lead - <title>", and any
        // other value shows the bare title.
        when (leadOrderType) {
            1 -> toolbarLeadSlot.title = "My Lead - $title"
            3 -> toolbarLeadSlot.title = "My Cluster Lead - $title"
            else -> {
                toolbarLeadSlot.title = title
            }
        }
    }
    private fun initAdapter() {
        // The adapter holds this exact list, and observeData changes it in place, so it must not
        // be reassigned later.
        leadListData = ArrayList()
        rvLeadSlot.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        leadSlotAdapter = LeadSlotAdapter(leadListData, this, requireActivity())
        rvLeadSlot.adapter = leadSlotAdapter
    }

    private fun observeData() {
        leadListViewModel.getLeadSlotData().observe(this, EventObserver { state ->
            progressBarLeadSlot.visibility = View.GONE
            swiperefresh.isRefreshing = false
            when (state) {
                is ResultState.Success -> {
                    val serverResponse = state.data as? ServerResponse<*>
                    // If the result is not a ServerResponse, the list shown keeps its old rows.
                    if (serverResponse != null) {
                        // If data is not a list, the list is still cleared below and the screen
                        // shows no rows.
                        val data = serverResponse.data as? ArrayList<LeadSlotModel>
                        leadListData.clear()
                        data?.let { leadListData.addAll(it) }
                        leadSlotAdapter.notifyDataSetChanged()
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, state.errorMessage)
                    // An error code of 105 opens the session dialog as well as showing the toast.
                    if (state.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
    }

    /**
     * Builds the request from the fields. limit and offset are never changed here, so each request
     * asks for 20 rows from offset 0.
     */
    private fun getLeadSlotData() {
        val map = HashMap<String, Any?>()
        map["key"] = key; map["limit"] = limit; map["offset"] = offset
        // With section 2 and crId "abc", the id goes under the SELECTED_TYPE key if one was
        // passed, or else under "cr_id". With section 2 and no crId, team_data=1 is sent instead.
        if (crId.isNotEmpty() && section == 2) {
            if (selectedType != null) {
                map[selectedType!!] = crId
            } else{
                map["cr_id"] = crId
            }
        }
        else if (section == 2 && crId.isEmpty()) {
            map["team_data"] = 1
        }
        // The direct order flag is sent only when the status key and the flag are both 1.
        if (key == 1 && isDirectOrder == 1) {
            map["is_direct_order"] = isDirectOrder
        }
        // Sends the active day tab (1 today, 2 tomorrow, 3 future), which starts as 1.
        map["confirmed_order_day"] = currentFilter


        // The search term is left out when it is empty, so the same map serves both unfiltered and
        // searched loads.
        if (value!!.isNotEmpty()) {
            map["value"] = value
        }
        leadListViewModel.getLeadSlotData(map)
    }

    override fun applyFilter(startDate: String?, endDate: String?) {

    }

    override fun onResume() {
        super.onResume()
        CommonUtils.hideKeyboard(requireActivity())
    }

    /**
     * Both pull-to-refresh and setFilter go through here, and each reads the current fields at
     * call time.
     */
    override fun onRefresh() {
        getLeadSlotData()
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tvTodayLeadSLot -> setFilter(1)
            R.id.tvTommorowLeadSlot -> setFilter(2)
            R.id.tvFutureDateLeadSlot -> setFilter(3)
        }
    }

    private fun setFilter(filter: Int) {
        // A tab tap is accepted only when no request is in flight. Otherwise currentFilter stays
        // the same and a wait message is shown.
        if (!swiperefresh.isRefreshing && progressBarLeadSlot.visibility == View.GONE)
        {
            currentFilter = filter
            swiperefresh.isRefreshing = true
            onRefresh()
            setColour(filter)
        } else {
            CommonUtils.showToast(requireContext(), resources.getString(R.string.text_please_wait))
        }
    }

    /**
     * The active tab gets black bold text and the other two get gray_card_bg. For example, 2 makes
     * only tomorrow black and bold. Any value other than 1 to 3 leaves all three black and does
     * not change their typefaces.
     */
    private fun setColour(isActive: Int)
    {
        var disableColor = ContextCompat.getColor(requireContext(), R.color.black)
        var enableColor = ContextCompat.getColor(requireContext(), R.color.black)
        var endColor = ContextCompat.getColor(requireContext(), R.color.black)
        when(isActive)
        {
            1 ->
            {
                disableColor = ContextCompat.getColor(requireContext(), R.color.black)
                enableColor = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                endColor = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                tvTodayLeadSLot.typeface = Typeface.DEFAULT_BOLD
                tvTommorowLeadSlot.typeface = Typeface.DEFAULT
                tvFutureDateLeadSlot.typeface = Typeface.DEFAULT

            }
            2 ->
            {
                disableColor = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                enableColor = ContextCompat.getColor(requireContext(), R.color.black)
                endColor = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                tvTodayLeadSLot.typeface = Typeface.DEFAULT
                tvTommorowLeadSlot.typeface = Typeface.DEFAULT_BOLD
                tvFutureDateLeadSlot.typeface = Typeface.DEFAULT

            }
            3 ->
            {
                disableColor = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                enableColor = ContextCompat.getColor(requireContext(), R.color.gray_card_bg)
                endColor = ContextCompat.getColor(requireContext(), R.color.black)
                tvTodayLeadSLot.typeface = Typeface.DEFAULT
                tvTommorowLeadSlot.typeface = Typeface.DEFAULT
                tvFutureDateLeadSlot.typeface = Typeface.DEFAULT_BOLD

            }
        }
        tvTodayLeadSLot.setTextColor(disableColor)
        tvTommorowLeadSlot.setTextColor(enableColor)
        tvFutureDateLeadSlot.setTextColor(endColor)
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {

        // These locals shadow the fields of the same names and are read again from the arguments.
        val section = arguments?.getInt("SECTION")
        val crId = arguments?.getString("cr_id") ?: ""
        val selectedType = arguments?.getString("SELECTED_TYPE")


        val bundle = Bundle()
        bundle.putString("title", title)
        leadOrderType?.let { bundle.putInt("LEAD_ORDER_TYPE", it) }
        key?.let { bundle.putInt("STATUS_KEY", it) }
        isDirectOrder?.let { bundle.putInt("DIRECT_ORDERS", it) }
        bundle.putString("cr_id", crId)
        bundle.putString("SELECTED_TYPE", selectedType)

        // For a row after the first, a copy of the list without its first element is sent. The
        // index and pickup_end_time come from position - 1; for example, position 3 gives index 2
        // and leadListData[2]. Row 0 sends no list and uses index 0.
        val currentSlot = position - 1
        if(position != 0)
        {
            leadRemove = ArrayList()
            for (slot in leadListData) {
                leadRemove.add(slot)
            }
            leadRemove.removeAt(0)
            bundle.putParcelableArrayList(AppENUM.DATA, leadRemove)
            bundle.putString("pickup_end_time", leadListData[currentSlot].pickup_end_time)
            bundle.putInt("position", currentSlot)
        } else {
            bundle.putString("pickup_end_time", leadListData[position].pickup_end_time)
            bundle.putInt("position", position)
        }
        // The current tab and the search box text are passed along with the slot data.
        bundle.putInt("SCREEN_OPEN", currentFilter)
        bundle.putString("SEARCH_VALUE", searchBar.text.toString())
        section?.let { bundle.putInt("SECTION", it) }
        val fragment = FragmentFactory.fragment("LEAD_LIST_FRAGMENT", bundle)
        // This fragment is registered as the target with request code 1 before the new fragment is
        // added.
        fragment?.setTargetFragment(this, 1)
        addFragmentUtil(activity, fragment)
    }
}
