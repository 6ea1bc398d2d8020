/*
 * Shows a date-range filter dialog whose result is sent over EventBus as a CustomFilter, after
 * which the dialog closes. Start and end dates arrive through arguments and fill the two date
 * fields. Each onResume resets the lists, registers the observer, builds the views and then wires
 * the listeners. The date pickers write startDate and endDate; Apply checks them and Clear posts
 * empty values. For cluster-level users, the CR list comes from the shared FilterViewModel's live
 * data and refreshes the adapter.
 */
package cyvirel.executive.fragments.views.filter

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.filter.FilterListAdapter
import cyvirel.executive.fragments.viewmodel.FilterViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.CustomFilter
import cyvirel.executive.models.home.response.ClusterCR
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.DateUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_filter.*
import kotlinx.android.synthetic.main.fragment_filter.view.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FilterFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments of that activity
     * get the same instance.
     */
    private val filterViewModel: FilterViewModel by sharedViewModel()
    private var clusterCrIdsList: List<String>?=null
    /**
     * Must be assigned before initializeViews reads it; onResume does this before any later step
     * runs.
     */
    private lateinit var clusterCRList: List<ClusterCR>
    private var crFilterListAdapter: FilterListAdapter? = null

    /**
     * The date pickers set these to a formatted date plus a fixed time, and Apply posts them
     * unchanged.
     */
    var startDate: String? =""
    var endDate: String? =""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // getString can return null here, which is why both fields are nullable.
        if(arguments!=null){
            startDate=arguments!!.getString("startDate")
            endDate=arguments!!.getString("endDate")
        }
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Resetting these before setObserver lets an immediate live-data delivery replace them.
        // Otherwise initializeViews would hit an uninitialized lateinit.
        clusterCrIdsList = ArrayList()
        clusterCRList = ArrayList()
        setObserver()
        initializeViews()
        initializeEventListeners()
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_filter

    private fun setObserver() {
        // Empty emissions are ignored, so the list already shown stays in place.
        filterViewModel.clusterCrLiveData.observe(this, { it ->
            if (it.isNotEmpty()) {
                clusterCRList = it
                it.forEach {
                    clusterCrIdsList?.let { data ->
                        data + it.id.toString()
                    }
                }
                // A cached value can arrive before initializeViews creates the adapter. The call
                // is then skipped, but clusterCRList already holds the data, and the adapter is
                // built from it.
                crFilterListAdapter?.updateList(clusterCRList)
            }
        })
    }

    private fun showDatePicker(pickerName: String) {
        // Starts at the current moment, which gives both the dialog's initial date and its maximum
        // date.
        val myCalendar = Calendar.getInstance()
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                if (pickerName == START_DATE_PICKER) {
                    myCalendar.set(Calendar.YEAR, year)
                    myCalendar.set(Calendar.MONTH, monthOfYear)
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    // With the fixed times, picking the same day for both ends gives 00:00:01 to
                    // 23:59:59, which covers the whole day.
                    startDate = DateUtil.getDateFirstFormattedDate(myCalendar)+" 00:00:01"
                    requireView().fromDate.text =
                        startDate
                } else if (pickerName == END_DATE_PICKER) {
                    myCalendar.set(Calendar.YEAR, year)
                    myCalendar.set(Calendar.MONTH, monthOfYear)
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    endDate = DateUtil.getDateFirstFormattedDate(myCalendar)+" 23:59:59"
                    requireView().toDate.text =
                        endDate
                }
            }
        val dialog = DatePickerDialog(
            activity!!, dateSetListener,
            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
            myCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // Future dates cannot be picked
        dialog.datePicker.maxDate = myCalendar.timeInMillis
        dialog.show()
    }

    private fun initializeEventListeners() {
        requireView().fromDateImage.setOnClickListener {
            showDatePicker(START_DATE_PICKER)
        }
        requireView().toDateImage.setOnClickListener {
            showDatePicker(END_DATE_PICKER)
        }
        // The two filter types switch between the CR list panel and the date panel.
        requireView().filterTypeDate.setOnClickListener {
            requireView().crList.visibility = View.GONE
            requireView().dateFilter.visibility = View.VISIBLE
        }
        requireView().filterTypeCR.setOnClickListener {
            requireView().crList.visibility = View.VISIBLE
            requireView().dateFilter.visibility = View.GONE
        }
        // Apply acts only while filterTypeDate is visible; otherwise the click does nothing.
        requireView().applyFilter.setOnClickListener {
            if (requireView().filterTypeDate.visibility == View.VISIBLE) {
                applyDateFilter()
            }
        }
        // Clearing empties the fields and posts CustomFilter with empty strings, but it leaves
        // startDate and endDate as they were.
        requireView().clearFilter.setOnClickListener {
            requireView().fromDate.text = ""
            requireView().toDate.text = ""
            EventBus.getDefault().post(CustomFilter("", ""))
            dismiss()
        }
    }

    private fun applyDateFilter() {
        val fromDate = requireView().fromDate.text
        val toDate = requireView().toDate.text
        if (fromDate.isNotEmpty() && toDate.isNotEmpty()) {
            // This pattern must match the picker output plus its time suffix;
            // SimpleDateFormat.parse throws ParseException on text it cannot read.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val date1 = sdf.parse(requireView().fromDate.text.toString())
            val date2 = sdf.parse(requireView().toDate.text.toString())
            // after() is strict, so a start equal to the end is accepted.
            if (date1.after(date2)) {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.text_enter_end_date_after)
                )
                return
            }
            // Posts the stored fields rather than the parsed text; both come from the same picker
            // values.
            EventBus.getDefault().post(CustomFilter(startDate, endDate))
            dismiss()
        } else {
            // If both fields are empty, the start-date message is shown, because fromDate is
            // checked first.
            if (fromDate.isEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.enterStartDate))
            } else if (toDate.isEmpty()) {
                CommonUtils.showToast(activity, getString(R.string.enterEndDate))
            } else {
                CommonUtils.showToast(activity, getString(R.string.enterBothFields))
            }
        }
    }

    private fun initializeViews() {
        // Stretches the dialog to full width while the height follows its content.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        requireView().fromDate.text = startDate
        requireView().toDate.text = endDate
        val userType = filterViewModel.getStringSharedPreference("user_type")
        // Only cluster-level users get the CR filter
        if(userType.equals("Cluster CR", true) || userType.equals("Cluster GI", true)) {
            requireView().filterTypeCR.visibility = View.VISIBLE
            // The result arrives later through the observer set up in setObserver.
            filterViewModel.getClusterCr()
        }
        // Marks preselected ids for the adapter; because onResume has just reset clusterCrIdsList,
        // this map starts empty here.
        val crIdsMap = hashMapOf<String,Boolean>()
        clusterCrIdsList?.forEach { crIdsMap[it]=true }
        crFilterListAdapter = FilterListAdapter(clusterCRList,this,crIdsMap)
        crList.layoutManager = LinearLayoutManager(activity)
        crList.adapter = crFilterListAdapter
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        TODO("not implemented")
    }

    companion object {
        /**
         * These keys tell the shared date-set listener which field to update.
         */
        const val START_DATE_PICKER = "START_DATE_PICKER"
        const val END_DATE_PICKER = "END_DATE_PICKER"
    }
}
