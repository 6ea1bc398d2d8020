/*
 * Shows a single text field whose title is chosen by a type code, and hands the typed text back
 * through FollowUpDialogClick when Submit is pressed. onCreate sets up the window, wires the
 * button and then retitles the views from type. The result goes through the same six-argument
 * callback as the follow-up dialog, with only the type and the text filled in.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cyvirel.executive.R
import cyvirel.executive.interfaces.FollowUpDialogClick

class EnterTextDialog(context: Context, private var type: String, private var customDialogClick: FollowUpDialogClick) : Dialog(context),
    View.OnClickListener {

    /**
     * These are the type codes a caller passes as type; a value matching none of them keeps the
     * layout's own title and input settings.
     */
    companion object {
        const val OPEN_REG = "1"
        const val OPEN_NAME = "2"
        const val OPEN_MOBILE = "3"
        const val OPEN_EMAIL = "4"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.enter_text_dialog)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCanceledOnTouchOutside(true)
        setClickListener()
        setTitle()
    }

    private fun setTitle() {
        if (type.equals(OPEN_REG, true)) {
            findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.text_reg_no)
        } else if (type.equals(OPEN_NAME, true)) {
            findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.name)
        } else if (type.equals(OPEN_MOBILE, true)) {
            // Only the mobile type also changes the hint and limits the field to number input.
            findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.mobile)
            findViewById<EditText>(R.id.etText).hint = context.getString(R.string.enter_mobile_number)
            findViewById<EditText>(R.id.etText).inputType = InputType.TYPE_CLASS_NUMBER
        } else if (type.equals(OPEN_EMAIL, true)) {
            findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.email)
        }
    }

    private fun setClickListener() {
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSubmit -> {
                // The text is not checked, so an empty field is passed as an empty string; the
                // three middle arguments are always empty strings here.
                customDialogClick.onDialogClickSuccess(
                    v,
                    type,
                    "",
                    "",
                    "",
                    findViewById<EditText>(R.id.etText).text.toString()
                )
                dismiss()
            }
        }
    }
}
