/*
 * Collects a follow-up schedule: a date, a time limited to working hours, a choice from each of
 * two radio groups and a remarks text, then passes them to FollowUpDialogClick. The date and time
 * views act both as pickers and as storage, since the save step later reads their text back.
 * checkValidation must pass before the callback runs and the dialog closes.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import cyvirel.executive.R
import cyvirel.executive.interfaces.FollowUpDialogClick
import cyvirel.executive.utils.CommonUtils
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * fragmentManager is needed only to show the time picker, which is a fragment-based dialog.
 */
class FollowUpCustomDialog(context: Context, private var customDialogClick: FollowUpDialogClick, val fragmentManager: FragmentManager) : Dialog(context),
    View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.follow_up_custom_dialog)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCanceledOnTouchOutside(true)
        setClickListener()
    }

    private fun setClickListener() {
        findViewById<Button>(R.id.btnFollowSave).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvDateSelection).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTimeSelection).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvDateSelection -> {
                // The date view and the context are each wrapped in a WeakReference; whatever text
                // ends up in tvDateSelection is what checkValidation and the save step read.
                CommonUtils.show1WeekDate(WeakReference(findViewById(R.id.tvDateSelection)), WeakReference(context))
            }

            R.id.tvTimeSelection -> {
                val calendar = Calendar.getInstance()
                // The picker opens at the current hour and minute in 12-hour mode, and the
                // callback receives hourOfDay from 0 to 23; the picked second is not used.
                val timePicker = TimePickerDialog.newInstance({ dialog, hourOfDay, minute, second ->
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calendar.set(Calendar.MINUTE, minute)
                    val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(calendar.time)

                    // only times from 9:00 up to 19:00 are accepted
                    if (hourOfDay >= 9 && hourOfDay < 20) {
                        if (hourOfDay == 19 && minute == 0) {
                            findViewById<TextView>(R.id.tvTimeSelection).text = time
                        } else {
                            if (hourOfDay < 19) {
                                findViewById<TextView>(R.id.tvTimeSelection).text = time

                            } else
                                CommonUtils.showToast(context, context.getString(R.string.text_please_select_time_between_9_to_7))


                        }
                    } else {
                        CommonUtils.showToast(context, context.getString(R.string.text_please_select_time_between_9_to_7))

                    }

                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)

                // Hours step by one and minutes by fifteen, so the picker offers only quarter
                // hours.
                timePicker.setTimeInterval(1, 15)
                timePicker?.show(fragmentManager, "")
            }


            R.id.btnFollowSave -> {
                if (checkValidation()) {
                    var radioButton = findViewById<RadioButton>(findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId)
                    var radioButton2 = findViewById<RadioButton>(findViewById<RadioGroup>(R.id.radioGroup2).checkedRadioButtonId)

                    // Argument order matters to the receiver: the tag of the checked button in
                    // radioGroup2 comes before the tag from radioGroup, followed by the date text,
                    // the time text and the remarks.
                    customDialogClick.onDialogClickSuccess(
                        v,
                        radioButton2.tag.toString(),
                        radioButton.tag.toString(),
                        findViewById<AppCompatTextView>(R.id.tvDateSelection).text.toString(),
                        findViewById<TextView>(R.id.tvTimeSelection).text.toString(),
                        findViewById<EditText>(R.id.etRemarks).text.toString()
                    )
                    dismiss()
                }
            }
        }
    }

    /**
     * Checks date, time and remarks in that order and shows a toast only for the first empty one.
     * Remarks are trimmed first, so spaces alone fail, while the date and time texts are not
     * trimmed.
     */
    private fun checkValidation(): Boolean {
        if (findViewById<AppCompatTextView>(R.id.tvDateSelection).text.toString().isEmpty()) {
            CommonUtils.showToast(context, context.getString(R.string.text_please_choose_date))
            return false
        } else if (findViewById<TextView>(R.id.tvTimeSelection).text.toString().isEmpty()) {
            CommonUtils.showToast(context, context.getString(R.string.text_please_choose_time))
            return false
        } else if (findViewById<EditText>(R.id.etRemarks).getText().trim().isEmpty()) {
            CommonUtils.showToast(context, context.getString(R.string.please_add_remarks))
            return false
        } else return true
    }
}
