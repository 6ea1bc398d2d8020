/*
 * Full-screen filter dialog for the lead list. It is built with the current filter values,
 * pre-selects the matching controls, and on apply or clear hands the dates, status id and two
 * radio tags back to LeadListFragment.applyFilter before dismissing. Four header tabs switch which
 * panel is visible (groupLF, the state group, the GMV group and the lead-type group), with one
 * header highlighted at a time. onCreate must attach listeners before setData runs, because
 * pre-checking a status button is what moves statusId off its default. Apply first checks that the
 * date range is either complete and ordered or left empty.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

import cyvirel.executive.R
import cyvirel.executive.fragments.views.leadsection.leadlisting.LeadListFragment
import cyvirel.executive.utils.CommonUtils

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The nullable constructor values only seed the controls in setData. The values actually sent are
 * read back from the views when a button is pressed, so changing these properties after onCreate
 * has no effect on the result.
 */
class LeadListFilterDialog(
    context: Context,
    var key: Int?,
    private var finalStatusId: String?,
    var startDate: String?,
    var endDate: String?,
    var gmvValue: String?,
    var leadType: String?,
    private var applyLeadFilter: LeadListFragment
) : Dialog(context), View.OnClickListener {
    /**
     * Status id passed to the fragment. It starts at 800 and changes only through the two status
     * radio listeners, to 800 or 600.
     */
    private var statusId = 800
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lead_filter_dialog)
        // MATCH_PARENT in both dimensions makes the dialog cover the whole window.
        if (window != null) {
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        setCanceledOnTouchOutside(true)
        // Order matters: listeners are attached first so that setData's pre-check of a status
        // button runs its listener and updates statusId. For example, finalStatusId "600" checks
        // rBCTOLF, which sets statusId to 600.
        setClickListener()
        setData()
    }

    private fun setData() {
        findViewById<AppCompatTextView>(R.id.tv_from_date).text = startDate
        findViewById<AppCompatTextView>(R.id.tv_to_date).text = endDate
        // Pre-selects from string codes. gmvValue "1", "2" or "3" picks one of three GMV buttons,
        // leadType "1" or "3" picks rbHot or rbCold, and finalStatusId "800" or "600" picks a
        // status button. Any other value, null included, leaves that choice unchecked.
        if (gmvValue == "1")
            findViewById<RadioButton>(R.id.radioButton).isChecked = true
        else if (gmvValue == "2")
            findViewById<RadioButton>(R.id.radioButton2).isChecked = true
        else if (gmvValue == "3")
            findViewById<RadioButton>(R.id.radioButton3).isChecked = true

        if (leadType == "1")
            findViewById<RadioButton>(R.id.rbHot).isChecked = true
        else if (leadType == "3")
            findViewById<RadioButton>(R.id.rbCold).isChecked = true

        if (finalStatusId == "800")
            findViewById<RadioButton>(R.id.rBTTOLF).isChecked = true
        else if (finalStatusId == "600")
            findViewById<RadioButton>(R.id.rBCTOLF).isChecked = true

        // key decides which tabs show. 1 shows all three extra tabs and leaves the panels as the
        // layout sets them. 2, 3 or 4 hide only the state tab. Any other value, null included,
        // hides all three. Those last two branches open on the date panel.
        if (key == 1) {
            findViewById<TextView>(R.id.filterByState).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ftByGMV).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ftByLeadType).visibility = View.VISIBLE
        } else if (key == 3 || key == 4 || key == 2) {
            findViewById<TextView>(R.id.filterByState).visibility = View.GONE
            findViewById<TextView>(R.id.ftByLeadType).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ftByGMV).visibility = View.VISIBLE
            selectFilterDate()
        } else {
            findViewById<TextView>(R.id.filterByState).visibility = View.GONE
            findViewById<TextView>(R.id.ftByLeadType).visibility = View.GONE
            findViewById<TextView>(R.id.ftByGMV).visibility = View.GONE
            selectFilterDate()
        }
    }

    private fun setClickListener() {
        findViewById<TextView>(R.id.filterByState).setOnClickListener(this)
        findViewById<TextView>(R.id.filterByDate).setOnClickListener(this)
        findViewById<TextView>(R.id.ftByGMV).setOnClickListener(this)
        findViewById<TextView>(R.id.ftByLeadType).setOnClickListener(this)
        findViewById<Button>(R.id.tvClearFilter).setOnClickListener(this)
        findViewById<Button>(R.id.tvApplyFilter).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_from_date).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_to_date).setOnClickListener(this)
        // Each listener acts only on becoming checked, so unchecking never changes statusId; the
        // button checked last decides it.
        findViewById<RadioButton>(R.id.rBTTOLF)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) statusId = 800
            }
        findViewById<RadioButton>(R.id.rBCTOLF)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) statusId = 600
            }
    }

    /**
     * Tab headers swap the highlighted header and visible panel, the date fields open a picker for
     * the tapped field, and the two buttons apply or clear.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.filterByDate -> {
                selectFilterDate()
            }
            // Each tab branch highlights its own header, resets the other three, and shows exactly
            // one of the four panels while hiding the rest.
            R.id.ftByLeadType -> {
                setWhiteBackground(findViewById(R.id.filterByDate))
                setWhiteBackground(findViewById(R.id.filterByState))
                setSelectedBackground(findViewById(R.id.ftByLeadType))
                setWhiteBackground(findViewById(R.id.ftByGMV))
                findViewById<RadioGroup>(R.id.rgFilterByStateLF).visibility = View.GONE
                findViewById<Group>(R.id.groupLF).visibility = View.GONE
                findViewById<RadioGroup>(R.id.rGLeadFilter).visibility = View.GONE
                findViewById<RadioGroup>(R.id.rG2LeadFilter).visibility = View.VISIBLE
            }
            R.id.ftByGMV -> {
                setWhiteBackground(findViewById(R.id.filterByDate))
                setWhiteBackground(findViewById(R.id.filterByState))
                setWhiteBackground(findViewById(R.id.ftByLeadType))
                setSelectedBackground(findViewById(R.id.ftByGMV))
                findViewById<RadioGroup>(R.id.rgFilterByStateLF).visibility = View.GONE
                findViewById<Group>(R.id.groupLF).visibility = View.GONE
                findViewById<RadioGroup>(R.id.rGLeadFilter).visibility = View.VISIBLE
                findViewById<RadioGroup>(R.id.rG2LeadFilter).visibility = View.GONE
            }
            R.id.filterByState -> {
                setWhiteBackground(findViewById(R.id.filterByDate))
                setSelectedBackground(findViewById(R.id.filterByState))
                setWhiteBackground(findViewById(R.id.ftByLeadType))
                setWhiteBackground(findViewById(R.id.ftByGMV))
                findViewById<RadioGroup>(R.id.rgFilterByStateLF).visibility = View.VISIBLE
                findViewById<Group>(R.id.groupLF).visibility = View.GONE
                findViewById<RadioGroup>(R.id.rGLeadFilter).visibility = View.GONE
                findViewById<RadioGroup>(R.id.rG2LeadFilter).visibility = View.GONE
            }
            R.id.tv_from_date -> {
                // The target field and the context are handed over as weak references, which do
                // not on their own keep either one reachable.
                CommonUtils.showDatePickerWithContext(
                    "START_DATE_PICKER",
                    WeakReference(findViewById<AppCompatTextView>(R.id.tv_from_date)),
                    WeakReference(context)
                )
            }
            R.id.tv_to_date -> {
                CommonUtils.showDatePickerWithContext(
                    "START_DATE_PICKER",
                    WeakReference(findViewById<AppCompatTextView>(R.id.tv_to_date)),
                    WeakReference(context)
                )
            }
            R.id.tvApplyFilter -> {
                // Values are read from the fields, not from the constructor properties, so
                // whatever text the fields hold now is what gets checked and sent.
                val startDate = findViewById<AppCompatTextView>(R.id.tv_from_date).text.toString()
                val endDate = findViewById<AppCompatTextView>(R.id.tv_to_date).text.toString()
                // A group with nothing checked reports -1, and then the value stays an empty
                // string. Otherwise the checked button's tag, as text, is what is passed on.
                var radioValue = ""
                if (findViewById<RadioGroup>(R.id.rGLeadFilter).checkedRadioButtonId != -1) {
                    val id =
                        findViewById<RadioGroup>(R.id.rGLeadFilter).checkedRadioButtonId
                    val radioButton =
                        findViewById<RadioGroup>(R.id.rGLeadFilter).findViewById<View>(id) as RadioButton
                    radioValue = radioButton.tag.toString()
                }

                var radioType = ""
                if (findViewById<RadioGroup>(R.id.rG2LeadFilter).checkedRadioButtonId != -1) {
                    val id =
                        findViewById<RadioGroup>(R.id.rG2LeadFilter).checkedRadioButtonId
                    val radioButton =
                        findViewById<RadioGroup>(R.id.rG2LeadFilter).findViewById<View>(id) as RadioButton
                    radioType = radioButton.tag.toString()
                }

                // The fields must hold text in this pattern. SimpleDateFormat.parse throws
                // ParseException on text it cannot read, and it is not caught here.
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

                // If only one date is filled, a toast shows and the dialog stays open. If both are
                // empty, the filter applies with no date range. If both are filled, it applies
                // only when the start is not after the end. Because after is strict, equal dates
                // pass, while a start on the 10th against an end on the 9th of the same month
                // shows the end-date toast.
                if (startDate.isNotEmpty() && endDate.isEmpty()) {
                    CommonUtils.showToast(
                        context,
                        context.getString(R.string.enterEndDate)
                    )
                } else if (startDate.isEmpty() && endDate.isNotEmpty()) {
                    CommonUtils.showToast(
                        context,
                        context.getString(R.string.enterStartDate)
                    )
                } else if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
                    val start = format.parse(startDate)
                    val end = format.parse(endDate)
                    if (start.after(end)) CommonUtils.showToast(
                        context,
                        context.getString(R.string.text_enter_end_date_after)
                    )
                    else {
                        applyFilter(radioValue, radioType)
                    }
                } else {
                    applyFilter(radioValue, radioType)
                }
            }

            R.id.tvClearFilter -> {
                // If this button was not already checked, checking it fires its listener and sets
                // statusId to 800. The fragment then gets that id, two empty dates and empty GMV
                // and type values, and the dialog closes.
                findViewById<RadioButton>(R.id.rBTTOLF).isChecked = true
                findViewById<AppCompatTextView>(R.id.tv_from_date).text = ""
                findViewById<AppCompatTextView>(R.id.tv_to_date).text = ""
                applyLeadFilter.applyFilter(
                    findViewById<AppCompatTextView>(R.id.tv_from_date).text.toString(),
                    findViewById<AppCompatTextView>(R.id.tv_to_date).text.toString(),
                    statusId, "", ""
                )
                dismiss()
            }
        }
    }

    /**
     * Date tab state: highlights filterByDate, shows only groupLF and hides the three radio
     * groups.
     */
    private fun selectFilterDate() {
        setSelectedBackground(findViewById(R.id.filterByDate))
        setWhiteBackground(findViewById(R.id.filterByState))
        setWhiteBackground(findViewById(R.id.ftByLeadType))
        setWhiteBackground(findViewById(R.id.ftByGMV))
        findViewById<RadioGroup>(R.id.rgFilterByStateLF).visibility = View.GONE
        findViewById<Group>(R.id.groupLF).visibility = View.VISIBLE
        findViewById<RadioGroup>(R.id.rGLeadFilter).visibility = View.GONE
        findViewById<RadioGroup>(R.id.rG2LeadFilter).visibility = View.GONE
    }

    /**
     * Shared apply path: dates are re-read from the fields at call time, statusId is the value
     * tracked by the listeners, and the dialog closes right after the fragment is called.
     */
    private fun applyFilter(radioValue: String, radioType: String) {
        applyLeadFilter.applyFilter(
            findViewById<AppCompatTextView>(R.id.tv_from_date).text.toString(),
            findViewById<AppCompatTextView>(R.id.tv_to_date).text.toString(),
            statusId, radioValue, radioType
        )
        dismiss()
    }

    /**
     * Applies the fixed background used for headers that are not selected, with black text; a null
     * view is skipped.
     */
    private fun setWhiteBackground(textView: TextView?) {
        textView?.setBackgroundColor(Color.parseColor("#e7ecef"))
        textView?.setTextColor(Color.BLACK)
    }

    /**
     * Applies the fixed background of the highlighted header with white text; like
     * setWhiteBackground, it does nothing for a null view.
     */
    private fun setSelectedBackground(selectedTextView: TextView?) {
        selectedTextView?.setBackgroundColor(Color.parseColor("#525e64"))
        selectedTextView?.setTextColor(Color.WHITE)
    }

}
