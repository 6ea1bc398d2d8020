/*
 * Shows mobile orders for one status tab, a month range and an optional workshop, and lets the
 * user copy, edit, accept or reject each order. Every filter change ends in hitMobilOrderApi:
 * switching tabs, either month picker, a workshop event, a swipe or returning from edit. That
 * method builds a request map from the fragment's fields and asks the activity-shared
 * IncentiveMetricsViewModel to load. Results come back through the LiveData observed in
 * setObserver, which refills mobilList in place and notifies the adapter. Accept and reject use a
 * second LiveData whose success triggers a reload. Observers, adapter and month fields must all be
 * set up before the first request is sent.
 */
package cyvirel.executive.fragments.views.mobileorders

import android.app.DatePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.incentiveScreen.IncentiveMetricsViewModel
import cyvirel.executive.fragments.views.leadsection.customdialog.WhatsAppOptionDialog
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.GarageSelectedEvent
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_mobile_orders.view.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Acts as its own listener for row buttons through onRecyclerItemClicked, view clicks through
 * onClick, and swipe-to-refresh through onRefresh.
 */
class MobilOrdersFragment : BaseFragment(), RecyclerItemClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Zero means no workshop filter: hitMobilOrderApi sends workshop_id only when this is
     * positive, and only a GarageSelectedEvent changes it.
     */
    private var selectedGarageId: Long = 0
    /**
     * Start of the month range, kept as the strings sent to the server: a two-digit month from the
     * MM pattern and the year number. Both stay unset until setDateAndMonth fills them.
     */
    private var monthNumber = ""
    private var yearNumber = ""
    /**
     * End of the month range, sent as to_year and to_month; only the fromDate picker changes these
     * after setup.
     */
    private var toYearnumber = ""
    private var toMonthnumber = ""
    /**
     * Current tab, either PENDING or Approved; it also decides the status_id sent with each
     * request.
     */
    private var selectedMobilOrder = Constants.PENDING
    /**
     * setAdapter creates one list instance and shares it with the adapter, so results are copied
     * into it rather than replacing it. Both lateinit fields must be set before the first result
     * is handled.
     */
    private lateinit var mobilList: ArrayList<MobilOrderModel>
    private lateinit var mobileScreenCardAdapter: MobilScreenCardAdapter
    /**
     * Koin's sharedViewModel scopes this to the host activity, so this instance and its LiveData
     * are shared with other fragments in that activity.
     */
    private val incentiveMetricsViewModel by sharedViewModel<IncentiveMetricsViewModel>()

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // Observers and the adapter are set up before the first request so its result has a list
        // and adapter to fill. setDateAndMonth must run before hitMobilOrderApi, or the month and
        // year values would still be unset when sent.
        setObserver()
        setAdapter()
        setToolbarClick()
        setDateAndMonth()
        hitMobilOrderApi()
        setOnClickListener()
        mView.swiperefresh.setOnRefreshListener(this)
    }

    private fun setOnClickListener() {
        mView.tvDate.setOnClickListener(this)
        mView.tvPending.setOnClickListener(this)
        mView.tvSelectedWorkshop.setOnClickListener(this)
        mView.tvApproved.setOnClickListener(this)
        mView.fromDate.setOnClickListener(this)
    }

    /**
     * Always asks for the first page of up to 100 orders. Example: Approved tab, both pickers on
     * the current month and workshop 7 give limit 100, offset 0, status_id 30, matching month and
     * to_month values, and workshop_id 7.
     */
    private fun hitMobilOrderApi() {
        val map = HashMap<String, Any>()
        map["limit"] = 100
        map["offset"] = 0
        // Any tab value other than PENDING is sent as Approved.
        if (selectedMobilOrder == Constants.PENDING) map["status_id"] =
            Constants.PENDING else map["status_id"] = Constants.Approved
        map["month"] = monthNumber
        map["year"] = yearNumber
        map["to_month"] = toMonthnumber
        map["to_year"] = toYearnumber
        if (selectedGarageId > 0) map["workshop_id"] = selectedGarageId
        incentiveMetricsViewModel.getMobilePendingOrder(map)
    }

    /**
     * Sets both ends of the range to the current month, so the first load covers one month. The
     * labels show the full month name and year; the fields hold the numeric forms.
     */
    private fun setDateAndMonth() {
        val monthDate = SimpleDateFormat(Constants.MONTH_NAME, Locale.getDefault())
        val dateFormat = SimpleDateFormat(Constants.MONTH, Locale.getDefault())
        val date = Date()
        // calender holds the year number, not a Calendar.
        val calender = Calendar.getInstance().get(Calendar.YEAR)
        yearNumber = calender.toString()
        toYearnumber = calender.toString()
        val month = monthDate.format(date)
        monthNumber = dateFormat.format(date)
        toMonthnumber = dateFormat.format(date)
        mView.tvDate.text = "$month $calender"
        mView.fromDate.text = "$month $calender"
    }

    private fun setAdapter() {
        mobilList = ArrayList()
        mobileScreenCardAdapter = MobilScreenCardAdapter(mobilList, activity, this)
        with(mView.rvMobileOrders) {
            layoutManager = LinearLayoutManager(activity)
            adapter = mobileScreenCardAdapter
        }
        // Passes the current tab to the adapter; it is passed again before each redraw of the
        // rows.
        mobileScreenCardAdapter.setMobilSelection(selectedMobilOrder)
    }

    private fun setToolbarClick() {
        mView.toolbar.setNavigationOnClickListener(this)
        mView.toolbar.setNavigationOnClickListener {
            popBackStack()
        }
    }

    private fun setObserver() {
        // Any result, success or failure, hides the progress bar and stops the swipe spinner.
        incentiveMetricsViewModel.getPendingMobilOrderLiveData().observe(this, EventObserver {
            mView.pbMobilOrder.visibility = View.GONE
            mView.swiperefresh.isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    // Only a non-null ArrayList payload refills the rows; any other success
                    // payload leaves the current rows on screen.
                    it.data?.let { data ->
                        ((data as? ArrayList<MobilOrderModel>)?.let { mobilOrderModel ->
                            mobilList.clear()
                            mobilList.addAll(mobilOrderModel)
                            mobileScreenCardAdapter.setMobilSelection(selectedMobilOrder)
                            // The adapter holds this same list, so after the in-place refill a
                            // full notify redraws every row.
                            mobileScreenCardAdapter.notifyDataSetChanged()
                            // An empty result shows the no-data label instead of an empty list.
                            if (mobilList.isNullOrEmpty()) {
                                mView.tvNoDataFound.visibility = View.VISIBLE
                            } else {
                                mView.tvNoDataFound.visibility = View.GONE
                            }
                        })
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    // Error code 105 opens the session dialog in addition to the toast.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
        // Accept and reject results land here. Success does not change the rows directly: it keeps
        // the spinner showing and reloads the list, and the list observer then stops the spinner.
        incentiveMetricsViewModel.acceptRejectOrderLiveData()
            .observe(this, EventObserver {
                mView.pbMobilOrder.visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {
                        mView.swiperefresh.isRefreshing = true
                        onRefresh()
                    }
                    is ResultState.Failure -> {
                        mView.swiperefresh.isRefreshing = false
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            })
    }

    /**
     * Rows pass in the tapped view, its position and, for copy and edit, the order as extra. Copy,
     * accept and reject read the order id from mobilList by position.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        when (view?.id) {
            R.id.tvCopy -> {
                var message = "Order Id - " + mobilList[position].orderId
                (extra as? MobilOrderModel)?.let {
                    // The share text is built and used only when extra is an order with a non-null
                    // item list. Each item appends one line from the text_mobil_share_message
                    // template, filled with name, size, quantity, type and total price in that
                    // order.
                    it.orderItems?.let { orderItems ->
                        orderItems.forEach { orderItem ->
                            message += getString(R.string.text_mobil_share_message)?.let { it1 ->
                                java.lang.String.format(
                                    it1,
                                    orderItem.variantName,
                                    orderItem.variantSize,
                                    orderItem.quantity,
                                    orderItem.variantType,
                                    orderItem.totalPrice
                                )
                            }
                        }
                        message += "\n \nTotal Amount - Rs " + it.amount
                        activity?.let { it1 ->
                            WhatsAppOptionDialog(it1, message).show()
                        }
                        // The same text opens the WhatsApp option dialog, is copied to the
                        // clipboard, and is followed by a confirmation toast.
                        val clipboard: ClipboardManager =
                            activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip =
                            ClipData.newPlainText("Mobil Order Copy Message", message)
                        clipboard.setPrimaryClip(clip)
                        CommonUtils.showToast(context, getString(R.string.copy_to_clipboard))
                    }
                }


            }
            R.id.tvEdit -> {
                extra?.let { item ->
                    val mobileAcceptEdit = item as? MobilOrderModel
                    // If extra is not an order, the bundle stays empty but the edit screen still
                    // opens.
                    val dataBundle = Bundle().apply {
                        mobileAcceptEdit?.let {
                            putParcelable(AppENUM.DATA, it)
                        }
                    }
                    val fragment = FragmentFactory
                        .fragment("MOBIL_EDIT", dataBundle)?.apply {
                            // Request code 1 routes the edit screen's result to this fragment's
                            // onActivityResult, which reloads the list.
                            setTargetFragment(this@MobilOrdersFragment, 1)
                        }
                    addFragmentUtil(activity, fragment)
                }
            }
            // Sends status_id 40 for the row's order; the list reloads through the accept/reject
            // observer once the server answers.
            R.id.tvReject -> {
                val hashMap = hashMapOf<String, Any>()
                hashMap["order_id"] = mobilList[position].orderId
                hashMap["status_id"] = 40
                incentiveMetricsViewModel.hitAcceptRejectOrder(hashMap)
                // The spinner and progress bar stay on until the accept/reject observer reacts.
                mView.swiperefresh.isRefreshing = true
                mView.pbMobilOrder.visibility = View.VISIBLE
            }
            // Same request as reject, but with status_id 30.
            R.id.tvAccept -> {
                val hashMap = hashMapOf<String, Any>()
                hashMap["order_id"] = mobilList[position].orderId
                hashMap["status_id"] = 30
                incentiveMetricsViewModel.hitAcceptRejectOrder(hashMap)
                mView.swiperefresh.isRefreshing = true
                mView.pbMobilOrder.visibility = View.VISIBLE
            }
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // tvDate edits the range start (month, year) and fromDate the range end (to_month,
            // to_year); the argument only picks which pair the picker writes.
            R.id.tvDate -> {
                showIncentiveDatePicker(Constants.PENDING)
            }
            R.id.tvApproved -> {
                setTextViewBackground(Constants.Approved)
            }
            R.id.tvPending -> {
                setTextViewBackground(Constants.PENDING)
            }
            // Opens the common filter screen with the FRAGMENT_SAVE_ORDER_ORDER_GARAGE type;
            // onMessageEvent applies a GarageSelectedEvent when one arrives.
            R.id.tvSelectedWorkshop -> {
                val bundleOf = Bundle()
                bundleOf.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_ORDER_GARAGE")
                activity?.supportFragmentManager?.let {
                    BaseActivity.addFragment(
                        it,
                        FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundleOf)
                    )
                }

            }
            R.id.fromDate -> {
                showIncentiveDatePicker(Constants.Approved)
            }
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_mobile_orders
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        if (event is GarageSelectedEvent) {
            mView.tvSelectedWorkshop.text = event.selectedGarage.name
            // A null garage id keeps the previous filter, although the label still changes.
            event.selectedGarage.id?.let { selectedGarageId = it }
            mView.swiperefresh.isRefreshing = true
            hitMobilOrderApi()
        }

    }

    /**
     * Stores the tab first so hitMobilOrderApi sends the matching status. The chosen label gets
     * the drawable and white text; the other loses its background and turns black. A value other
     * than the two constants changes no styling but still reloads.
     */
    private fun setTextViewBackground(textBackground: Int) {
        selectedMobilOrder = textBackground
        when (selectedMobilOrder) {
            Constants.PENDING -> {
                mView.tvPending.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.selected_mobil)
                mView.tvPending.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                mView.tvApproved.background = null
                mView.tvApproved.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black
                    )
                )
            }
            Constants.Approved -> {
                mView.tvApproved.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.selected_mobil)
                mView.tvApproved.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                mView.tvPending.background = null
                mView.tvPending.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black
                    )
                )
            }
        }
        mView.swiperefresh.isRefreshing = true
        hitMobilOrderApi()
    }

    /**
     * Opens on today and caps the picker at today, so no future month can be chosen. The chosen
     * day is used only to build the date that gets formatted.
     */
    private fun showIncentiveDatePicker(selectedMobil: Int) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                mView.swiperefresh.isRefreshing = true
                // DatePicker months are zero-based like Calendar.MONTH, so selectedMonth goes in
                // unchanged. The MM pattern then prints it one-based: selectedMonth 2 becomes 03,
                // and MMMM gives March in an English locale.
                val selectedDate = Calendar.getInstance().apply {
                    set(Calendar.YEAR, selectedYear)
                    set(Calendar.MONTH, selectedMonth)
                    set(Calendar.DAY_OF_MONTH, selectedDay)
                }
                val monthDate = SimpleDateFormat(Constants.MONTH_NAME, Locale.getDefault())
                val dateFormat = SimpleDateFormat(Constants.MONTH, Locale.getDefault())
                val month = monthDate.format(selectedDate.time)
                // Each pick changes only one end of the range, then reloads with both ends.
                if (selectedMobil == Constants.PENDING) {
                    yearNumber = selectedYear.toString()
                    monthNumber = dateFormat.format(selectedDate.time)
                    mView.tvDate.text = "$month $yearNumber"
                } else {
                    toYearnumber = selectedYear.toString()
                    toMonthnumber = dateFormat.format(selectedDate.time)
                    mView.fromDate.text = "$month $toYearnumber"
                }
                hitMobilOrderApi()
            },
            year,
            month,
            day
        )
        datePickerDialog.datePicker.maxDate = calendar.timeInMillis
        datePickerDialog.show()
    }

    /**
     * Reloads for every result, whatever the request or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onRefresh()
        mView.swiperefresh.isRefreshing = true
    }

    /**
     * Swipe, accept/reject success and returning from edit all reload through here with the
     * current filters.
     */
    override fun onRefresh() {
        hitMobilOrderApi()
    }

    /**
     * Date patterns for SimpleDateFormat and the two tab values, which also serve as the status_id
     * values sent for each tab.
     */
    class Constants {
        companion object {
            const val MONTH_NAME = "MMMM"
            const val MONTH = "MM"
            const val PENDING = 20
            const val Approved = 30
        }
    }

}
