/*
 * Lead filter dialog that pre-fills a from/to date range covering the last 30 days and opens a
 * date picker when either date is tapped. onViewCreated fills both text views and then registers
 * this fragment as their click listener. onClick sends each tap to CommonUtils.showDatePicker with
 * a tag for the field being edited, passing the text view and activity as weak references. The
 * listener given to setListener is kept in param.
 */
package cyvirel.executive.fragments.views.lead

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.interfaces.ApplyLeadFilter
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.DateUtil

import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Tags passed to showDatePicker to say which end of the range is being picked.
 */
const val START_DATE_PICKER = "START_DATE_PICKER"
const val END_DATE_PICKER = "END_DATE_PICKER"

class LeadFilterFragment : BaseFragment() {

    val params = Bundle()
    /**
     * Reading this before setListener has been called with a non-null value throws
     * UninitializedPropertyAccessException.
     */
    lateinit var param: ApplyLeadFilter

    /**
     * A null argument leaves any listener that is already set in place.
     */
    fun setListener(params: ApplyLeadFilter?) {
        if (params != null) {
            this.param = params
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.lead_filter_dialog
    }

    override fun onResume() {
        super.onResume()

        // The dialog and its window are both force-unwrapped, so onResume throws unless the
        // fragment is shown as a dialog.
        val dialog: Dialog = dialog!!
        // Make the dialog full width and wrap its height
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cal = Calendar.getInstance()
        val currentDate = cal.time
        // cal.time returns a new Date, so currentDate keeps the current moment after cal is moved
        // back 30 days.
        cal.add(Calendar.DATE, -30)
        val startDate = cal.time
        requireView().findViewById<AppCompatTextView>(R.id.tv_from_date).text = DateUtil.getUtcDateFromLocalDate("yyyy-MM-dd", startDate)
        requireView().findViewById<AppCompatTextView>(R.id.tv_to_date).text = DateUtil.getUtcDateFromLocalDate("yyyy-MM-dd", currentDate)
        setClickListener()
    }


    private fun setClickListener() {
        // Passing this requires the fragment to act as a View.OnClickListener, and taps on these
        // views arrive in onClick.
        requireView().findViewById<AppCompatTextView>(R.id.tv_from_date).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_to_date).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_from_date -> {
                // The tag tells the picker which of the two fields the chosen date belongs to.
                CommonUtils.showDatePicker(START_DATE_PICKER,
                        WeakReference<AppCompatTextView>(requireView().findViewById(R.id.tv_from_date)),
                        WeakReference<FragmentActivity>(activity))
            }

            R.id.tv_to_date -> {
                CommonUtils.showDatePicker(END_DATE_PICKER,
                        WeakReference<AppCompatTextView>(requireView().findViewById(R.id.tv_to_date)),
                        WeakReference<FragmentActivity>(activity))
            }
        }
    }

    private fun clearFilter() {
        // This empties both dates rather than restoring the 30-day default.
        requireView().findViewById<AppCompatTextView>(R.id.tv_from_date).text = ""
        requireView().findViewById<AppCompatTextView>(R.id.tv_to_date).text = ""
    }

}
