/*
 * Shows a monthly incentive summary for the user id kept in shared preferences. When the view is
 * created, the fragment sets up its observer, list adapter, month label and click handlers, then
 * requests metrics for the current month and year. Picking a date in the dialog rewrites the month
 * and year strings and sends the request again. Each response hides the progress bar. A success
 * refills the shared graph list in place and updates the two rupee totals, while a failure shows a
 * toast. The call order in onFragmentViewHolderCreated matters: the list must exist before the
 * adapter gets it, and the month and year must be set before they are parsed.
 */
package cyvirel.executive.fragments.views.incentiveScreen

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class IncentiveScreenFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    private lateinit var incentiveScreenAdapter: IncentiveScreenAdapter
    /**
     * The adapter keeps this same instance, so updates clear and refill it rather than assigning a
     * new list.
     */
    private lateinit var incentiveModelList: ArrayList<Graph>
    /**
     * Holds the two-digit month from the "MM" pattern, e.g. "03" for March, which hitIncentiveApi
     * parses to 3. It stays empty until setDateAndMonth runs, and toInt fails on an empty string.
     */
    private var monthNumber = ""
    private var yearNumber = ""
    private var id = 0L
    private val incentiveMetricsViewModel: IncentiveMetricsViewModel by sharedViewModel()
    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder, savedInstance: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstance)
        // Must come before the adapter is built, because setObserver is what initializes
        // incentiveModelList.
        setObserver()
        incentiveScreenAdapter = IncentiveScreenAdapter(incentiveModelList, activity, this)
        requireView().findViewById<RecyclerView>(R.id.rvIncentive).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = incentiveScreenAdapter
        }
        setDateAndMonth()
        registerClickListener()
        // Sends the first request using the month and year that setDateAndMonth just stored.
        hitIncentiveApi()
    }

    private fun hitIncentiveApi() {
        requireView().findViewById<ProgressBar>(R.id.progressBar3).visibility = View.VISIBLE
        // The id is read again on every request, so the one from the date picker uses the current
        // stored value.
        id = incentiveMetricsViewModel.getLongSharedPrefrence("id")
        incentiveMetricsViewModel.getIncentiveMetricsData(
            id,
            monthNumber.toInt(),
            yearNumber.toInt()
        )
    }

    private fun registerClickListener() {
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvDate).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Matches the clicked view's id against the ids of the back arrow and the date label,
            // looked up anew on each click.
            requireView().findViewById<ImageView>(R.id.ivBack).id -> popBackStack()
            requireView().findViewById<AppCompatTextView>(R.id.tvDate).id -> {
                showIncentiveDatePicker()
            }
        }
    }

    private fun showIncentiveDatePicker() {
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        val currentMonth = calendar[Calendar.MONTH]
        val currentDay = calendar[Calendar.DAY_OF_MONTH]

        val datePickerDialog = DatePickerDialog(
            requireContext(),
            { _, selectedYear, selectedMonth, selectedDay ->
                requireView().findViewById<AppCompatTextView>(R.id.tvDate)?.let {
                    // The picker's month is zero-based like Calendar.MONTH, so choosing March
                    // gives 2, and formatting it with "MM" yields "03".
                    val selectedDate = Calendar.getInstance()
                    selectedDate.set(Calendar.YEAR, selectedYear)
                    selectedDate.set(Calendar.MONTH, selectedMonth)
                    selectedDate.set(Calendar.DAY_OF_MONTH, selectedDay)

                    val monthNameFormat = SimpleDateFormat(Constants.MONTH_NAME, Locale.getDefault())
                    val monthNameFormat1 = SimpleDateFormat(Constants.MONTH, Locale.getDefault())
                    val monthName = monthNameFormat.format(selectedDate.time)
                    // Only the month and year reach the request, so the chosen day has no effect
                    // on the result.
                    yearNumber = selectedYear.toString()
                    monthNumber = monthNameFormat1.format(selectedDate.time)
                    requireView().findViewById<AppCompatTextView>(R.id.tvDate).text =
                        "$monthName $yearNumber"
                    hitIncentiveApi()
                }
            },
            currentYear,
            currentMonth,
            currentDay
        )
        // The newest date the picker allows is the current moment, so no future month can be
        // chosen.
        datePickerDialog.datePicker.maxDate = calendar.timeInMillis
        datePickerDialog.show()
    }

    private fun setDateAndMonth() {
        val monthNameFormat = SimpleDateFormat(Constants.MONTH_NAME, Locale.getDefault())
        val monthNameFormat1 = SimpleDateFormat(Constants.MONTH, Locale.getDefault())
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        val currentDate = Date()
        val monthName = monthNameFormat.format(currentDate)
        yearNumber = currentYear.toString()
        monthNumber = monthNameFormat1.format(currentDate)
        requireView().findViewById<AppCompatTextView>(R.id.tvDate).text = "$monthName $yearNumber"
    }

    private fun setObserver() {
        incentiveModelList = arrayListOf()
        // The fragment is the lifecycle owner, and each result, success or failure, first hides
        // the progress bar.
        incentiveMetricsViewModel.getMetricsData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar3).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { it1 ->
                        val model = it1 as? IncentiveMetricsModel
                        // If the graph is null, the earlier list contents stay on screen, but the
                        // totals are still rewritten.
                        model?.graph?.let { it2 ->
                            incentiveModelList.clear()
                            incentiveModelList.addAll(it2)
                            incentiveScreenAdapter.notifyDataSetChanged()
                        }
                        requireView().findViewById<TextView>(R.id.tvIncentiveAmount).text =
                            "₹" + model?.header?.incentivesAmt
                        requireView().findViewById<TextView>(R.id.tvReceivedPaytm).text =
                            "₹" + model?.header?.paytmRcd
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    // Only error code 105 also opens the session dialog; every other failure just
                    // shows the toast.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
                else -> {

                }
            }
        })
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_incentive_screen
    override fun onRecyclerItemClicked(anyView: View?, position: Int, data: Any?) {}

    /**
     * Date patterns used with the device locale: "MM" gives the month number and "MMMM" the full
     * month name.
     */
    class Constants {
        companion object {
            val MONTH = "MM"
            val MONTH_NAME = "MMMM"
        }
    }
}
