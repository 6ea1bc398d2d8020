/*
 * Shows monthly reconciliation figures for one garage or one retailer, lets the user raise a
 * reconciliation or payment request for it, and downloads history spreadsheets. The search bar
 * starts a coroutine search, the list it fills is clicked to set garageRetailerId, and
 * getRaiseReconData then fetches the month's figures through the shared view model. Each response
 * arrives as an event on a live data observed in setObserver, which draws the matching card and,
 * for recon data, fires a follow-up payment request whose answer fills reconPopupData. The mode
 * flag, selected id, month and year are shared by every request builder, so setMonthAndYear must
 * run before any request and tab switches must reset the id. Results of the raise dialog come back
 * through onActivityResult and turn into a submit call.
 */
package cyvirel.executive.fragments.views.raiserecon

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.MonthYearPicker.MonthYearPickerDialog
import cyvirel.executive.fragments.views.roastermanagement.RoasterManagementViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Fragment that is its own click, list-item, swipe-refresh and date-set listener, so every control
 * in the layout reports back to methods of this class.
 */
class RaiseReconManagement : BaseFragment(), RecyclerItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, DatePickerDialog.OnDateSetListener {

    /**
     * Created on first access through the lazy delegate; every request made and every live data
     * observed by this screen goes through this one instance.
     */
    internal val roasterManagementViewModel: RoasterManagementViewModel by lazy(SharedRoasterViewModel(this, null, FragmentActivityOwner(this), null))
    /**
     * Selected garage or retailer; 0 means nothing is picked. onRefresh and onDateSet only refetch
     * when it is above 0, and each tab switch resets it to 0. Request maps send it with toString,
     * so a null would be sent as "null".
     */
    private var garageRetailerId : Long? = 0
    /**
     * Refilled in place by the search observer rather than replaced, so the list instance handed
     * to the adapter at creation is the one that gets updated.
     */
    internal lateinit var garageList: ArrayList<GarageDetails>
    private lateinit var garageListAdapter: GarageListAdapter
    private var finalReconAmount: Double = 0.0
    /**
     * Last recon model decoded from raiseReconLiveData; null when the payload was not a
     * ReconDataModel.
     */
    private var result: ReconDataModel? = null
    /**
     * Job of the most recent search, kept so the next keystroke can cancel it.
     */
    private var searchJob: Job? = null
    /**
     * True on the garage tab, false on the retailer tab; it picks the request keys, the endpoint
     * and which card is drawn.
     */
    internal var isGarageOrRetail: Boolean = true
    /**
     * Selected month as sent to the server, a 1-based month number with 0 standing for December
     * (see getUpdatedMonth); year is the year of that selected month.
     */
    private var month: Int = 0
    private var year: Int = 0
    /**
     * Payment data from whichever follow-up response came last (garage recon payment or retail
     * payment summary); it is passed to the raise dialog and read when the request is submitted.
     */
    private var reconPopupData: ReconPopupData? = null
    /**
     * Short month names used as prefixes for card labels: currentMonth is the selected month,
     * nextMonth the month after it.
     */
    private var currentMonth: String = ""
    private var nextMonth: String = ""

    /**
     * Order matters: the list and adapter must exist before observers can fill them, and views
     * must be bound before setMonthAndYear writes the label and sets month and year.
     */
    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        garageList = arrayListOf()
        garageListAdapter = GarageListAdapter(garageList, this)
        setObserver()
        setRecyclerObserver()
        setClickListener()
        setMonthAndYear()
    }

    @SuppressLint("SetTextI18n")
    private fun setRecyclerObserver() {
        // Vertical list of search results backed by garageList; clicks come back to
        // onRecyclerItemClicked.
        requireView().findViewById<RecyclerView>(R.id.rvRecon).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = garageListAdapter
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setMonthAndYear() {
        // Zero-based index of today's month. Read as a 1-based number it is last month, which is
        // the default selection; in March it is 2, meaning February.
        month = Calendar.getInstance()[Calendar.MONTH]
        // The previous month is selected by default
        val cal = Calendar.getInstance()
        // Day 1 is set before the month changes so a date such as the 31st does not overflow;
        // setting February on the 31st would otherwise roll the calendar into March.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        // In January month is 0, so month - 1 is -1 and the lenient calendar rolls back to
        // December of the previous year.
        cal.set(Calendar.MONTH, month - 1)
        val format = SimpleDateFormat("MMMM-yyyy", Locale.getDefault())
        val format2 = SimpleDateFormat("MMM", Locale.getDefault())

        // Formatted with the zero-based index, this gives the month after the default selected
        // month, which is the current month. It labels the wallet line in the paid_by_cyvirel
        // case.
        val month1 = Calendar.getInstance()
        month1.set(Calendar.MONTH, month)
        // nextMonth becomes today's month name, the month after the default selection.
        nextMonth = format2.format(month1.time)
        // currentMonth is the name of the default selected month, for example "Feb" when today is
        // in March.
        currentMonth = format2.format(cal.time)

        // This label is also sent to the raise dialog as "startDate", so it must always match
        // month and year.
        requireView().findViewById<AppCompatTextView>(R.id.tvChooseDate).text = format.format(cal.time)
        // Taken from the shifted calendar so that in January the year is the previous one,
        // matching the December selection.
        year = cal.get(Calendar.YEAR)
    }

    /**
     * Each branch compares the clicked id with the id of a view looked up in the layout, so one
     * handler serves every registered control.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Both request buttons open the same dialog. The bundle carries the payment data, the
            // chosen month label, the payable amount text (retail mode only), whether the garage
            // underline is showing, the mode flag and the user name read from shared preferences.
            requireView().findViewById<AppCompatTextView>(R.id.tvRequest).id,
            requireView().findViewById<AppCompatTextView>(R.id.tvRaiseRequest).id -> {
                val stringSharedPreference = roasterManagementViewModel.getStringSharedPreference("user_name")
                val bundle = Bundle()
                bundle.putParcelable(AppENUM.DATA, reconPopupData)
                bundle.putString("startDate", requireView().findViewById<AppCompatTextView>(R.id.tvChooseDate).text.toString())
                if (isGarageOrRetail.not()) {
                    bundle.putString("amount", requireView().findViewById<TextView>(R.id.firstCardFinal).text.toString())
                }
                bundle.putBoolean("show", requireView().findViewById<View>(R.id.viewGarageLine).visibility == View.VISIBLE)
                bundle.putBoolean("garage_retail", isGarageOrRetail)
                bundle.putString("name", stringSharedPreference)
                // The factory may return null, in which case nothing is shown. Setting this
                // fragment as target with request code 1 routes the dialog's result into
                // onActivityResult.
                val dialogFragment =
                    FragmentFactory.fragmentCustomDialog("RAISE_RECON_DIALOG", bundle)
                dialogFragment?.apply {
                    setTargetFragment(this@RaiseReconManagement, 1)
                    show(this@RaiseReconManagement.parentFragmentManager, this::class.java.name)
                }
            }
            // Clearing the text also fires afterTextChanged, which starts a new search for the
            // empty string; the result card is hidden here.
            requireView().findViewById<ImageView>(R.id.ivCancel).id -> {
                requireView().findViewById<AppCompatEditText>(R.id.searchBar).setText("")
                requireView().findViewById<CardView>(R.id.cvRaiseRecon).visibility = View.GONE
            }
            // Switching tabs changes the mode flag, hint, underline, colours and empty-state
            // texts, and drops the garage or retailer picked on the other tab with its figures,
            // so nothing is asked or sent for it in the new mode.
            requireView().findViewById<TextView>(R.id.tvRetailTitle).id -> {
                // Retailer tab: underline, flag, id reset and hidden details mean no figures of a
                // garage stay on screen or get sent as a retailer id.
                requireView().findViewById<View>(R.id.viewRetailLine).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.viewGarageLine).visibility = View.GONE
                isGarageOrRetail = false
                garageRetailerId = 0
                requireView().findViewById<NestedScrollView>(R.id.nestedScrollView5).visibility = View.GONE
                requireView().findViewById<Group>(R.id.groupBlank).visibility = View.VISIBLE
                requireView().findViewById<AppCompatEditText>(R.id.searchBar).hint = getString(R.string.text_search_by_retailer_name)
                requireView().findViewById<TextView>(R.id.tvNoGarage).text = getString(R.string.text_no_retailer_added)
                requireView().findViewById<TextView>(R.id.tvNoGarageDesc).text = getString(R.string.add_retailer_from_the_search_bar)

                requireView().findViewById<TextView>(R.id.tvRetailTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                requireView().findViewById<TextView>(R.id.tvGarageToolbarTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.blacktextA4))

            }
            // Garage tab, the mirror of the retailer branch above with garage texts and colours.
            requireView().findViewById<TextView>(R.id.tvGarageToolbarTitle).id -> {
                requireView().findViewById<View>(R.id.viewRetailLine).visibility = View.GONE
                requireView().findViewById<View>(R.id.viewGarageLine).visibility = View.VISIBLE
                isGarageOrRetail = true
                garageRetailerId = 0
                requireView().findViewById<NestedScrollView>(R.id.nestedScrollView5).visibility = View.GONE
                requireView().findViewById<Group>(R.id.groupBlank).visibility = View.VISIBLE
                requireView().findViewById<AppCompatEditText>(R.id.searchBar).hint = getString(R.string.search_by_garage_name)
                requireView().findViewById<TextView>(R.id.tvNoGarage).text = getString(R.string.no_garage_added)
                requireView().findViewById<TextView>(R.id.tvNoGarageDesc).text = getString(R.string.add_garages_from_the_search_bar)
                requireView().findViewById<TextView>(R.id.tvGarageToolbarTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                requireView().findViewById<TextView>(R.id.tvRetailTitle).setTextColor(ContextCompat.getColor(requireContext(), R.color.blacktextA4))
            }

            // Each download below shows a blocking progress dialog that the matching observer
            // hides when the file or the error comes back, and uses the same selected id, month
            // and year as the figures on screen.
            requireView().findViewById<TextView>(R.id.tvWalletHistoryDownload).id -> {
                val updatedMonth = getUpdatedMonth()
                showCircularProgressDialog(getString(R.string.text_please_wait))
                val hashMap = HashMap<String, String>()
                hashMap["garage_id"] = garageRetailerId.toString()
                hashMap["approved_by_finance"] = "settled bills small"
                hashMap["month"] = updatedMonth.toString()
                hashMap["order_type"] = "retail"
                hashMap["year"] = year.toString()
                // The id is passed a second time as its own argument in addition to being in the
                // map; the response lands on downloadWallet and is saved as "Wallet_history".
                roasterManagementViewModel.downloadWalletHistory(hashMap, garageRetailerId.toString())
            }

            // Insurance order history for the selected garage; the response lands on
            // downloadInsHistory and is saved as "Order_History_Insurance".
            requireView().findViewById<TextView>(R.id.tvOrderHistoryInsDownload).id -> {
                val updatedMonth = getUpdatedMonth()
                showCircularProgressDialog(getString(R.string.text_please_wait))
                val hashMap = HashMap<String, String>()
                hashMap["garage_id"] = garageRetailerId.toString()
                hashMap["order_filter"] = "completed"
                hashMap["month"] = updatedMonth.toString()
                hashMap["order_type"] = "insurance"
                hashMap["is_download"] = "1"
                hashMap["from_garage_app"] = "1"
                hashMap["year"] = year.toString()

                roasterManagementViewModel.downloadOrderHistoryIns(hashMap)
            }

            // Same keys as the insurance branch with order type "retail"; the response lands on
            // downloadHistory and is saved as "Order_History_Retail".
            requireView().findViewById<TextView>(R.id.tvOrderHistoryDownload).id -> {
                val updatedMonth = getUpdatedMonth()
                showCircularProgressDialog(getString(R.string.text_please_wait))
                val hashMap = HashMap<String, String>()
                hashMap["garage_id"] = garageRetailerId.toString()
                hashMap["order_filter"] = "completed"
                hashMap["month"] = updatedMonth.toString()
                hashMap["order_type"] = "retail"
                hashMap["is_download"] = "1"
                hashMap["from_garage_app"] = "1"
                hashMap["year"] = year.toString()

                roasterManagementViewModel.downloadOrderHistory(hashMap)
            }
            // Transaction history keyed by retailer_id rather than garage_id; the response lands
            // on downloadtransaction and is saved as "Transaction".
            requireView().findViewById<TextView>(R.id.tvTransactionHistory).id -> {
                val updatedMonth = getUpdatedMonth()
                showCircularProgressDialog(getString(R.string.text_please_wait))
                val hashMap = HashMap<String, String>()
                hashMap["month"] = updatedMonth.toString()
                hashMap["retailer_id"] = garageRetailerId.toString()
                hashMap["is_download"] = "1"
                hashMap["download_excel"] = "1"
                hashMap["year"] = year.toString()

                roasterManagementViewModel.downloadTransactionHistory(hashMap)
            }
            // Credit history, built with the same keys as the transaction download but sent
            // through downloadCreditHistory.
            requireView().findViewById<TextView>(R.id.tvCreditHistory).id -> {
                val updatedMonth = getUpdatedMonth()
                showCircularProgressDialog(getString(R.string.text_please_wait))
                val hashMap = HashMap<String, String>()
                hashMap["month"] = updatedMonth.toString()
                hashMap["retailer_id"] = garageRetailerId.toString()
                hashMap["is_download"] = "1"
                hashMap["download_excel"] = "1"
                hashMap["year"] = year.toString()

                roasterManagementViewModel.downloadCreditHistory(hashMap)
            }
            // The picker opens on the currently selected year and month and reports the choice to
            // onDateSet.
            requireView().findViewById<AppCompatTextView>(R.id.tvChooseDate).id -> {
                val dialog = MonthYearPickerDialog()
                dialog.setListener(this, year, month)
                dialog.show(parentFragmentManager, "MonthYearPickerDialog")
            }
        }
    }

    /**
     * Registers this fragment for every tappable view handled in onClick, plus swipe-to-refresh
     * for onRefresh.
     */
    private fun setClickListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tvChooseDate).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvRequest).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvRaiseRequest).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOrderHistoryDownload).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTransactionHistory).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCreditHistory).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvGarageToolbarTitle).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRetailTitle).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvWalletHistoryDownload).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvOrderHistoryInsDownload).setOnClickListener(this)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshRaiseRecon).setOnRefreshListener(this)

        // A toolbar holds one navigation listener, so this registration replaces the one set above
        // and navigation pops the back stack instead of reaching onClick.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            popBackStack()
        }

    }

    /**
     * Every observer is tied to the fragment's lifecycle and receives events wrapped by
     * EventObserver; each hides the progress it owns before branching on success or failure.
     */
    @SuppressLint("SetTextI18n")
    private fun setObserver() {
        roasterManagementViewModel.raiseReconLiveData.observe(this, EventObserver<ResultState> {
            requireView().findViewById<ProgressBar>(R.id.pbRecon).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // Success with data reveals the details and hides the blank state even if the
                    // cast below fails, in which case result is null and no card is filled.
                    if (it.data != null) {
                        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView5).visibility = View.VISIBLE
                        requireView().findViewById<Group>(R.id.groupBlank).visibility = View.GONE
                        result = it.data as? ReconDataModel
                        result?.let {
                            // Garage mode asks for the recon payment and then fills the garage
                            // card; retail mode asks for the payment summary and then fills the
                            // retail card. The swipe spinner is not stopped on success here; the
                            // follow-up payment observer stops it when its answer arrives.
                            if (isGarageOrRetail) {
                                getReconPayment()
                                setData(it)
                            } else {
                                getRetailPaymentSummary()
                                setRetailData(it)
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshRaiseRecon).isRefreshing = false
                    // Error code 105 opens the session dialog; independently, any non-empty error
                    // message is shown as a toast. The other observers repeat this pattern.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })

        // Download observers share one shape: hide the dialog shown at the click, save a non-null
        // body under a fixed file name, or toast a generic error when the body is null.
        roasterManagementViewModel.downloadWallet.observe(this, EventObserver<ResultState> {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        saveXlsData(it.data, "Wallet_history")
                    } else {
                        CommonUtils.showToast(requireContext(), "Sorry, some error occurred!")
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })
        roasterManagementViewModel.downloadHistory.observe(this, EventObserver<ResultState> {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        saveXlsData(it.data, "Order_History_Retail")
                    } else {
                        CommonUtils.showToast(requireContext(), "Sorry, some error occurred!")
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })
        roasterManagementViewModel.downloadInsHistory.observe(this, EventObserver<ResultState> {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        saveXlsData(it.data, "Order_History_Insurance")
                    } else {
                        CommonUtils.showToast(requireContext(), "Sorry, some error occurred!")
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })
        roasterManagementViewModel.downloadtransaction.observe(this, EventObserver<ResultState> {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        saveXlsData(it.data, "Transaction")
                    } else {
                        CommonUtils.showToast(requireContext(), "Sorry, some error occurred!")
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })

        // On a successful submit a success dialog opens with this fragment as target, so its
        // result also arrives in onActivityResult.
        roasterManagementViewModel.sendReqLiveData.observe(this, EventObserver<ResultState> {
            requireView().findViewById<ProgressBar>(R.id.pbRecon).visibility = View.GONE
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    val bundle = Bundle()
                    val dialogFragment =
                        FragmentFactory.fragmentCustomDialog("RAISE_SUCCESS_DIALOG", bundle)
                    dialogFragment?.apply {
                        setTargetFragment(this@RaiseReconManagement, 1)
                        show(this@RaiseReconManagement.requireFragmentManager(), this::class.java.name)
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })

        // Both spinners are hidden because a search can be running while a detail load shows the
        // large spinner.
        roasterManagementViewModel.searchGarageName.observe(this, EventObserver<ResultState> {
            requireView().findViewById<ProgressBar>(R.id.smallPbRecon).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.pbRecon).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        (it.data as? List<GarageDetails>)?.let { arrayList ->
                            garageList.clear()
                            // The list is replaced whole; the result card is shown only for a
                            // non-empty result, and an empty result hides it without notifying the
                            // adapter.
                            garageList.addAll(arrayList)
                            if (garageList.isNotEmpty()) {
                                requireView().findViewById<CardView>(R.id.cvRaiseRecon).visibility = View.VISIBLE
                                garageListAdapter.notifyDataSetChanged()
                            } else {
                                requireView().findViewById<CardView>(R.id.cvRaiseRecon).visibility = View.GONE
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })



        // Every text change cancels the previous search job and launches a new one in the
        // lifecycle scope, so an older search still running is stopped at its next suspension
        // point and the launched work ends with the fragment's lifecycle.
        requireView().findViewById<AppCompatEditText>(R.id.searchBar).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(searchString: Editable?) {
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    searchRaiseRecon(searchString)
                }
            }
        })

        // Garage follow-up response: it stops both spinners, shows the garage card, stores the
        // payment data and rewrites the summary labels.
        roasterManagementViewModel.reconPaymentLiveData.observe(this, EventObserver<ResultState> {
            requireView().findViewById<ProgressBar>(R.id.pbRecon).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshRaiseRecon).isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        requireView().findViewById<CardView>(R.id.cvRecon).visibility = View.VISIBLE
                        reconPopupData = it.data as? ReconPopupData
                        // The sign of finalAmount picks the title, while the amount shown comes
                        // from fullAmount without its sign; a finalAmount of -1500 gives the
                        // payable-by title and a fullAmount of -1500 is shown as "₹ 1500.0" or "₹
                        // 1500", depending on its numeric type.
                        reconPopupData?.finalAmount?.let { amount ->
                            if (amount > 0) {
                                requireView().findViewById<TextView>(R.id.tvTitlePayable).text = getString(R.string.payable_to_cyvirel)
                            } else if (amount <= 0) {
                                requireView().findViewById<TextView>(R.id.tvTitlePayable).text = getString(R.string.payable_by_cyvirel)
                            }
                        }
                        reconPopupData?.fullAmount?.let { amount ->
                            requireView().findViewById<TextView>(R.id.firstCardFinal).text = "₹ " + abs(amount)
                        }
                        reconPopupData?.let {
                            // The request label is overwritten and shown only for a non-empty
                            // text; otherwise it keeps whatever text and visibility it had.
                            it.raise_recon_req_from_wf?.let { req ->
                                if (req.isNotEmpty()) {
                                    requireView().findViewById<AppCompatTextView>(R.id.tvRequest).text = req
                                    requireView().findViewById<AppCompatTextView>(R.id.tvRequest).visibility = View.VISIBLE
                                }
                            }
                            // Three label layouts: paid by garage, then paid by the other party,
                            // then unpaid. If both flags are true the garage case wins because it
                            // is tested first.
                            val paidByGarage = it.paid_by_garage
                            val paidByCyvirel = it.paid_by_cyvirel
                            if (paidByGarage) {
                                requireView().findViewById<TextView>(R.id.textView69).text = currentMonth + " " + getString(R.string.payment_done)
                                requireView().findViewById<TextView>(R.id.tvOpeningBalanceRootTitle).text = currentMonth + " " + getString(R.string.opening_balance)
                                requireView().findViewById<TextView>(R.id.tvFinalRetailRecon).text = it.paid_by_garage_amount.toString()
                                requireView().findViewById<TextView>(R.id.tvOpeningBalance).text = it.openingBalance.toString()
                            } else if (paidByCyvirel) {
                                requireView().findViewById<TextView>(R.id.textView69).text = getString(R.string.total_recieved) + " (" + it.total_amount_received_percentage + "%)"
                                requireView().findViewById<TextView>(R.id.tvOpeningBalanceRootTitle).text = getString(R.string.text_added_in_wallet) + " (" + it.amount_added_in_next_month_wallet_percentage + "%) (" + nextMonth + ")"
                                requireView().findViewById<TextView>(R.id.tvFinalRetailRecon).text = it.total_amount_received.toString()
                                requireView().findViewById<TextView>(R.id.tvOpeningBalance).text = it.amount_added_in_next_month_wallet.toString()
                            } else {
                                requireView().findViewById<TextView>(R.id.textView69).text = currentMonth + " " + getString(R.string.final_retail_recon)
                                requireView().findViewById<TextView>(R.id.tvOpeningBalanceRootTitle).text = currentMonth + " " + getString(R.string.opening_balance)
                                requireView().findViewById<TextView>(R.id.tvFinalRetailRecon).text = it.final_recon_amount_with_ins.toString()
                                requireView().findViewById<TextView>(R.id.tvOpeningBalance).text = it.openingBalance.toString()
                            }
                        }
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })

        // Retail follow-up response: it replaces reconPopupData, so a raise dialog opened
        // afterwards gets the summary data, and writes five of its fields straight into the card.
        roasterManagementViewModel.paymentSummary.observe(this, EventObserver<ResultState> {
            requireView().findViewById<ProgressBar>(R.id.pbRecon).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshRaiseRecon).isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        reconPopupData = it.data as? ReconPopupData
                        requireView().findViewById<TextView>(R.id.tvPaymentMadeGo2).text = reconPopupData?.paid_amount
                        requireView().findViewById<TextView>(R.id.tvUTRNum2).text = reconPopupData?.utr_no
                        requireView().findViewById<TextView>(R.id.tvDateOfTransaction2).text = reconPopupData?.created_at
                        requireView().findViewById<TextView>(R.id.tvPendingAmount2).text = reconPopupData?.outstanding_balance
                        requireView().findViewById<TextView>(R.id.tvRemarks).text = reconPopupData?.remark
                    }
                }
                is ResultState.Failure -> {
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                    if (it.errorMessage.isNotEmpty()) {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        })
    }

    /**
     * Only a ResponseBody is written; any other payload is ignored without a message. For name
     * "Transaction" the file is filesDir/Transaction/Transaction.xlsx, and an existing copy is
     * deleted first so each download replaces the last.
     */
    private fun saveXlsData(it: Any, name: String) {
        if (it is ResponseBody) {
            val excelFileName = name
            val folder: File = File(requireContext().filesDir, "$excelFileName")

            if (!folder.exists()) {
                folder.mkdirs()
            }

            val filePath = "${folder}/$excelFileName"
            val file = File("$filePath.xlsx")
            if (file.exists()) {
                file.delete()
            }
            writeDataOnFIle(it, it.byteStream(), FileOutputStream(file))
            openExcelFile(file)
        }
    }

    /**
     * Retail payment summary for the selected retailer and month; the answer arrives on
     * paymentSummary.
     */
    private fun getRetailPaymentSummary() {
        val updatedMonth = getUpdatedMonth()
        val hashMap = HashMap<String, String>()
        hashMap["retailer_id"] = garageRetailerId.toString()
        hashMap["month"] = updatedMonth.toString()
        hashMap["year"] = year.toString()
        roasterManagementViewModel.getPaymentSummary(hashMap)
    }

    /**
     * Shows the retail card and hides the garage card. The figures are written both into the
     * detail rows and into the summary rows shared with garage mode.
     */
    private fun setRetailData(result: ReconDataModel) {
        requireView().findViewById<CardView>(R.id.cvRetail).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.cvRecon).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvSaleTrans).text = result.salesTransactionCount.toString()
        requireView().findViewById<TextView>(R.id.tvAmountOfSpares).text = result.amount_of_spares_sold.toString()
        requireView().findViewById<TextView>(R.id.tvReturnedTransaction).text = result.returnedTransactionCount.toString()
        requireView().findViewById<TextView>(R.id.tvAmountOfSparesReturn).text = result.amount_of_spares_returned.toString()
        requireView().findViewById<TextView>(R.id.tvReconciliation).text = result.reconAmount.toString()
        requireView().findViewById<TextView>(R.id.tvOpeningBRetail).text = result.opening_balance_amount.toString()
        requireView().findViewById<TextView>(R.id.tvCreditGiven).text = result.credit_given_in_advance.toString()
        requireView().findViewById<TextView>(R.id.tvNetPayable).text = result.net_payable_by_gom.toString()

        requireView().findViewById<TextView>(R.id.tvCreditGivenRootTitle).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvCreditGivenRoot).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textView69).text = getString(R.string.reconciliation_amount_no_space)
        requireView().findViewById<TextView>(R.id.tvCreditGivenRootTitle).text = getString(R.string.credit_given)
        requireView().findViewById<TextView>(R.id.tvFinalRetailRecon).text = result.reconAmount.toString()
        requireView().findViewById<TextView>(R.id.tvOpeningBalance).text = result.opening_balance_amount.toString()
        requireView().findViewById<TextView>(R.id.tvCreditGivenRoot).text = result.credit_given_in_advance.toString()
        // firstCardFinal holds the net payable, and this text is what the raise dialog gets as
        // "amount" and what a retail submit sends as requested_amount.
        requireView().findViewById<TextView>(R.id.firstCardFinal).text = result.net_payable_by_gom.toString()
        // Once a request has been raised for this month the raise button is disabled and dimmed to
        // half opacity; otherwise it is re-enabled, so switching months restores it.
        if (result.request_raised) {
            requireView().findViewById<AppCompatTextView>(R.id.tvRaiseRequest).isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.tvRaiseRequest).isClickable = false
            requireView().findViewById<AppCompatTextView>(R.id.tvRaiseRequest).alpha = 0.5f
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvRaiseRequest).isEnabled = true
            requireView().findViewById<AppCompatTextView>(R.id.tvRaiseRequest).isClickable = true
            requireView().findViewById<AppCompatTextView>(R.id.tvRaiseRequest).alpha = 1f
        }

    }

    @SuppressLint("SetTextI18n")
    private fun setData(result: ReconDataModel?) {
        requireView().findViewById<CardView>(R.id.cvRetail).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.cvRecon).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tvRetailGMV).text = result?.retailGmv.toString()
        requireView().findViewById<TextView>(R.id.tvTotalDisc).text = result?.totalDiscountGiven.toString()
        requireView().findViewById<TextView>(R.id.tvPaidByCustomer).text = result?.paidByCustomer.toString()
        requireView().findViewById<TextView>(R.id.tvLowRating).text = result?.lowRatingPenalty.toString()
        requireView().findViewById<TextView>(R.id.tvTShirt).text = result?.tShirtPenalty.toString()
        requireView().findViewById<TextView>(R.id.tvDiscountBearedGarage).text = result?.discountBbGarage.toString()
        requireView().findViewById<TextView>(R.id.tvMilesGarage).text = result?.milesDiscountBBGarage.toString()
        requireView().findViewById<TextView>(R.id.tvMilesCyviRel).text = result?.milesDiscountBBCyviRel.toString()
        requireView().findViewById<TextView>(R.id.tvDiscountBeared).text = result?.discountBbGom.toString()
        requireView().findViewById<TextView>(R.id.tvFreeSosAmount).text = result?.freeSos.toString()
        requireView().findViewById<TextView>(R.id.tvGarageShare).text = result?.garageShare.toString()
        requireView().findViewById<TextView>(R.id.tvRefund).text = result?.ordersRefundedAmount.toString()
        requireView().findViewById<TextView>(R.id.tvGoMechShare).text = result?.gomShare.toString()
        requireView().findViewById<TextView>(R.id.tvGoMRetailCommision).text = result?.retailCommEarning.toString()
        requireView().findViewById<TextView>(R.id.tvRetailRecon).text = result?.reconAmount.toString()
        requireView().findViewById<TextView>(R.id.tvMobilAmnt).text = result?.mobilAmount.toString()
        requireView().findViewById<TextView>(R.id.tvMobilReturnAmnt).text = result?.mobilReturnAmount.toString()
        requireView().findViewById<TextView>(R.id.tvSpareRetailer).text = result?.retail_spares_amt_purchased.toString()
        requireView().findViewById<TextView>(R.id.tvSpareIns).text = result?.ins_spares_amt_purchased.toString()
        requireView().findViewById<TextView>(R.id.tvReceivedGarage).text = result?.collectedByWorkshop.toString()
        requireView().findViewById<TextView>(R.id.tvReceivedGomech).text = result?.collectedByGom.toString()
        requireView().findViewById<TextView>(R.id.tvInventory).text = result?.inventoryGiven.toString()
        requireView().findViewById<TextView>(R.id.tvDeliveryDelay).text = result?.deliveryDelayPenalty.toString()
        requireView().findViewById<TextView>(R.id.tvPickupDelay).text = result?.pickupDelayPenalty.toString()
        requireView().findViewById<TextView>(R.id.tvRatingReward).text = result?.awesomeRatingReward.toString()
        requireView().findViewById<TextView>(R.id.tvDropPenalty).text = result?.dropOtpPenalty.toString()
        requireView().findViewById<TextView>(R.id.tvDropOtpReward).text = result?.dropOTPReward.toString()
        requireView().findViewById<TextView>(R.id.tvTotalPenalty).text = result?.totalPenalty.toString()
        requireView().findViewById<TextView>(R.id.tvTotalReward).text = result?.totalReward.toString()
        // Total purchase is the sum of three values, each counted as zero when missing: 1000.0
        // spares, 250.0 lubricant and 50 inventory show as "1300.0".
        requireView().findViewById<TextView>(R.id.tvTotalPurchase).text = ((result?.sparesAmtPurchased ?: 0.0) + (result?.mobilAmount
            ?: 0.0) + (result?.inventoryGiven ?: 0)).toString()

        requireView().findViewById<TextView>(R.id.tvFinalRecon2).text = result?.finalReconAmount.toString()
        requireView().findViewById<TextView>(R.id.tvCreditLimit2).text = result?.creditLimit.toString()
        requireView().findViewById<TextView>(R.id.tvFinalReconText).text = result?.lastMonthRecon.toString()
        requireView().findViewById<TextView>(R.id.tvRazorrPayGoM).text = result?.razorpayFeesBbByGom.toString()
        requireView().findViewById<TextView>(R.id.tvRazorPayGarage).text = result?.razorpayFeesBbByGarage.toString()
        requireView().findViewById<TextView>(R.id.tvSparedReturned).text = result?.sparesReturnAmount.toString()
        requireView().findViewById<TextView>(R.id.tvEscPenality).text = result?.escalation_penalty.toString()
        requireView().findViewById<TextView>(R.id.tvSubFinalRecon).text = result?.retail_app_by_fin_orders.toString()
        requireView().findViewById<TextView>(R.id.tvTotalOrders).text = result?.finalReconAmount.toString()

        requireView().findViewById<TextView>(R.id.tvGMVGarageCode).text = result?.insGmvGarageCode.toString()
        requireView().findViewById<TextView>(R.id.tvDicountBorneByGarage).text = result?.ins_discount_bb_garage.toString()
        requireView().findViewById<TextView>(R.id.tvDicountBorneByGoMech).text = result?.ins_discount_bb_gom.toString()
        requireView().findViewById<TextView>(R.id.tvCommisionGoMechCode).text = result?.insTotalCommGomCode.toString()
        requireView().findViewById<TextView>(R.id.tvCommisionGarageCode).text = result?.insTotalCommGarageCode.toString()
        requireView().findViewById<TextView>(R.id.tvTotalEarning).text = result?.ins_total_earning.toString()
        requireView().findViewById<TextView>(R.id.tvCollectionbyCyviRel).text = result?.ins_collected_by_gom.toString()
        requireView().findViewById<TextView>(R.id.tvCollectionbyGarage).text = result?.ins_collected_by_garage.toString()
        requireView().findViewById<TextView>(R.id.tvInsReconAmount).text = result?.insuranceReconAmount.toString()
        // This second write to tvFinalRecon2 replaces the final recon amount written above, so the
        // field shows the insurance recon amount.
        requireView().findViewById<TextView>(R.id.tvFinalRecon2).text = result?.insuranceReconAmount.toString()
        requireView().findViewById<TextView>(R.id.tvFinalInsRecon).text = result?.finalReconAmount.toString()
        requireView().findViewById<TextView>(R.id.tvFinalInsAmount).text = result?.finalReconAmountWithIns.toString()

        requireView().findViewById<TextView>(R.id.tvGmvCyviRelCode).text = result?.ins_app_by_fin_orders.toString()
        requireView().findViewById<TextView>(R.id.tvTotalIns).text = result?.insGmvGomCode.toString()

        result?.finalReconAmount?.let {
            this.finalReconAmount = it
        }
    }

    /**
     * Opens the saved spreadsheet in another app through a content URI from the provider
     * authority, granting read permission on that URI. Any failure, such as no app handling the
     * type or a file outside the provider's configured paths, is shown as a toast of the exception
     * message.
     */
    private fun openExcelFile(pdfFile: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val apkURI = FileProvider.getUriForFile(
                requireContext(),
                "cyvirel.executive.provider", pdfFile
            )
            intent.setDataAndType(apkURI, "application/vnd.ms-excel")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            activity?.runOnUiThread {
                CommonUtils.showToast(requireContext(), e.message.toString(), true)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        requireView().findViewById<ProgressBar>(R.id.pbRecon).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.cvRaiseRecon).visibility = View.GONE
        val model = garageList[position]
        garageRetailerId = model.id
        requireView().findViewById<TextView>(R.id.tvGarageTitle).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvGarageTitle).text = model.name
        getRaiseReconData()
    }

    /**
     * Swipe refresh reloads only when something is selected; with id 0 the spinner is simply
     * stopped.
     */
    override fun onRefresh() {
        garageRetailerId?.let {
            if (it > 0) {
                getRaiseReconData()
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshRaiseRecon).isRefreshing = false
            }
        }
    }

    /**
     * The map is typed Any because retail mode adds the boolean from_wf next to the strings.
     * Garage mode calls getRaiseReconData and retail mode getRetailReconData, both answering on
     * raiseReconLiveData.
     */
    private fun getRaiseReconData() {
        val updatedMonth = getUpdatedMonth()
        val hashMap = HashMap<String, Any>()
        if (isGarageOrRetail) {
            hashMap["garage_id"] = garageRetailerId.toString()
            hashMap["from_garage_app"] = "1"
            hashMap["month"] = updatedMonth.toString()
            hashMap["year"] = year.toString()
            roasterManagementViewModel.getRaiseReconData(hashMap)
        } else {
            hashMap["retailer_id"] = garageRetailerId.toString()
            hashMap["month"] = updatedMonth.toString()
            hashMap["year"] = year.toString()
            hashMap["from_wf"] = true
            roasterManagementViewModel.getRetailReconData(hashMap)
        }
    }

    /**
     * Dispatch is on the result code only, whatever the request code. Code 11 carries a "remark"
     * extra and submits a request; code 12 reloads the figures.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            11 -> {
                val remark = data?.getStringExtra("remark")
                showCircularProgressDialog(getString(R.string.text_please_wait))
                val updatedMonth = getUpdatedMonth()
                val hashMap = HashMap<String, String?>()
                hashMap["month"] = updatedMonth.toString()
                hashMap["year"] = year.toString()
                if (isGarageOrRetail) {
                    hashMap["garage_id"] = garageRetailerId.toString()
                    hashMap["remark"] = remark
                    // finalAmount is converted with toString even when absent, so a missing value
                    // is sent as "null"; the two optional keys below are only added when their
                    // values exist.
                    hashMap["final_amount"] = (reconPopupData?.finalAmount ?: null).toString()
                    reconPopupData?.final_recon_amount_with_ins?.let {
                        hashMap["final_recon_amount_with_ins"] = (it).toString()
                    }
                    reconPopupData?.let {
                        hashMap["opening_balance"] = it.openingBalance.toString()
                    }
                    roasterManagementViewModel.sendReq(hashMap)
                } else {
                    // Retail submit sends the amount text shown in the summary card rather than a
                    // number from reconPopupData.
                    hashMap["retailer_id"] = garageRetailerId.toString()
                    hashMap["requested_amount"] = requireView().findViewById<TextView>(R.id.firstCardFinal).text.toString()
                    hashMap["remark"] = remark
                    roasterManagementViewModel.makePaymentReq(hashMap)
                }
            }
            12 -> {
                onRefresh()
            }
        }
    }

    /**
     * Garage recon payment for the selected garage and month; the answer arrives on
     * reconPaymentLiveData.
     */
    private fun getReconPayment() {
        val updatedMonth = getUpdatedMonth()
        val hashMap = HashMap<String, String>()
        hashMap["garage_id"] = garageRetailerId.toString()
        hashMap["month"] = updatedMonth.toString()
        hashMap["year"] = year.toString()
        roasterManagementViewModel.getReconPayment(hashMap)
    }

    // A month value of 0 is sent as 12
    private fun getUpdatedMonth(): Int {
        var updatedMonth = month
        // In January setMonthAndYear leaves month at 0 with year already moved back, so 0 here
        // means December of that year; any other value is sent unchanged.
        if (month == 0) {
            updatedMonth = 12
        }
        return updatedMonth
    }

    @SuppressLint("SetTextI18n")
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        this.month = month
        this.year = year
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar[Calendar.MONTH] = month - 1

        val myFormat = "MMMM-yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)
        requireView().findViewById<AppCompatTextView>(R.id.tvChooseDate).text = sdf.format(calendar.time)
        // Figures are reloaded for the new month only when a garage or retailer is selected;
        // otherwise only the label changes.
        if ((garageRetailerId ?: 0) > 0) {
            requireView().findViewById<ProgressBar>(R.id.pbRecon).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.cvRaiseRecon).visibility = View.GONE
            getRaiseReconData()
        }
    }

    /**
     * Layout that holds every view looked up with requireView in this fragment.
     */
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_recon_management
    }

}
