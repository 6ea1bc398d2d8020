/*
 * Shows a month's escalated orders, for retail or insurance, either for a garage picked from a
 * name search or for the logged-in user's own id. Each order can be closed, given a remark, have
 * its take rate edited in a dialog, or have its bill downloaded as a PDF. Every fetch goes through
 * getEscalateData, which builds a request from the month, year, tab flag and garage id fields and
 * passes it to the shared view model. The list observer then refills escalationInvoiceList and
 * notifies its adapter. Those fields persist between fetches, so a refresh, tab switch or
 * completed action keeps the last choices.
 */
package cyvirel.executive.fragments.escalationinvoice

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.raiserecon.GarageListAdapter
import cyvirel.executive.fragments.views.roastermanagement.RoasterManagementViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_escalaion_invoice.*
import kotlinx.android.synthetic.main.save_remarks.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Acts as click listener for its own views, as item listener for both the garage and order
 * adapters, and as the swipe-refresh listener.
 */
class EscalationInvoice : BaseFragment(), RecyclerItemClickListener, SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener {

    companion object {
        /**
         * Sent as order_type: RETAIL while isRetailOrInsurance is true, INSURANCE otherwise.
         */
        const val INSURANCE = "insurance"
        const val RETAIL = "retail"
    }

    /**
     * Garage search results; garageListAdapter is built on this list, and the search observer
     * clears and refills it in place before notifying the adapter.
     */
    lateinit var garageList: ArrayList<GarageDetails>
    /**
     * Orders shown in rvEscalation; positions reported by the order adapter's clicks index into
     * this list.
     */
    private lateinit var escalationInvoiceList: ArrayList<Order>
    private lateinit var garageListAdapter: GarageListAdapter
    private lateinit var escalationListAdapter: EscalationListAdapter
    var orderId = ""

    /**
     * Holds the fetched month as a 1-based number, with 0 standing for December (see
     * getUpdatedMonth); year is the matching calendar year.
     */
    private var month = 0
    private var year = 0
    /**
     * Stays 0 until a garage suggestion is tapped, and while it is 0, fetches filter by userID
     * under cr_id; once set, it is reused by every later fetch.
     */
    private var garageRetailerId: Long? = 0
    /**
     * The stored "id" preference as a string, sent as cr_id.
     */
    private var userID = ""

    private var isRetailOrInsurance = true

    /**
     * Pending delayed search; cancelled on every text change.
     */
    private var searchJob: Job? = null
    /**
     * Koin's sharedViewModel scopes this to the activity, so its LiveData is shared with other
     * fragments of the same activity.
     */
    internal val roasterManagementViewModel: RoasterManagementViewModel by sharedViewModel()

    override fun getFragmentLayout() = R.layout.fragment_escalaion_invoice

    /**
     * Lists and adapters are created first, because the recycler setup attaches the adapters and
     * the observers refill these lists. userID, month and year must be set before the first
     * getEscalateData call, which sends them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        garageList = ArrayList()
        escalationInvoiceList = ArrayList()
        garageListAdapter = GarageListAdapter(garageList, this@EscalationInvoice)
        escalationListAdapter = EscalationListAdapter(escalationInvoiceList, this@EscalationInvoice)
        userID = roasterManagementViewModel.sharedPreference.getLong(requireContext(), "id").toString()

        setRecyclerObserver()
        setonClickListener()
        setMonthAndYear()
        setSearchObserver()
        getEscalateData()
    }

    private fun setonClickListener() {
        toolbar.setNavigationOnClickListener(this@EscalationInvoice)
        tvChooseDate.setOnClickListener(this@EscalationInvoice)
        ivCancel.setOnClickListener(this@EscalationInvoice)
        escSwipeRefresh.setOnRefreshListener(this)
        tvRetailEscTitle.setOnClickListener(this)
        tvInsurance.setOnClickListener(this)
        // This lambda replaces the fragment as navigation listener, so the back arrow pops the
        // back stack.
        toolbar.setNavigationOnClickListener {
            this@EscalationInvoice.popBackStack()
        }
    }

    private fun setSearchObserver() {
        // Hides the small search spinner, then replaces the suggestions with the result; the
        // suggestion card is shown only when at least one garage came back.
        roasterManagementViewModel.searchGarageName.observe(this@EscalationInvoice, EventObserver{
            smallPbRecon.visibility = View.GONE

            when(it){
                is ResultState.Success->{
                    (it.data as? List<GarageDetails>)?.let {list ->
                        garageList.clear()
                        garageList.addAll(list)
                        if(garageList.isNotEmpty()){
                            cvRaiseRecon.visibility = View.VISIBLE
                        } else {
                            cvRaiseRecon.visibility = View.GONE
                        }
                        garageListAdapter.notifyDataSetChanged()
                    }
                }
                is ResultState.Failure->{
                    // Error code 105 opens the session dialog; any non-empty message is also
                    // toasted, and the other observers handle failures the same way.
                    if(it.errorCode == 105) showSessionDialog()
                    if(it.errorMessage.isNotEmpty()) CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                }
            }
        })

        roasterManagementViewModel.escalatedList.observe(this@EscalationInvoice, EventObserver {
            // Clears both the progress bar and the pull-to-refresh spinner, whichever one started
            // this fetch.
            pbRecon.visibility = View.GONE
            escSwipeRefresh.isRefreshing = false

            when(it){
                is ResultState.Success->{
                    // A null payload counts as no orders: the list is emptied and a toast says so.
                    if(it.data==null){
                        escalationInvoiceList.clear()
                        escalationListAdapter.notifyDataSetChanged()
                        if(escalationInvoiceList.isEmpty()){
                            CommonUtils.showToast(activity, "No Escalated orders")
                        }
                    }
                    else {
                        // A failed cast or missing orders leave the list empty rather than showing
                        // the previous fetch's orders.
                        val escalationInvoModel = it.data as? EscalationInvoModel
                        escalationInvoiceList.clear()
                        escalationInvoModel?.orders?.let { orders ->
                            escalationInvoiceList.addAll(orders)
                        }
                        escalationListAdapter.notifyDataSetChanged()
                    }
                }

                is ResultState.Failure->{
                    if(it.errorCode == 105) showSessionDialog()
                    if(it.errorMessage.isNotEmpty()) CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                }
            }
        })

        // Result of closing a bill; on success the server message is shown and the list is fetched
        // again so the order's new state appears.
        roasterManagementViewModel.closeBill().observe(this@EscalationInvoice, EventObserver {
            pbRecon.visibility = View.GONE

            when(it){
                is ResultState.Success->{
                    val response = (it.data as? ServerResponse<*>)

                    response?.let {serverResponse ->
                        CommonUtils.showToast(activity, serverResponse.message)
                        getEscalateData()
                    }
                }

                is ResultState.Failure->{
                    if(it.errorCode == 105) showSessionDialog()
                    if(it.errorMessage.isNotEmpty()) CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                }
            }
        })

        // Result of saving a remark; as with closing, success shows the message and refetches the
        // list.
        roasterManagementViewModel.addRemarks().observe(this@EscalationInvoice, EventObserver {
            pbRecon.visibility = View.GONE
            when(it){
                is ResultState.Success-> {
                    (it.data as? ServerResponse<*>)?.let {serverResponse ->
                        CommonUtils.showToast(activity, serverResponse.message)
                        getEscalateData()
                    }
                }

                is ResultState.Failure-> {
                    if(it.errorCode == 105) showSessionDialog()
                    if(it.errorMessage.isNotEmpty()) CommonUtils.showToast(
                        activity,
                        it.errorMessage
                    )
                }
            }
        })

        searchBar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(searchString: Editable?) {
                // Each keystroke cancels the previous job, which is still waiting in its delay.
                // For example, typing "abc" quickly starts three jobs, but only the one for "abc"
                // survives to search, three seconds after the last key.
                searchJob?.cancel()
                searchJob = lifecycle.coroutineScope.launch {
                    searchString?.let {
                        // Empty text clears the suggestions and hides the card and the clear icon
                        // without searching.
                        if(it.toString().isEmpty()){
                            ivCancel.visibility = View.GONE
                            garageList.clear()
                            cvRaiseRecon.visibility = View.GONE
                        } else {
                            smallPbRecon.visibility = View.VISIBLE
                            ivCancel.visibility = View.VISIBLE
                            // Debounce typing before searching garages by name
                            delay(3000)
                            roasterManagementViewModel.getFilterByNameGarage(it.toString())
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun setRecyclerObserver() {
        rvRecon.layoutManager = LinearLayoutManager(activity)
        rvRecon.adapter = garageListAdapter

        rvEscalation.layoutManager = LinearLayoutManager(activity)
        rvEscalation.adapter = escalationListAdapter
    }

    /**
     * Starts on the previous month. For example, in March Calendar.MONTH is 2, which read as a
     * 1-based month is February, and the label shows February. In January it is 0, which
     * getUpdatedMonth turns into 12.
     */
    private fun setMonthAndYear(){
        month = Calendar.getInstance().get(Calendar.MONTH)
        val cal: Calendar = Calendar.getInstance()
        // Calendar is lenient by default, so in January month - 1 is -1 and rolls back to December
        // of the prior year; year is read after this, so it matches.
        cal.set(Calendar.MONTH, month - 1)

        val monthYearFormat: SimpleDateFormat = SimpleDateFormat("MMMM-yyyy", Locale.getDefault())
        tvChooseDate.text = monthYearFormat.format(cal.time)
        year = cal.get(Calendar.YEAR)
    }

    override fun onClick(v: View) {
        when (v.id) {
            tvChooseDate.id -> {
                val c = Calendar.getInstance()
                val year = c.get(Calendar.YEAR)
                // Opens the picker on the previous month. These locals shadow the fields, which is
                // why the listener assigns through this@EscalationInvoice.
                val month = c.get(Calendar.MONTH) - 1
                val day = c.get(Calendar.DAY_OF_MONTH)

                val datePickerDialog = DatePickerDialog(
                    requireContext(),
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        tvChooseDate?.let {
                            // monthOfYear is 0-based, so picking March (2) stores 3.
                            this@EscalationInvoice.month = monthOfYear + 1
                            this@EscalationInvoice.year = year
                            val cal: Calendar = Calendar.getInstance()
                            cal.set(Calendar.YEAR, year)
                            cal.set(Calendar.MONTH, monthOfYear)

                            val monthYearFormat: SimpleDateFormat =
                                SimpleDateFormat("MMMM-yyyy", Locale.ENGLISH)
                            it.text = monthYearFormat.format(cal.time)

                            // The list is fetched again for the picked month: the picked
                            // garage's orders, or with none picked the CR's own.
                            pbRecon.visibility = View.VISIBLE
                            getEscalateData()
                        }
                    },
                    year,
                    month,
                    day
                )

                // Dates after today cannot be picked.
                datePickerDialog.datePicker.maxDate = Date().time
                datePickerDialog.show()
            }

            ivCancel.id -> {
                // Clearing the text fires the watcher, which empties the suggestions and hides the
                // clear icon.
                searchBar.setText("")
                cvRaiseRecon.visibility = View.GONE
            }

            tvRetailEscTitle.id -> {
                // Selecting a tab sets the flag before fetching, so the request carries the new
                // order_type.
                isRetailOrInsurance = true
                viewRetailEscLine.visibility = View.VISIBLE
                viewInsEscLine.visibility = View.GONE
                tvRetailEscTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                tvInsurance.setTextColor(ContextCompat.getColor(requireContext(), R.color.blacktextA4))
                getEscalateData()
            }

            tvInsurance.id -> {
                isRetailOrInsurance = false
                getEscalateData()
                viewRetailEscLine.visibility = View.GONE
                viewInsEscLine.visibility = View.VISIBLE
                tvInsurance.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                tvRetailEscTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.blacktextA4))
            }
        }
    }

    /**
     * Both adapters report here, so position indexes escalationInvoiceList for order buttons and
     * garageList for a garage name. Branches are chosen by comparing the clicked view's id with
     * ids looked up in this fragment's view hierarchy.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, itemPojo: Any?) {
        when (view?.id) {
            getView()?.findViewById<Switch>(R.id.switch1)?.id -> {
                pbRecon.visibility = View.VISIBLE
                // Only the order id is sent; the closeBill observer toasts the result and
                // refetches.
                roasterManagementViewModel.closeBill(escalationInvoiceList[position].orderId)
            }

            getView()?.findViewById<Button>(R.id.btnEditTakeRate)?.id -> {
                val bundle = Bundle()
                bundle.putString("order_id", escalationInvoiceList[position].orderId)
                val fragment: AppCompatDialogFragment? =
                    FragmentFactory.fragmentCustomDialog("ESCALATION_INVOICE", bundle)
                fragment?.let {
                    // Request code 1 with this fragment as target lets the dialog reach this
                    // fragment.
                    it.setTargetFragment(this, 1)
                    it.show(parentFragmentManager, it.javaClass.name)
                }
            }

            getView()?.findViewById<Button>(R.id.btnDownloadBill)?.id -> {
                downloadBill(escalationInvoiceList[position])
            }

            getView()?.findViewById<TextView>(R.id.tvAddRemarks)?.id -> {
                val layoutInflater = LayoutInflater.from(requireContext())
                val v = layoutInflater.inflate(R.layout.save_remarks, null)
                val alert = AlertDialog.Builder(
                    requireContext(),
                    R.style.DialogTheme
                ).setView(v).show()
                // The shared save_remarks layout gets its texts set here for a remark.
                v.tvReason.text = getString(R.string.remark)
                v.tvSave.text = getString(R.string.save)
                v.etRemarks.hint = getString(R.string.enter_remark)

                v.tvSave.setOnClickListener {
                    // An empty remark shows a toast and leaves the dialog open; the dialog closes
                    // only once a request is sent.
                    if(v.etRemarks.text.isEmpty()){
                        CommonUtils.showToast(
                            requireContext(),
                            getString(R.string.please_add_remarks)
                        )
                    } else {
                        pbRecon.visibility = View.VISIBLE
                        val requestBody = HashMap<String, String>()
                        // The remark is tied to the tapped order's id.
                        requestBody["order_id"] = escalationInvoiceList[position].orderId
                        requestBody["cr_remark"] = v.etRemarks.text.toString()

                        roasterManagementViewModel.addRemarks(requestBody)
                        alert.dismiss()
                    }
                }

                v.tvCancel.setOnClickListener {
                    alert.dismiss()
                }
            }

            getView()?.findViewById<TextView>(R.id.tvGarageName)?.id -> {
                // The picked garage's id replaces the user filter, and the fetch also hides the
                // suggestion card.
                garageRetailerId = garageList[position].id
                getEscalateData()
            }
        }
    }

    /**
     * Requests the order's bill as a PDF (is_pdf 1, estimate_flag 0) and, on success, saves it
     * under filesDir/bills and opens it.
     */
    private fun downloadBill(order : Order){
        val requestObject = HashMap<String, Any>()
        requestObject["order_id"] = order.orderId
        requestObject["estimate_flag"] = 0
        requestObject["is_pdf"] = 1
        // The observer is registered before the request is sent, so the response is caught.
        roasterManagementViewModel.downloadBillStatus().observe(this, EventObserver {
            pbRecon.visibility = View.GONE

            when(it){
                is ResultState.Success->{
                    val responseBody = it.data as? ResponseBody

                    responseBody?.let { response ->
                        val folder = File(context?.filesDir, "bills")
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        // The name is built from city, city and region. An existing file with that
                        // name is deleted first, so any order from the same city and region writes
                        // to the same file.
                        val pdfFile = File(folder, "Bill_" + order.city + "_" + order.city + "_" + order.region + ".pdf")
                        if (pdfFile.exists())
                            pdfFile.delete()

                        writeDataOnFIle(response, response.byteStream(), FileOutputStream(pdfFile))
                        openPdf(pdfFile)
                    } ?: CommonUtils.showToast(activity, "Sorry, some error occurred!")
                }

                is ResultState.Failure-> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        pbRecon.visibility = View.VISIBLE
        roasterManagementViewModel.downloadBill(requestObject)
    }

    /**
     * Hides the garage suggestions, shows progress and asks the view model for escalated orders;
     * the escalatedList observer handles the reply.
     */
    private fun getEscalateData(){
        cvRaiseRecon.visibility = View.GONE
        pbRecon.visibility = View.VISIBLE

        val request = HashMap<String, String>()
        // While garageRetailerId is 0 the request carries cr_id; any other value is sent as
        // garage_id.
        if(garageRetailerId == null || garageRetailerId != 0L) {
            request["garage_id"] = garageRetailerId.toString()
        } else {
            request["cr_id"] = userID
        }

        if(isRetailOrInsurance){
            request["order_type"] = RETAIL
        } else {
            request["order_type"] = INSURANCE
        }

        // For example, month 0 with year 2023 is sent as month "12", year "2023".
        request["month"] = getUpdatedMonth().toString()
        request["year"] = year.toString()

        roasterManagementViewModel.getEscalationListData(request)
    }

    /**
     * A pull to refresh reruns the last fetch with the current filters, and the list observer
     * stops the spinner.
     */
    override fun onRefresh() {
        getEscalateData()
    }

    /**
     * Maps the 0 left by setMonthAndYear in January to 12; values 1 to 12 pass through.
     */
    private fun getUpdatedMonth() = if(month == 0) 12 else month

}
